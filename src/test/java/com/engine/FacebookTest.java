/*
 * Tests the Facebook bridge between the engine's static C2J calls and the Facebook SDK, with graph
 * answers taken from the JSON file that the facebook.graph property names. Before each test,
 * Session's static state is reset by reflection. login() then builds GameActivity, calls
 * C2JFBLogin and idles the main looper so queued callbacks run. Results are checked in three
 * places: the static getters on FacebookActivity, the engine calls in EngineLog, and the request
 * lines logged under the Facebook tag, which requests() counts.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final String GRAPH = "stubs/facebook/graph.json";

	/** Each test is a new run of the app: no session, and no activity of an earlier test hears of one. */
	@Before
	public void newProcess() throws Exception {
		// Session keeps the active session in a static field. Setting it to null makes the next
		// login start with no session.
		Field active = Session.class.getDeclaredField("activeSession");
		active.setAccessible(true);
		active.set(null, null);
		// Helper callbacks registered by earlier activities live in a static list. Emptying it
		// stops them from hearing of this test's session.
		Field helpers = Session.class.getDeclaredField("helperCallbacks");
		helpers.setAccessible(true);
		((List<?>) helpers.get(null)).clear();
	}

	@After
	public void forgetGraph() {
		// Cleared after each test, so no later test reads this test's graph file.
		System.clearProperty("facebook.graph");
	}

	/**
	 * Order matters here. The property is set before the activity is built, the log is cleared
	 * after setup so only login's engine calls remain, and the looper is idled so the login
	 * callbacks run.
	 */
	private static void login(String graph) {
		System.setProperty("facebook.graph", graph);
		Robolectric.buildActivity(GameActivity.class).setup();
		EngineLog.clear();
		EngineActive.C2JFBLogin();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts exact matches only, so a request with any other score or path is not counted.
	 */
	private static long requests(String line) {
		return ShadowLog.getLogsForTag("Facebook").stream().filter(l -> l.msg.equals(line)).count();
	}

	@Test
	public void loginFetchesMeFriendsAndScoresForTheEngineAndLogoutEndsItTillAnotherUserLogsIn() throws Exception {
		login(GRAPH);
		EngineLog.await("nativeFBFetchSuccess()");
		assertTrue(EngineActive.C2JIsSupportFacebook());
		assertTrue(FacebookActivity.C2JFacebookIsLogin());

		// This score is reported while logged out. The login state is checked after idling, so the
		// logout's callbacks have already run.
		EngineActive.C2JFBLogout();
		FacebookActivity.C2JFacebookReportScore("5");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FacebookActivity.C2JFacebookIsLogin());

		File other = File.createTempFile("graph", ".json");
		// A copy of the graph with the user's name changed, so the second login shows up as a
		// different user.
		Files.write(other.toPath(), new String(Files.readAllBytes(new File(GRAPH).toPath())).replace("Ann Lee", "Di Ng").getBytes());
		System.setProperty("facebook.graph", other.getPath());
		EngineLog.clear();
		EngineActive.C2JFBLogin();
		shadowOf(Looper.getMainLooper()).idle();
		EngineLog.await("nativeFBFetchSuccess()");
		// The name comes from the new graph, which shows that the first user's fetched data was
		// not kept.
		assertEquals("Di Ng", FacebookActivity.C2JFacebookGetMyName());
		FacebookActivity.C2JFacebookReportScore("7");
		shadowOf(Looper.getMainLooper()).idle();
		// After the new login, score 7 is posted exactly once.
		assertEquals(1, requests("POST me/scores Bundle[{score=7}]"));
	}

	@Test
	public void theGettersAnswerFromTheFetchedGraphAndLeaveOutOtherAppsScores() {
		login(GRAPH);
		assertEquals("Ann Lee", FacebookActivity.C2JFacebookGetMyName());
		assertEquals("https://graph.facebook.com/1001/picture", FacebookActivity.C2JFacebookGetMyFaceUrl());
		assertEquals("420", FacebookActivity.C2JFaebookGetMyScore());
		// Two friends have the app, and they are read in the graph's order by index 0 and 1.
		assertEquals(2, FacebookActivity.C2JFacebookGetInstallFriendsAmount());
		assertEquals("Bo Chen", FacebookActivity.C2JFacebookGetInstallFriendName(0));
		assertEquals("1003", FacebookActivity.C2JFacebookGetInstallFriendID(1));
		assertEquals("https://graph.facebook.com/1002/picture", FacebookActivity.C2JFacebookGetInstallFriendFaceUrl(0));
		assertEquals("380", FacebookActivity.C2JFacebookGetInstallFriendScore(0));
		// A friend with no score in the fetched graph reads as "0".
		assertEquals("0", FacebookActivity.C2JFacebookGetInstallFriendScore(1));
		// Indices past either end give "" for text and "0" for the score, rather than throwing.
		assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendName(2));
		assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendID(-1));
		assertEquals("", FacebookActivity.C2JFacebookGetInstallFriendFaceUrl(2));
		assertEquals("0", FacebookActivity.C2JFacebookGetInstallFriendScore(2));
	}

	@Test
	public void aReportedScoreIsUploadedOnceWhenPublishPermissionComes() {
		login(GRAPH);
		// Both reports come before the looper runs. Only the later one, 25, is posted, and once;
		// 10 is never sent.
		FacebookActivity.C2JFacebookReportScore("10");
		FacebookActivity.C2JFacebookReportScore("25");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, requests("POST me/scores Bundle[{score=10}]"));
		assertEquals(1, requests("POST me/scores Bundle[{score=25}]"));
	}

	@Test
	public void sharingHandsTheGamesLinkToTheFacebookApp() throws Exception {
		login(GRAPH);
		PackageInfo facebook = new PackageInfo();
		// Installing a package by this name lets the share go straight to the Facebook app.
		facebook.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		FacebookActivity.C2JFacebookShared();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("https://play.google.com/store/apps/details?id=com.engine", share.getStringExtra("link"));
		EngineLog.await("nativeFBShareSuccess()");
	}

	@Test
	public void anInviteTellsTheEngineHowManyItReached() throws Exception {
		login(GRAPH);
		FacebookActivity.C2JFacebookInviteFirends();
		shadowOf(Looper.getMainLooper()).idle();
		// The engine is told the number of invited friends as the argument, here 2.
		EngineLog.await("nativeFBInviteSuccess(2)");
	}

	@Test
	public void aFailedFetchIsTriedTenTimesAtMost() throws Exception {
		File graph = File.createTempFile("graph", ".json");
		// This graph has friends and scores but no "me" entry, so only the fetch of me fails.
		Files.write(graph.toPath(), "{\"me/friends\": {\"data\": []}, \"100000000000001/scores\": {\"data\": []}}".getBytes());
		login(graph.getPath());
		// Exactly ten GET me requests are made, and no success reaches the engine afterwards.
		assertEquals(10, requests("GET me"));
		assertFalse(EngineLog.read().contains("nativeFBFetchSuccess()"));
	}
}
