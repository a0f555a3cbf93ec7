/*
 * Bridges the native engine to Android services. create builds every service this class uses (the
 * banner manager, the com.garvivik house ads, games sign-in, Tencent and the rewarded video), and
 * the instance lifecycle methods forward to them. All of that state sits in static fields, so the
 * engine's static calls work only after create has run, and every instance shares one activity.
 * Queries such as IsLoginGoogle, IsVideoADReady or FullSceneAdShowTimes read that state directly
 * on the calling thread. Results go back to the engine through EngineActive's native callbacks for
 * the video close and for QQ login and share.
 */
package com.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvivik.Ad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.time.DateTimeException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The platform side of the game: EngineActive hands it the activity's life, and the native engine
 * reaches its static calls through EngineActive, from the GL thread, so whatever touches views runs
 * on the UI thread.
 */
public class WDKernel implements com.garvivik.AdListener {

	/**
	 * Log tag for sign-in, video, house ad and QQ messages.
	 */
	private static final String TAG = "WDKernel";
	/**
	 * Request code for the sign-in resolution; onActivityResult reconnects only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code for the achievements and leaderboard screens, whose results onActivityResult
	 * ignores.
	 */
	private static final int RC_GAMES_SCREEN = 9002;

	/**
	 * Set only by create; most static calls go through it, so they need create to have run first.
	 */
	static Activity activity = null;
	/**
	 * The layout that ShowLoading adds its spinner to; AdMgr places the banner in the same layout.
	 */
	static RelativeLayout layout = null;
	static AdMgr adMgr = null;
	static Tracker selfTracker = null;
	static GamesClient gamesClient = null;
	static Tencent tencent = null;
	static RewardedVideoAd videoAd = null;
	/**
	 * Set by onRewarded, then read and cleared when the video closes, so a video closed before its
	 * reward reports false.
	 */
	static boolean videoFinished = false;
	/**
	 * Made on the first ShowLoading and then kept, only shown or hidden afterwards.
	 */
	static ProgressBar loading = null;
	/**
	 * Counts OnAdShowed calls for FullSceneAdShowTimes; it only ever goes up here.
	 */
	static int fullSceneAdShowTimes = 0;

