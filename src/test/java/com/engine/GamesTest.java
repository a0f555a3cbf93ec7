/*
 * Tests EngineActive's game-services and QQ calls, steered by system properties: games.account
 * names the signed-in player, and qq.account lets a QQ login succeed. Each service counts as
 * available only once its package is installed through the shadow PackageManager. Scores and
 * achievements are read back from the extras of the activities that the Show calls start. @After
 * clears both properties, so no later test starts signed in.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@After
	public void signOut() {
		System.clearProperty("games.account");
		System.clearProperty("qq.account");
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void aSignedInPlayersScoresAndAchievementsReachTheGamesService() {
		System.setProperty("games.account", "Ann");
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// Availability is asked per call, so it turns true as soon as the package is installed,
		// with no relaunch.
		assertFalse(EngineActive.GooglePlayServicesIsEnable());
		install("com.google.android.gms");
		assertTrue(EngineActive.GooglePlayServicesIsEnable());

		assertTrue(EngineActive.IsLoginGoogle());
		assertEquals("Ann", EngineActive.GetPlayerName());
		// The submit, increment and unlock calls are not checked directly. Their effects show in
		// the extras of the two activities that follow.
		EngineActive.SubmitScore("board", 120);
		EngineActive.IncrementAchievement("steps", 2);
		EngineActive.UnLockAchievement("first");
		EngineActive.ShowLeaderboard("board");
		assertEquals(120, app.getNextStartedActivity().getLongExtra("score", 0));
		EngineActive.ShowAchievement();
		Bundle achievements = app.getNextStartedActivity().getExtras();
		// Incrementing "steps" by 2 from nothing gives 2, and the unlock is recorded as
		// "unlocked".
		assertEquals(2, achievements.getInt("steps"));
		assertEquals("unlocked", achievements.getString("first"));

		// Pausing and stopping the activity signs the player out.
		game.pause().stop();
		assertFalse(EngineActive.IsLoginGoogle());
	}

	@Test
	public void withoutAnAccountSignInFailsAndNothingIsSent() {
		Robolectric.buildActivity(GameActivity.class).setup();
		// With no games.account set, sign-in fails, the name is empty and none of the calls below
		// starts an activity.
		EngineActive.LoginGoogle();
		assertFalse(EngineActive.IsLoginGoogle());
		assertEquals("", EngineActive.GetPlayerName());
		EngineActive.SubmitScore("board", 120);
		EngineActive.ShowLeaderboard("board");
		EngineActive.ShowAchievement();
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void qqLoginAndShareReachTheEngineOnlyOnSuccess() throws Exception {
		EngineLog.clear();
		Robolectric.buildActivity(GameActivity.class).setup();
		// Waiting for the resume before the checks and the next clear keeps startup calls out of
		// the compared log.
		EngineLog.await("nativeOnResume()");
		assertFalse(EngineActive.C2JIsSupportQQ());
		install("com.tencent.mobileqq");
		assertTrue(EngineActive.C2JIsSupportQQ());

		EngineLog.clear();
		// These two calls come before qq.account is set and must not reach the engine. The
		// expected log holds only the pair made after it.
		EngineActive.C2JLoginQQ();
		EngineActive.C2JShareQQ();
		System.setProperty("qq.account", "10001");
		EngineActive.C2JLoginQQ();
		EngineActive.C2JShareQQ();
		assertEquals("nativeQQLoginFinish()\nnativeQQShareFinish()\n", EngineLog.await("nativeQQShareFinish()"));
	}
}
