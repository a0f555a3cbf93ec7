/*
 * Tests EngineActive's device-facing calls against one GameActivity built before each test:
 * dialogs, links, toasts, the loading spinner, analytics logging, sharing intents, the daily
 * reminder and device facts. Results are read from Robolectric's shadows: started intents from
 * ShadowApplication, dialogs from ShadowAlertDialog, and alarms and notifications from their
 * service shadows. clickAndGetStarted clicks a button of the latest dialog and idles the main
 * looper before reading the next started intent, because the click's work may be posted rather
 * than run at once.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	/**
	 * The application's shadow records every activity started through the app, in order.
	 * getNextStartedActivity() takes them one at a time.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private GameActivity game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private Intent clickAndGetStarted(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return app.getNextStartedActivity();
	}

	@Test
	public void theMessageBoxOpensItsUrl() {
		// The dialog shows the first argument as its message. Its positive button opens the second
		// argument as a URI.
		EngineActive.showMessageBox("A new level is out", "http://m.publisher.example/news");
		assertEquals("A new level is out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Uri.parse("http://m.publisher.example/news"),
				clickAndGetStarted(DialogInterface.BUTTON_POSITIVE).getData());
	}

	@Test
	public void linksAndTheStoreOpenOutsideTheGame() {
		EngineActive.ShowLink("http://m.publisher.example/");
		assertEquals(Uri.parse("http://m.publisher.example/"), app.getNextStartedActivity().getData());
		// The store is opened by the market scheme for the app's own package.
		EngineActive.ShowPayStore();
		assertEquals(Uri.parse("market://details?id=com.engine"), app.getNextStartedActivity().getData());
	}

	@Test
	public void tipsLoadingAndMessagesReachTheirPlaces() {
		EngineActive.ShowTips("Level 3");
		assertEquals("Level 3", ShadowToast.getTextOfLatestToast());
		EngineActive.ShowLoading();
		// The spinner is looked up as the layout's last child after ShowLoading.
		View loading = game.layout.getChildAt(game.layout.getChildCount() - 1);
		assertTrue(loading instanceof ProgressBar && loading.getVisibility() == View.VISIBLE);
		EngineActive.HideLoading();
		// HideLoading sets that same view to GONE.
		assertEquals(View.GONE, loading.getVisibility());
		EngineActive.SendGoogleAnyMsg("level 3 won");
		// The message is logged under the GoogleAnalytics tag as a screen view prefixed by the
		// tracking id. Only the newest entry is compared.
		assertEquals("UA-00000000-1 screenview: level 3 won",
				ShadowLog.getLogsForTag("GoogleAnalytics").get(ShadowLog.getLogsForTag("GoogleAnalytics").size() - 1).msg);
	}

	/**
	 * The RatingBar is the first child of the dialog's custom view. The rating is set there before
	 * the positive button is pressed.
	 */
	private Intent rate(float stars) {
		EngineActive.ShowRateDlg("#FF8800", "4", "http://m.publisher.example/feedback");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(stars);
		return clickAndGetStarted(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theRateDialogSendsAHighRatingToTheStoreAndALowOneToSubmitUrl() {
		// The assertions show how the "4" argument is used: 4 stars, equal to it, go to the store,
		// and 3.5, below it, go to the feedback URL. So a rating at the bound counts as high.
		assertEquals(Uri.parse("market://details?id=com.engine"), rate(4).getData());
		assertEquals(Uri.parse("http://m.publisher.example/feedback"), rate(3.5f).getData());
	}

	@Test
	public void eachShareCallSendsItsTextToItsApp() {
		EngineActive.ShareApp("Share with", "Engine Game", "Play it with me");
		Intent chooser = app.getNextStartedActivity();
		// ShareApp starts a chooser titled by the first argument. The send intent inside it
		// carries the subject and text.
		assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("Engine Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play it with me", send.getStringExtra(Intent.EXTRA_TEXT));

		EngineActive.ShowShareFromScore("I scored 420");
		send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("I scored 420", send.getStringExtra(Intent.EXTRA_TEXT));

		PackageInfo messenger = new PackageInfo();
		messenger.packageName = "com.example.messenger";
		shadowOf(game.getPackageManager()).installPackage(messenger);
		// hasShareTool is true only for an installed package name.
		assertTrue(EngineActive.hasShareTool("com.example.messenger"));
		assertFalse(EngineActive.hasShareTool("com.example.absent"));
		EngineActive.ShareAppFixTool("com.example.messenger");
		send = app.getNextStartedActivity();
		assertEquals("com.example.messenger", send.getPackage());
		// Without text, ShareAppFixTool sends the store link to the named package.
		// ShareAppFixToolUrl sends the given text instead.
		assertEquals("https://play.google.com/store/apps/details?id=com.engine", send.getStringExtra(Intent.EXTRA_TEXT));
		EngineActive.ShareAppFixToolUrl("com.example.messenger", "Beat 420!");
		send = app.getNextStartedActivity();
		assertEquals("com.example.messenger", send.getPackage());
		assertEquals("Beat 420!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theReminderComesDailyAtItsTimeAndItsNotificationOpensTheGame() throws Exception {
		EngineActive.SetAlarmTime(8, 30);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The trigger must be at 8:30 local time and fall within the coming day. This is the next
		// 8:30: today if it is still ahead, otherwise tomorrow.
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		// The alarm repeats every day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Firing the alarm's PendingIntent and idling lets its receiver post the reminder. The
		// reminder's content intent targets GameActivity.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(GameActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deviceFactsAreTheDevices() {
		Locale.setDefault(Locale.FRANCE);
		// Only the language code of the default locale is returned: "fr" for Locale.FRANCE.
		assertEquals("fr", EngineActive.getCurrentLanguage());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes. It is returned unchanged as the
		// device memory.
		memory.totalMem = 3L << 30;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3L << 30, EngineActive.GetDeviceMemory());

		// Robolectric's clock does not move unless advanced, so the string equals the value read
		// here exactly.
		assertEquals(String.valueOf(SystemClock.elapsedRealtime()), EngineActive.getElapsedRealtime());
		ShadowSystemClock.setNetworkTimeAvailable(false);
		// With no network time the result is an empty string. With it, the result is all digits.
		assertEquals("", EngineActive.getCurrentNetworkTime());
		ShadowSystemClock.setNetworkTimeAvailable(true);
		assertTrue(EngineActive.getCurrentNetworkTime().matches("\\d+"));
	}
}