	/**
	 * activity and layout are stored first because loadVideoAd, called at the end, reads activity
	 * to get the video unit id.
	 */
	public void create(Activity a, RelativeLayout l, View glView, String selfAnalyKey) {
		activity = a;
		layout = l;
		// With no key no tracker is made, and SendGoogleAnyMsg then drops every message.
		if (selfAnalyKey != null) {
			selfTracker = GoogleAnalytics.getInstance(a).newTracker(selfAnalyKey);
		}
		adMgr = new AdMgr(a, l, glView);

		// Passes this instance as the AdListener, whose methods below log loads and count shown
		// ads.
		Ad.Start(a, this, a.getPackageName(), true);
		Ad.LoadAd(a);

		// Built here but not connected; onStart connects it, onStop disconnects it, and
		// LoginGoogle and onActivityResult retry.
		gamesClient = new GamesClient(a, new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				Log.i(TAG, "signed in to games as " + gamesClient.getCurrentPlayer().getDisplayName());
			}

			@Override
			public void onDisconnected() {
			}
		}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// Only the error code is logged; without a resolution nothing more happens until
				// the next connect.
				Log.w(TAG, "games sign-in failed: " + result.getErrorCode());
				// The user's answer comes back through onActivityResult.
				if (result.hasResolution()) {
					result.startResolutionForResult(activity, RC_SIGN_IN);
				}
			}
		});

		tencent = Tencent.createInstance(a.getString(R.string.qq_app_id), a);

		// One rewarded video for the app; the listener below requests the next video each time one
		// closes.
		videoAd = MobileAds.getRewardedVideoAdInstance(a);
		videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				Log.w(TAG, "video ad failed to load: " + errorCode);
			}

			@Override
			public void onRewarded(RewardItem reward) {
				videoFinished = true;
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// Reports whether the reward arrived before the close, clears the flag for the
				// next video, then requests a new one.
				EngineActive.nativeOnVideoAdCompleted(videoFinished);
				videoFinished = false;
				loadVideoAd();
			}
		});
		// The first request; every later one comes from onRewardedVideoAdClosed, so a failed load
		// is only logged.
		loadVideoAd();
	}

	private static void loadVideoAd() {
		videoAd.loadAd(activity.getString(R.string.admob_video_id), new AdRequest.Builder().build());
	}

	/**
	 * Sign-in follows the visible lifetime: connect on each start, disconnect on each stop.
	 */
	public void onStart() {
		adMgr.OnStart();
		gamesClient.connect();
	}

	public void onResume() {
		adMgr.OnResume();
	}

	public void onPause() {
		adMgr.OnPause();
	}

	public void onStop() {
		adMgr.OnStop();
		gamesClient.disconnect();
	}

	public void onDestroy() {
		adMgr.OnDestroy();
	}

	/**
	 * Only a completed sign-in resolution retries the connect; cancelled sign-ins and the games
	 * screens' results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
			gamesClient.connect();
		}
	}

	/**
	 * The back key shows the quit ad; nothing is returned, so whether the key is consumed is left
	 * to the caller.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Ad.ShowQuitAd(activity);
		}
	}

	// ============================================
	// com.garvivik.AdListener
	// ============================================
	@Override
	public void OnAdLoaded(boolean success, String message) {
		Log.i(TAG, "house ad loaded: " + success + " " + message);
	}

	@Override
	public void OnAdShowed() {
		fullSceneAdShowTimes++;
	}

	@Override
	public void OnAdDismissed() {
	}

	// ============================================
	// Ads
	// ============================================
	public static void ShowAd() {
		// AdMgr.Show stores the choice even before the banner has loaded and applies it once it
		// does, so this may be called any time after create.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adMgr.Show(true);
			}
		});
	}

	public static void HideAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adMgr.Show(false);
			}
		});
	}

	/**
	 * Same rule as Show: the last top or bottom choice is kept and applied when the banner loads.
	 */
	public static void TopAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adMgr.Top(true);
			}
		});
	}

	public static void BottomAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adMgr.Top(false);
			}
		});
	}

	/**
	 * FullSceneAdShowTimes counts this only if the house ads report the show through OnAdShowed.
	 */
	public static void ShowFullSceneAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Ad.ShowAd(activity);
			}
		});
	}

	public static void HideFullSceneAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when no house ad dialog exists or it is already closed.
				if (Ad.adDialog != null && Ad.adDialog.isShowing()) {
					Ad.adDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Counts shows that were reported, not requests made with ShowFullSceneAd.
	 */
	public static int FullSceneAdShowTimes() {
		return fullSceneAdShowTimes;
	}

	public static void ShowQuitAd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Ad.ShowQuitAd(activity);
			}
		});
	}

	public static boolean IsVideoADReady() {
		// False before create has made videoAd; otherwise it is what the ad reports about having a
		// loaded video.
		return videoAd != null && videoAd.isLoaded();
	}

	public static void ShowVideoAD() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// No readiness check happens here; IsVideoADReady answers that.
				videoAd.show();
			}
		});
	}

	public static void ShowMoreGames() {
		// Opens the in-app more-games screen.
		activity.startActivity(new Intent(activity, EngineMoreGames.class));
	}

	public static long GetMoreGamesVersion() {
		// The house ads' version time as Ad gives it.
		return Ad.GetVersionTime();
	}

	// ============================================
	// Links, dialogs and tips
	// ============================================
	public static void ShowLink(String url) {
		// Hands url to whichever app handles ACTION_VIEW for it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Only the OK button opens url through ShowLink; closing the dialog any other way opens
	 * nothing.
	 */
	public static void showMessageBox(final String txt, final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(txt)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ShowLink(url);
							}
						}).show();
			}
		});
	}

	public static void ShowTips(final String str) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reuses one centred spinner: the first call adds it to layout, later calls only show it and
	 * raise it above the other children.
	 */
	public static void ShowLoading() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loading == null) {
					loading = new ProgressBar(activity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					layout.addView(loading, params);
				}
				loading.setVisibility(View.VISIBLE);
				loading.bringToFront();
			}
		});
	}

	/**
	 * Hides rather than removes, so ShowLoading can show the same spinner again; before any
	 * ShowLoading it does nothing.
	 */
	public static void HideLoading() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		});
	}

	// A rating at or over halfValue goes to the store, a lower one to submitUrl.
	public static void ShowRateDlg(final String color, final String halfValue, final String submitUrl) {
		// halfValue is parsed when OK is pressed and a rating equal to it counts as high: with
		// "3.5", 4 stars open storeUrl and 3 stars open submitUrl. The bar runs from 0 to 5 in
		// half-star steps, and color must be a form Color.parseColor accepts, such as "#FFC107".
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final RatingBar bar = new RatingBar(activity);
				bar.setNumStars(5);
				bar.setStepSize(0.5f);
				bar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
				LinearLayout frame = new LinearLayout(activity);
				frame.setGravity(Gravity.CENTER_HORIZONTAL);
				frame.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setView(frame)
						.setPositiveButton(R.string.rate_submit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ShowLink(bar.getRating() >= Float.parseFloat(halfValue) ? storeUrl() : submitUrl);
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}

	public static void ShowPayStore() {
		ShowLink(storeUrl());
	}

	// the store page of this app on the publish platform (EngineActive.GetPublishPlatform)
	private static String storeUrl() {
		// The market scheme opens the store app's page for this package; webStoreUrl is the web
		// form of the same page, used for shares.
		return "market://details?id=" + activity.getPackageName();
	}

	private static String webStoreUrl() {
		return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}

	/**
	 * The app's label as the launcher shows it, used as chooser title, subject and QQ share title.
	 */
	private static String appName() {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	// ============================================
	// Sharing
	// ============================================
	public static void ShareApp(String app, String subject, String content) {
		// app becomes the chooser's title; subject and content go in as the subject and text
		// extras.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject)
				.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, app));
	}

	public static void ShowShareFromScore(String str) {
		// The app's name serves as both chooser title and subject, with str as the shared text.
		ShareApp(appName(), appName(), str);
	}

	// is the app of that package installed
	public static boolean hasShareTool(String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// becomes the false answer.
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sends the web store link straight to the app named fixtool, with no chooser.
	 */
	public static void ShareAppFixTool(String fixtool) {
		ShareAppFixToolUrl(fixtool, webStoreUrl());
	}

	/**
	 * setPackage limits the send to that one app, and sharestr becomes the text.
	 */
	public static void ShareAppFixToolUrl(String fixtool, String sharestr) {
		activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(fixtool)
				.putExtra(Intent.EXTRA_TEXT, sharestr));
	}

	// ============================================
	// Device facts
	// ============================================
	public static String getCurrentLanguage() {
		// The default locale's language code, such as "en".
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Total memory in bytes as the system reports it, not free memory.
	 */
	public static long GetDeviceMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}

	/**
	 * Milliseconds since boot, time asleep included, as a string.
	 */
	public static String getElapsedRealtime() {
		return String.valueOf(SystemClock.elapsedRealtime());
	}

	// milliseconds since the epoch by the network's clock, "" while the device has no network time
	public static String getCurrentNetworkTime() {
		try {
			// currentNetworkTimeClock throws DateTimeException when no network time is known,
			// which is where the empty string comes from.
			return String.valueOf(SystemClock.currentNetworkTimeClock().millis());
		} catch (DateTimeException e) {
			return "";
		}
	}

	// ============================================
	// A daily reminder at hour:minute
	// ============================================
	public static void SetAlarmTime(int hour, int minute) {
		// At 20:30, SetAlarmTime(9, 0) gives 09:00 today, which has passed, so the first alarm is
		// 09:00 tomorrow; SetAlarmTime(21, 0) fires today. A time equal to now also counts as
		// passed.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
		// new call replaces the earlier alarm rather than adding one.
		PendingIntent reminder = PendingIntent.getBroadcast(activity, 0, new Intent(activity, Reminder.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
	}

	/**
	 * Static so the system can create the receiver without a WDKernel; each daily alarm lands here
	 * and posts the reminder.
	 */
	public static class Reminder extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating the channel on every alarm is allowed; an existing channel keeps the user's
			// settings.
			nm.createNotificationChannel(new NotificationChannel("reminder", c.getString(R.string.reminder_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
			// Tapping opens the app's launch activity, and auto-cancel then clears the
			// notification.
			Intent open = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
			Notification notification = new Notification.Builder(c, "reminder")
					.setSmallIcon(c.getApplicationInfo().icon)
					.setContentTitle(c.getApplicationInfo().loadLabel(c.getPackageManager()))
					.setContentText(c.getString(R.string.reminder_text)).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(c, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
			// Fixed id 1, so each reminder replaces the previous one if it is still showing.
			nm.notify(1, notification);
		}
	}

	// ============================================
	// Analytics
	// ============================================
	public static void SendGoogleAnyMsg(String msg) {
		// Each message goes out as a screen view named msg; with no tracker it is dropped.
		if (selfTracker != null) {
			selfTracker.setScreenName(msg);
			selfTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	// ============================================
	// Google Play games services
	// ============================================
	public static boolean GooglePlayServicesIsEnable() {
		// Any result other than SUCCESS, such as an update being needed, gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	public static void LoginGoogle() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Skipped when already connected; the outcome shows up later through
				// IsLoginGoogle.
				if (!gamesClient.isConnected()) {
					gamesClient.connect();
				}
			}
		});
	}

	/**
	 * Also false before create, while gamesClient is still null.
	 */
	public static boolean IsLoginGoogle() {
		return gamesClient != null && gamesClient.isConnected();
	}

	public static String GetPlayerName() {
		// Empty string while signed out.
		return IsLoginGoogle() ? gamesClient.getCurrentPlayer().getDisplayName() : "";
	}

	/**
	 * Achievement and score calls made while signed out are dropped, not queued.
	 */
	public static void IncrementAchievement(String id, int increment) {
		if (IsLoginGoogle()) {
			gamesClient.incrementAchievement(id, increment);
		}
	}

	public static void UnLockAchievement(String id) {
		if (IsLoginGoogle()) {
			gamesClient.unlockAchievement(id);
		}
	}

	public static void SubmitScore(String id, int score) {
		if (IsLoginGoogle()) {
			gamesClient.submitScore(id, score);
		}
	}

	/**
	 * These screens open only when signed in, and their results come back under RC_GAMES_SCREEN.
	 */
	public static void ShowAchievement() {
		if (IsLoginGoogle()) {
			activity.startActivityForResult(gamesClient.getAchievementsIntent(), RC_GAMES_SCREEN);
		}
	}

	public static void ShowLeaderboard(String id) {
		if (IsLoginGoogle()) {
			activity.startActivityForResult(gamesClient.getLeaderboardIntent(id), RC_GAMES_SCREEN);
		}
	}

	// ============================================
	// QQ
	// ============================================
	public static boolean C2JIsSupportQQ() {
		// QQ counts as supported just when its package is installed.
		return hasShareTool("com.tencent.mobileqq");
	}

	public static void C2JLoginQQ() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only a completed login reaches the engine; an error is only logged.
				tencent.login(activity, "all", new IUiListener() {
					public void onComplete(Object response) {
						EngineActive.nativeQQLoginFinish();
					}

					public void onError(UiError error) {
						Log.w(TAG, "QQ login failed: " + error.errorMessage);
					}
				});
			}
		});
	}

	public static void C2JShareQQ() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				// The share carries the app's name as title and the web store page as its link.
				params.putString("title", appName());
				params.putString("targetUrl", webStoreUrl());
				tencent.shareToQQ(activity, params, new IUiListener() {
					public void onComplete(Object response) {
						EngineActive.nativeQQShareFinish();
					}

					public void onError(UiError error) {
						Log.w(TAG, "QQ share failed: " + error.errorMessage);
					}
				});
			}
		});
	}
}
