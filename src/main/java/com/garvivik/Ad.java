/*
 * Runs a full-screen image ad and a quit dialog for a game. Start sends analytics hits, loads
 * schedule state and starts one background thread. That thread's run builds the config addresses
 * and calls loadConfig, which merges the cached and downloaded configs into a ready table and a
 * pending table of ad packets, then may trigger loadNextAd. loadNextAd picks a packet on a worker
 * thread, downloads its zip when needed and stores the packet's image as the pending ad. ShowAd
 * and showQuitDialog promote that pending ad to the shown ad and build their dialogs; dismissing
 * either dialog loads the next ad, and nearly all of this state is static and shared across
 * threads.
 */
package com.garvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only the instance created by Start is started as a thread. The Ad objects built by ShowAd,
 * LoadAd and ShowQuitAd only give access to instance methods.
 */
public class Ad extends Thread {

	// ====================================
	// 直接配置广告文件的地址
	// ====================================
	public static String cfgUrl = null;
	/**
	 * run sets both addresses from the locale and appPackage. loadConfig tries the primary address
	 * first and uses the backup only when that download fails.
	 */
	public static String cfgBackupUrl = null;

	// ====================================
	// 广告管理后台的地址
	// ====================================
	public static String appId = null;

	// 应用包名
	static String appPackage = null;

	// ====================================
	// 游戏主应用的 Context
	// ====================================
	static Context context = null;

	// ====================================
	// 获取当前版本的时间戳
	// ====================================

	public static long GetVersionTime() {
		// Returns whatever AdSchedule holds; loadConfig overwrites it from the config's
		// [versionTime] entry.
		return AdSchedule.versionTime;
	}

	// ============================================
	// Constructor
	// ============================================
	Ad(Context c) {
		// Each construction replaces the shared static context. The Ad built most recently, by any
		// entry point, decides which Context the click handlers and loadConfig use.
		context = c;
	}

	// ============================================
	// Runner
	// ============================================
	static Ad instance = null;

	/**
	 * Safe to call more than once. The two event trackers are created only once, but the traffic
	 * and store-presence hits go out on every call. A loader thread starts only when no earlier
	 * one is still running, because run clears instance when it ends.
	 */
	@SuppressLint("ShowToast")
	public static void Start(Context c, AdListener ae, String packageName, boolean force) {

		// With force set, a missing layout only produces a toast; setup continues either way.
		if (force && ResUtils.getLayoutId(c, "icz_notification") == 0) {
			Toast.makeText(c, "缺少资源 res/layout/icz_notification.xml", Toast.LENGTH_LONG).show();
		}

		// Replaced on every call. Callbacks reach the last registered listener, from loader
		// threads as well as the UI thread.
		listener = ae;

		// A null or empty name falls back to the app's own package. The value goes into the config
		// addresses and into the click and show event names.
		if (packageName != null && packageName.length() > 0)
			appPackage = packageName;
		else
			appPackage = c.getApplicationInfo().packageName;

		// String literals are interned, so every synchronized block on this same literal in the
		// process shares one monitor.
		synchronized ("AD_SDK_LOCK") {

			AdUtils.setup(c);

			// 初始化 GoogleAnalytics
			if (c != null) {
				analytics = GoogleAnalytics.getInstance(c);
				if (primaryTracker == null)
					primaryTracker = analytics.newTracker("UA-XXXXXXXX-13"); // sdk 第一个属性号
				if (secondaryTracker == null)
					secondaryTracker = analytics.newTracker("UA-XXXXXXXX-12"); // sdk 第二个属性号

				Tracker t = analytics.newTracker("UA-XXXXXXXX-14"); // 报告流量
				t.setScreenName(ResUtils.trafficScreenName);
				t.send(new HitBuilders.AppViewBuilder().build());

				// Scans the installed packages for the Play Store package and reports yes or no as
				// the screen name of a separate tracker.
				boolean gps = false;
				List<PackageInfo> packages = c.getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					if (packageInfo.packageName.equals("com.android.vending")) {
						gps = true;
						break;
					}
				}
				t = analytics.newTracker("UA-XXXXXXXX-15"); // 谷歌商店下载率
				t.setScreenName(gps ? "google play: yes" : "google play: no");
				t.send(new HitBuilders.AppViewBuilder().build());
			}

			// When the loaded timestamp is still zero, the schedule is saved with true before the
			// loader starts; run repeats the same check.
			AdSchedule.load(c); // 读取计时和版本
			if (AdSchedule.timestamp == 0) {
				AdSchedule.save(c, true);
			}

			// Allows one loader at a time. If start throws, instance is cleared so a later Start
			// can try again.
			if (instance == null) {
				try {
					instance = new Ad(c);
					instance.start();
				} catch (Exception ex) {
					instance = null;
				}
			}
		}
	}

	// ============================================
	// 事件和数据成员
	// ============================================
	static String adName = null;
	/**
	 * adName and adLink describe the ad being shown. Only promotePendingAd fills them, copying
	 * them from the pending fields.
	 */
	static String adLink = null;
	static AdListener listener = null;

	/**
	 * Set in run to the cache directory plus "remote". loadConfig reads this file before
	 * downloading, and every download overwrites it.
	 */
	private static String remoteFilePath = "";

	/**
	 * The image currently shown. It stays set after a show, so IsAdReady remains true and later
	 * shows replay it until a new pending image replaces it.
	 */
	private static BitmapDrawable adImage = null;
	/**
	 * Written by setPendingAd on a loader thread and moved into the shown fields by
	 * promotePendingAd on the next show.
	 */
	private static BitmapDrawable pendingImage = null;
	private static String pendingName = null;
	private static String pendingLink = null;
	/**
	 * Set in run; chooses between the zh and en config paths.
	 */
	private static boolean isChinese = false;

	/**
	 * Packet of ad id 1 in the most recently parsed config; loadNextAd tries this packet before
	 * any other.
	 */
	private static String firstAdName = "";

	/**
	 * Counts successful loads. An even value lets loadNextAd reuse the first ad from the ready
	 * table, and loadIndex / 2 rotates among the other full ads. ResetAd puts it back to zero.
	 */
	private static int loadIndex = 0;

	/**
	 * Only ever set to true, by loadNextAd. Once set, every loadConfig ends by calling loadNextAd
	 * again so the pick uses the fresh tables.
	 */
	private static boolean refreshPending = false;

	// ============================================
	// Google Analytics
	// ============================================
	private static GoogleAnalytics analytics;

	/**
	 * primaryTracker receives the quit dialog's show and click events; secondaryTracker receives
	 * those of ShowAd.
	 */
	private static Tracker primaryTracker;

	static Tracker secondaryTracker;

	// ============================================
	// 约定的事件
	// ============================================
	static boolean adShowing = false;

	// 全屏广告的对话框，游戏可以关闭它
	public static AlertDialog adDialog = null;

	/**
	 * Restarting from zero makes the next load eligible for the first-ad fallback again.
	 */
	public static void ResetAd(Context c) {
		loadIndex = 0;
		LoadAd(c);
	}

	public static void LoadAd(Context context) {
		// The new Ad is never started as a thread, but constructing it replaces the static
		// context.
		new Ad(context).loadNextAd();
	}

	public static void ShowNotification(Context c, String uri) {
		NotificationHelper.show(c, uri);
	}

	// ============================================
	// 弹出广告
	// ============================================
	public static void ShowQuitAd(Context c) {
		// Builds and shows dialogs directly, so it must be called on a thread with a looper,
		// normally the UI thread.
		new Ad(c).showQuitDialog();
	}

	// ============================================
	// 广告是否准备就绪
	// ============================================
	public static boolean IsAdReady() {
		// True when either a shown or a pending image exists. ShowAd promotes before drawing, so
		// adImage is non-null whenever this returns true there.
		return (adImage != null || pendingImage != null);
	}

	// ============================================
	// 展示广告
	// ============================================
	public static boolean ShowAd(final Context c) {

		boolean result = false;

		Ad ad = new Ad(c);

		// Promoting first lets a freshly loaded image replace the previous one before the size is
		// measured.
		promotePendingAd();

		// adShowing blocks a second dialog while one is on screen; the dismiss listener clears it.
		if (IsAdReady() && !adShowing) {

			int imgWidth = adImage.getBitmap().getWidth();
			int imgHeight = adImage.getBitmap().getHeight();
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			int sWidth = dm.widthPixels;
			int sHeight = dm.heightPixels;

			// 横屏
			if (imgWidth > imgHeight) {
				WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// Only for a landscape image: on a display rotated 90 or 270 degrees, the metric
				// width and height are swapped before fitting.
				if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) {
					sWidth = dm.heightPixels;
					sHeight = dm.widthPixels;
				}
			}

			// 缩放比例：根据比例
			float f1 = sWidth / (float) imgWidth;
			float f2 = sHeight / (float) imgHeight;
			float scale = 1.0f;
			// Fits the image to the screen. Example: a 1080x1920 screen and an 800x600 image give
			// f1 = 1.35 and f2 = 3.2. Because 600 * 1.35 = 810 < 1920, scale = 1.35; the 0.8 below
			// makes it 1.08, so the view is 864x648. The last branch runs only when neither
			// product is strictly smaller.
			if (imgHeight * f1 < sHeight)
				scale = f1;
			else if (imgWidth * f2 < sWidth)
				scale = f2;
			else
				scale = 1.0f;

			// 广告缩放
			scale *= 0.8f;
			// Compound assignment to int truncates the scaled float sizes toward zero.
			imgWidth *= scale;
			imgHeight *= scale;

			// 设置对话框
			AlertDialog alertDialog = new AlertDialog.Builder(c).create();
			// Exposed so the game can close the ad dialog itself.
			adDialog = alertDialog;
			Window dlgWindow = alertDialog.getWindow();
			// The window is shown first; its content is replaced later by setContentView with the
			// custom layout.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			// Every dismissal, whether from an image click or the close button, clears adShowing,
			// notifies the listener and starts loading the next ad on a worker thread.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss(DialogInterface dialog) {
					adShowing = false;
					if (listener != null) {
						listener.OnAdDismissed();
					}
					ad.loadNextAd();
				}
			});

			// 广告层
			ScaledImageView imageView = new ScaledImageView(c);
			imageView.setScale(scale);
			imageView.setImageDrawable(adImage);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Reads adName and adLink at click time, through the static context.
					boolean openUrlSuccess = AdUtils.openAppStore(context, adName, adLink);

					// A successful store open adds an extra event with the "####google" suffix.
					// The plain click event and the per-app click event are sent whatever the
					// result.
					if (secondaryTracker != null) {
						if (openUrlSuccess) {
							secondaryTracker.setScreenName(adName + "####ClickAdEvent####google");
							secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
						}
						secondaryTracker.setScreenName(adName + "####ClickAdEvent");
						secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
						secondaryTracker.setScreenName(adName + "####ClickAdEvent->" + appPackage);
						secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
					}

					alertDialog.dismiss();
				}
			});

			// 关闭按钮
			final ImageButton btnClose = new ImageButton(c);
			BitmapDrawable btnCloseImg = ResUtils.loadAssetDrawable(c, "wd1/icz_gift_close.png");
			btnClose.setBackgroundDrawable(btnCloseImg);
			int btnCloseWidth, btnCloseHeight;
			// The close button scales with the shorter screen side over 500. Example: a 60 px
			// asset on a 1080 px short side becomes 60 * 1080 / 500 = 129 px wide, and its height
			// keeps the asset's aspect ratio.
			if (sWidth > sHeight) {
				btnCloseWidth = (int) ((float) btnCloseImg.getBitmap().getWidth() * sHeight / 500.0f);
			} else {
				btnCloseWidth = (int) ((float) btnCloseImg.getBitmap().getWidth() * sWidth / 500.0f);
			}
			btnCloseHeight = (int) ((float) btnCloseWidth / btnCloseImg.getBitmap().getWidth()
					* btnCloseImg.getBitmap().getHeight());

			btnClose.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			// ---------------------------------------------
			// 容器
			// ---------------------------------------------
			RelativeLayout layout = new RelativeLayout(c);
			layout.setClipChildren(false);
			// Id 1 is the anchor for the close button's ALIGN_RIGHT and ALIGN_TOP rules.
			imageView.setId(1);

			RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			imgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// The image is inset by half the button size, so the button, pulled out by negative
			// margins, sits centred on the image's top-right corner.
			imgParam.topMargin = btnCloseHeight / 2;
			imgParam.leftMargin = btnCloseWidth / 2;
			layout.addView(imageView, imgParam);

			RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(btnCloseWidth, btnCloseHeight);
			btnParam.addRule(RelativeLayout.ALIGN_RIGHT, 1);
			btnParam.addRule(RelativeLayout.ALIGN_TOP, 1);
			btnParam.topMargin = -btnCloseHeight / 2;
			btnParam.rightMargin = -btnCloseWidth / 2;
			layout.addView(btnClose, btnParam);
			// 关闭按钮延迟淡入
			btnClose.setVisibility(View.INVISIBLE);
			// The Handler posts to the current thread's looper. The button stays hidden for one
			// second, then fades in over one more.
			Handler handlerBtnClose = new Handler();
			handlerBtnClose.postDelayed(new Runnable() {
				// 开始执行
				public void run() {
					btnClose.setVisibility(View.VISIBLE);
					AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
					alpha.setDuration(1000L);
					btnClose.setAnimation(alpha);
					alpha.start();
				}
			}, 1000L);

			// Adds the button size to the image width to leave room for the overhanging button;
			// the height wraps the content, and the container is centred in a full-screen root.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(imgWidth + btnCloseHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			RelativeLayout rootLayout = new RelativeLayout(c);
			rootLayout.addView(layout, layoutParam);
			rootLayout.setClipChildren(false);
			RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootParam);

			// 设置容器到窗口
			dlgWindow.setContentView(rootLayout);

			// 动画效果
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			// Scales only the x axis, from 0 to 1 about the centre over 250 ms, so the ad unfolds
			// horizontally.
			scaleAnimation.setDuration(250);
			layout.setAnimation(scaleAnimation);
			scaleAnimation.start();

			// Marked as showing only after the dialog is built. The listener and the secondary
			// tracker then receive the show events.
			adShowing = true; // 标记广告为已显示
			if (listener != null) {
				listener.OnAdShowed();
			}
			if (secondaryTracker != null) {
				secondaryTracker.setScreenName(adName + "####ShowAdEvent");
				secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
				secondaryTracker.setScreenName(adName + "####ShowAdEvent->" + appPackage);
				secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
			}
			result = true;
		}
		return result;
	}

	// ============================================
	// 下载广告包
	//
	// return true for load is succeed! false is not!
	// ============================================
	protected static boolean prepareAdFiles(AdConfig adConfig, boolean forceDownload) {

		// Fails for a null config and for a packet that resolves outside the cache directory.
		// Otherwise the packet folder is created, and ad.zip is downloaded when resUrl is set and
		// the file is absent or forceDownload is true. A config without resUrl counts as success
		// even when no zip exists.
		boolean result = adConfig != null && isInsideCache(adConfig.packet);

		if (result) {
			// 准备路径
			String path = AdUtils.getCachePath() + adConfig.packet + "/";
			AdUtils.ensureDirectory(path);

			// 下载广告包
			if (adConfig.resUrl != null && adConfig.resUrl.length() != 0) {
				File zipFile = new File(path + "ad.zip");
				if (!zipFile.exists() || forceDownload) {
					result &= AdUtils.downloadFile(adConfig.resUrl, zipFile.getPath());
				}
			}
		}
		return result;
	}

	private static boolean isInsideCache(String packet) {
		// Canonical paths resolve ".." segments and links. Requiring the base path plus a
		// separator as prefix rejects the cache folder itself and any sibling folder whose name
		// merely starts the same way. Example: the packet "../x" resolves beside the cache, so the
		// check returns false. Null, empty and IOException cases also return false.
		if (packet == null || packet.length() == 0)
			return false;
		try {
			File base = new File(AdUtils.getCachePath()).getCanonicalFile();
			File dir = new File(AdUtils.getCachePath() + packet).getCanonicalFile();
			return dir.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// ============================================
	// 准备广告（返回true，可以展示给用户了)
	// ============================================
	protected static boolean setPendingAd(String xLink, String xName, String uri) {
		// 解压数据包
		boolean result = false;

		// Tries ad.jpg first, then gift.png, inside the zip at uri. If neither yields an image,
		// the pending fields keep their old values and false is returned.
		BitmapDrawable image = AdUtils.getZipEntryDrawable(uri, "ad.jpg");

		if (image == null) {
			image = AdUtils.getZipEntryDrawable(uri, "gift.png");
		}

		if (image != null) {
			pendingImage = image;
			pendingLink = xLink;
			pendingName = xName;
			result = true;
		}
		return result;
	}

	/**
	 * Blocks a second ad-quit dialog; the dismiss listener clears it.
	 */
	static boolean quitDialogOpen = false;

	private boolean showQuitDialog() {

		synchronized (this) {
			promotePendingAd();
			// With no image available, a plain rating dialog is shown instead. Rate opens the
			// store, and Quit finishes the Activity, which requires context to be an Activity.
			// Both paths return true.
			if (!IsAdReady()) {
				final String uri = "market://details?id=" + context.getPackageName();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				AlertDialog dialog = builder.setTitle("").setMessage("Do you like this game? Can you support this app in Google Play?")
						.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								AdUtils.openAppStore(context, uri, context.getPackageName());
								dialog.dismiss();
							}
						}).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								((Activity) context).finish();
							}
						}).create();
				dialog.show();
				return true;
			}
			// The only false return: an ad-quit dialog is already open.
			if (quitDialogOpen)
				return false;

			// 广告尺寸调整
			int imgWidth = adImage.getBitmap().getWidth();
			int imgHeight = adImage.getBitmap().getHeight();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int sWidth = dm.widthPixels;
			int sHeight = dm.heightPixels;

			// 横屏
			if (imgWidth > imgHeight) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) {
					sWidth = dm.heightPixels;
					sHeight = dm.widthPixels;
				}
			}

			// 缩放比例：根据比例
			float f1 = sWidth / (float) imgWidth;
			float f2 = sHeight / (float) imgHeight;
			float scale = 1.0f;
			// Uses the same fitting rule as ShowAd.
			if (imgHeight * f1 < sHeight)
				scale = f1;
			else if (imgWidth * f2 < sWidth)
				scale = f2;
			else
				scale = 1.0f;

			// 广告的极限伸缩
			int dialogWidth = (int) (imgWidth * scale * 0.85f);
			// dialogWidth is taken at 0.85 of the fitted width, before the image shrinks to 0.7.
			// Example: a fitted width of 1080 gives a 918 px dialog and a 756 px image.
			scale *= 0.7f;
			imgHeight *= scale;
			imgWidth *= scale;

			// ============================================
			// 准备容器对话框
			// ============================================
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			Window dlgWindow = alertDialog.getWindow();
			// Set before show, so a dismissal from any button resets it.
			quitDialogOpen = true;
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss(DialogInterface dialog) {
					quitDialogOpen = false;
					loadNextAd();
				}
			});

			ImageView imageView;

			// ============================================
			// 主容器
			// ============================================
			RelativeLayout layout = new RelativeLayout(context);

			// ============================================
			// “退出”
			// ============================================
			RelativeLayout.LayoutParams param_1 = null;
			imageView = new ImageView(context);
			BitmapDrawable titleImg = ResUtils.loadAssetDrawable(context, "wd1/icz_quit_title.png");
			imageView.setBackgroundDrawable(titleImg);

			// The title is 70% of the ad image's width and keeps its asset's aspect ratio. Its id
			// 1 lets the ad be placed BELOW it.
			int imgWidth_1 = (int) (0.7f * imgWidth);
			int imgHeight_1 = imgWidth_1 * titleImg.getBitmap().getHeight() / titleImg.getBitmap().getWidth();
			param_1 = new RelativeLayout.LayoutParams(imgWidth_1, imgHeight_1);

			param_1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			param_1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(imageView, param_1);
			imageView.setId(1);

			// ============================================
			// 广告的对话框
			// ============================================
			RelativeLayout.LayoutParams param = null;
			ScaledImageView fimageView = new ScaledImageView(context);
			fimageView.setScale(scale);
			fimageView.setImageDrawable(adImage);

			fimageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					boolean openUrlSuccess = AdUtils.openAppStore(context, adName, adLink);

					if (primaryTracker != null) {
						if (openUrlSuccess) {
							primaryTracker.setScreenName(adName + "####ClickAdEvent####google");
							primaryTracker.send(new HitBuilders.AppViewBuilder().build());
						}
						primaryTracker.setScreenName(adName + "####ClickAdEvent");
						primaryTracker.send(new HitBuilders.AppViewBuilder().build());
						primaryTracker.setScreenName(adName + "####ClickAdEvent->" + appPackage);
						primaryTracker.send(new HitBuilders.AppViewBuilder().build());
					}

					alertDialog.dismiss();
				}
			});
			// The ad sits below the title with a gap of a third of the title's height. Its id 2
			// anchors the row of three buttons.
			param = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param.addRule(RelativeLayout.BELOW, 1);
			param.topMargin = imgHeight_1 / 3;
			layout.addView(fimageView, param);
			fimageView.setId(2);

			// ============================================
			// “退出”、“取消”与“支持我们”
			// ============================================
			RelativeLayout.LayoutParams param_3 = null;
			RelativeLayout.LayoutParams param_4 = null;
			RelativeLayout.LayoutParams param_5 = null;

			int imgWidth_3;
			int imgHeight_3;

			int imgWidth_4;
			int imgHeight_4;

			int imgWidth_5;
			int imgHeight_5;

			ImageButton btnDo = new ImageButton(context);
			BitmapDrawable btnDoImg = ResUtils.loadAssetDrawable(context, "wd1/icz_quit_yes.png");
			btnDo.setBackgroundDrawable(btnDoImg);
			imgWidth_3 = btnDoImg.getBitmap().getWidth();
			imgHeight_3 = btnDoImg.getBitmap().getHeight();

			btnDo.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exit closes the dialog and finishes the Activity; the cast requires context
					// to be an Activity.
					alertDialog.dismiss();
					((Activity) context).finish();
				}
			});

			ImageButton btnSupport = new ImageButton(context);
			BitmapDrawable btnSupportImg = ResUtils.loadAssetDrawable(context, "wd1/icz_quit_supportus.png");
			btnSupport.setBackgroundDrawable(btnSupportImg);
			imgWidth_4 = btnSupportImg.getBitmap().getWidth();
			imgHeight_4 = btnSupportImg.getBitmap().getHeight();

			btnSupport.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the store listing, pinned to the Play Store app when it is installed.
					// Failures are only printed, and the dialog stays open.
					String uri = "market://details?id=" + context.getPackageName();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
						for (int i = 0; i < packages.size(); i++) {
							PackageInfo packageInfo = packages.get(i);
							if (packageInfo.packageName.equals("com.android.vending")) {
								intent.setPackage("com.android.vending");
								break;
							}
						}

						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageButton btnCancel = new ImageButton(context);
			BitmapDrawable btnCancelImg = ResUtils.loadAssetDrawable(context, "wd1/icz_quit_cancel.png");
			btnCancel.setBackgroundDrawable(btnCancelImg);
			imgWidth_5 = btnCancelImg.getBitmap().getWidth();
			imgHeight_5 = btnCancelImg.getBitmap().getHeight();

			btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

				}
			});

			// One factor makes the three buttons' combined width 96% of dialogWidth. Example:
			// assets 200 + 300 + 200 wide and a 918 px dialog give rs = 881.28 / 700 ≈ 1.259.
			final float rs = dialogWidth * 0.96f / (imgWidth_3 + imgWidth_4 + imgWidth_5);

			// 支持我们
			btnSupport.setId(3);
			param_4 = new RelativeLayout.LayoutParams((int) (imgWidth_4 * rs), (int) (imgHeight_4 * rs));
			param_4.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param_4.addRule(RelativeLayout.BELOW, 2);
			// The support button is centred below the ad, with a top margin of a third of its
			// scaled height.
			param_4.topMargin = (int) (imgHeight_4 * rs) / 3;
			layout.addView(btnSupport, param_4);

			// 退出
			param_3 = new RelativeLayout.LayoutParams((int) (imgWidth_3 * rs), (int) (imgHeight_3 * rs));
			param_3.addRule(RelativeLayout.BELOW, 2);
			param_3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Adding the height difference to the support button's margin makes this button's
			// bottom edge line up with the support button's bottom; the cancel button uses the
			// same rule.
			param_3.topMargin = (int) ((imgHeight_4 * rs) / 3.0f + (imgHeight_4 - imgHeight_3) * rs);
			layout.addView(btnDo, param_3);

			// 取消
			param_5 = new RelativeLayout.LayoutParams((int) (imgWidth_5 * rs), (int) (imgHeight_5 * rs));
			param_5.addRule(RelativeLayout.BELOW, 2);
			param_5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param_5.topMargin = (int) ((imgHeight_4 * rs) / 3.0f + (imgHeight_4 - imgHeight_5) * rs);
			layout.addView(btnCancel, param_5);

			// The dialog content is dialogWidth wide, wraps its height and is centred in a
			// full-screen root.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			RelativeLayout rootLayout = new RelativeLayout(context);
			rootLayout.addView(layout, layoutParam);
			RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootParam);

			// 设置容器到窗口
			dlgWindow.setContentView(rootLayout);

		}
		// Reached only after the ad dialog is built, because both earlier exits return inside the
		// lock.
		if (primaryTracker != null) {
			primaryTracker.setScreenName(adName + "####ShowAdEvent");
			primaryTracker.send(new HitBuilders.AppViewBuilder().build());

			primaryTracker.setScreenName(adName + "####ShowAdEvent->" + appPackage);
			primaryTracker.send(new HitBuilders.AppViewBuilder().build());
		}

		return true;

	}

	/**
	 * Both tables are keyed by packet. readyAds holds packets whose cached files match the config
	 * version, and pendingAds holds packets that need a fresh download. Both are read and written
	 * only while holding the readyAds monitor.
	 */
	private static HashMap<String, AdConfig> readyAds = new HashMap<String, AdConfig>();
	private static HashMap<String, AdConfig> pendingAds = new HashMap<String, AdConfig>();

	// ============================================
	// 准备广告
	// ============================================
	protected final void loadNextAd() {
		// Each call runs on a new thread. The search order is: the first ad from pending with a
		// forced download, or on an even loadIndex from ready without one; then pending ads in
		// adId order; then a rotation over the full ready ads other than the first.
		new Thread() {
			public final void run() {
				// 两张广告表只在这把锁里读写（读取配置的线程也一样）
				synchronized (readyAds) {
					refreshPending = true;
					AdConfig ad = null;
					if (firstAdName != null && firstAdName.length() > 0) {
						// If the first ad is not pending, prepareAdFiles(null) returns false and
						// the fallback below runs.
						ad = pendingAds.get(firstAdName);
						if (prepareAdFiles(ad, true)) {
							// After a successful download, the version is saved and the packet
							// moves from pending to ready.
							ad.saveVersion();
							readyAds.put(ad.packet, ad);
							pendingAds.remove(ad.packet);
						} else {
							ad = null;
							// Odd loads skip the cached first ad so other ads get a turn. Example:
							// loadIndex 0 shows it and becomes 1, so the next load skips it.
							if (loadIndex % 2 == 0) {
								ad = readyAds.get(firstAdName);
								if (!prepareAdFiles(ad, false))
									ad = null;
							}
						}
					}
					if (ad == null && pendingAds.size() > 0) {
						// Slots by adId - 1, so the scan follows the config's ids from 1 to 99 and
						// skips gaps.
						String packetsById[] = new String[99];
						for (String key : pendingAds.keySet()) {
							AdConfig config = pendingAds.get(key);
							packetsById[config.adId - 1] = key;
						}
						for (int i = 0; i < packetsById.length; i++) {
							String key = packetsById[i];
							if (key == null || key.length() == 0)
								continue;
							ad = pendingAds.get(key);
							if (prepareAdFiles(ad, true)) {
								ad.saveVersion();
								readyAds.put(ad.packet, ad);
								pendingAds.remove(ad.packet);
								break;
							} else {
								ad = null;
							}
						}
					}
					if (ad == null && readyAds.size() > 0) {
						// Collects the full ads other than the first whose files are present,
						// without forcing a download.
						HashMap<String, AdConfig> fullAds = new HashMap<String, AdConfig>();
						for (String key : readyAds.keySet()) {
							if (key.equals(firstAdName)) {
								continue;
							}
							AdConfig config = readyAds.get(key);
							if (!config.fullAd)
								continue;
							if (prepareAdFiles(config, false)) {
								config.saveVersion();
								fullAds.put(key, config);
							}
						}
						if (fullAds.size() > 0) {
							// Takes the vid-th key in HashMap iteration order. Example: loadIndex
							// 5 with three full ads gives 5 / 2 = 2 and 2 % 3 = 2, so the third
							// key.
							int vid = (loadIndex / 2) % fullAds.size();
							for (String key : fullAds.keySet()) {
								if (vid == 0) {
									ad = readyAds.get(key);
									break;
								} else {
									--vid;
								}
							}
						}
					}
					if (ad == null) {
						// 没有其他广告可下载
						if (listener != null) {
							// No candidate was found, so the listener is told the load failed.
							listener.OnAdLoaded(false, "download image failed!");
						}

					} else {
						// Counts only successful picks.
						++loadIndex;

						// The image comes from the packet's ad.zip in the cache, and it becomes
						// the pending ad.
						setPendingAd(ad.packet, ad.appUrl, AdUtils.getCachePath() + ad.packet + "/ad.zip");
						if (listener != null) {
							listener.OnAdLoaded(true, "sucess");
						}
					}
				}
			}
		}.start();
	}

	// ============================================
	// 加载广告过程
	// ============================================
	private boolean loadConfig() {

		String remoteConfigString = null;
		// 检查本地缓存
		{
			try {
				File configFile = new File(remoteFilePath);
				if (configFile.exists()) {
					// Reads the whole cached config. On IOException the cached file is deleted so
					// it is not read again.
					try (FileInputStream fis = new FileInputStream(configFile)) {
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						remoteConfigString = new String(buffer);
					}
				}
			} catch (IOException e) {
				File f = new File(remoteFilePath);
				if (f.exists()) {
					f.delete();
				}
				e.printStackTrace();
			}
		}
		HashMap<String, AdConfig> localAds = new HashMap<String, AdConfig>();
		if (remoteConfigString != null) {
			AdConfig config;
			// Counts ids up from 1 while the config has a URL for that id. Ad 1 is always kept,
			// and the others only when loadVersion returns true. firstAdName comes from the cached
			// copy until a remote config overrides it.
			for (int adid = 1; AdConfig.hasAdUrl(remoteConfigString, adid); adid++) {
				config = new AdConfig(remoteConfigString, adid);
				if (adid == 1) {
					firstAdName = config.packet;
				}
				if (adid == 1 || config.loadVersion()) {
					localAds.put(config.packet, config);
				}
			}
		}

		// 获取后台数据
		String latestConfigString = null;

		// Both downloads write to the same file. If both fail, latestConfigString stays null and
		// only the cached entries are used below.
		if (AdUtils.downloadFile(cfgUrl, remoteFilePath) || AdUtils.downloadFile(cfgBackupUrl, remoteFilePath)) {
			try {
				File configFile = new File(remoteFilePath);
				if (configFile.exists()) {
					try (FileInputStream fis = new FileInputStream(configFile)) {
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						latestConfigString = new String(buffer);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			if (latestConfigString != null) {
				String value = AdConfig.extractValue(latestConfigString, "[php]");

				// A nonzero [php] makes appId download over the same file, and its content
				// replaces the config. A non-numeric value throws here, and run's catch ends the
				// load.
				if (value != null && value.length() > 0 && Integer.parseInt(value) != 0) {
					if (AdUtils.downloadFile(appId, remoteFilePath)) {

						try {
							File configFile = new File(remoteFilePath);
							if (configFile.exists()) {
								try (FileInputStream fis = new FileInputStream(configFile)) {
									byte[] buffer = new byte[fis.available()];
									fis.read(buffer);
									latestConfigString = new String(buffer);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				}
			}
		}

		HashMap<String, AdConfig> remoteAds = new HashMap<String, AdConfig>();
		if (latestConfigString != null) {

			AdConfig config;
			// Reads at most 99 ad ids and stops at the first id without a URL.
			for (int adid = 1; adid < 100; adid++) {
				if (!AdConfig.hasAdUrl(latestConfigString, adid)) {
					break;
				}
				config = new AdConfig(latestConfigString, adid);
				remoteAds.put(config.packet, config);

				if (adid == 1) {
					firstAdName = config.packet;
				}
			}

			// 强制退出
			String forcecloseStr = AdConfig.extractValue(latestConfigString, "[forceclose]");
			// The key's presence, whatever its value, ends the process immediately.
			if (forcecloseStr != null) {
				android.os.Process.killProcess(android.os.Process.myPid());
				return false;
			}

			String interval = AdConfig.extractValue(latestConfigString, "[interval]");
			if (interval != null) {
				// Bad numbers throw, and run's catch ends the load before the save below.
				AdSchedule.interval = Long.parseLong(interval);// 广告展示间隔
			}

			String s = AdConfig.extractValue(latestConfigString, "[versionTime]");
			if (s != null) {
				AdSchedule.versionTime = Long.parseLong(s);
			}
			AdSchedule.save(context, false);
		}

		synchronized (readyAds) {
			// 删除本地修改过的文件包
			if (remoteAds.size() > 0) {
				// 重新计算需要更新的ads
				for (String packet : remoteAds.keySet()) {
					AdConfig config = remoteAds.get(packet);
					AdConfig oldAd = localAds.get(packet);
					// A packet with the same version goes straight to ready; a different version
					// goes to pending. Local entries left over at the end are no longer listed
					// remotely, and their folders are deleted below.
					if (oldAd != null) {
						if (oldAd.version.equals(config.version)) {
							readyAds.put(packet, config);
						} else {
							pendingAds.put(packet, config);
						}
						localAds.remove(packet);
					} else {
						pendingAds.put(packet, config);
					}
				}
			} else {
				// 没有获取到远程配置
				for (String packet : localAds.keySet()) {
					// With no remote config, every cached entry becomes ready and no folder is
					// deleted.
					AdConfig config = localAds.get(packet);
					if (config != null)
						readyAds.put(packet, config);
				}
				localAds.clear();
			}
			for (String packet : localAds.keySet()) {
				AdConfig config = localAds.get(packet);
				// Deletion is limited to packets that resolve inside the cache directory.
				if (config != null && isInsideCache(config.packet))
					AdUtils.deleteRecursively(AdUtils.getCachePath() + config.packet + "/");
			}

			// 已安装不需要再显示推荐广告
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				// Packets share names with app packages, so ads for apps already installed are
				// dropped from one of the two tables.
				if (readyAds.containsKey(packageInfo.packageName)) {
					readyAds.remove(packageInfo.packageName);
				} else if (pendingAds.containsKey(packageInfo.packageName)) {
					pendingAds.remove(packageInfo.packageName);
				}
			}
		}
		// True only when loadNextAd has run before, so the next pick uses the tables just rebuilt.
		if (refreshPending) {
			loadNextAd();
		}
		return true;
	}

	// ============================================
	// 置预备状态
	// ============================================
	private static void promotePendingAd() {
		// When nothing is pending, the previous ad stays as the shown one.
		if (pendingImage != null) {
			adImage = pendingImage;
			adLink = pendingLink;
			adName = pendingName;
			pendingImage = null;
			pendingLink = null;
			pendingName = null;
		}
	}

	@Override
	public void run() {

		// Runs once per started loader, after Start has set appPackage and context.
		remoteFilePath = AdUtils.getCachePath() + "remote";
		// Any default-locale country containing "CN" selects the zh config path.
		isChinese = Locale.getDefault().getCountry().indexOf("CN") >= 0;

		if (isChinese) {
			cfgUrl = "https://config.adhost.example/android/ads/cfg/zh/" + appPackage + ".dat";
			cfgBackupUrl = "https://config-backup.adhost.example/android/ads/cfg/zh/" + appPackage + ".dat";
		} else {
			cfgUrl = "https://config.adhost.example/android/ads/cfg/en/" + appPackage + ".dat";
			cfgBackupUrl = "https://config-backup.adhost.example/android/ads/cfg/en/" + appPackage + ".dat";
		}

		// Used by loadConfig as a third download address when the config's [php] value is nonzero.
		appId = AdUtils.buildAdUrl(context);

		try {
			if (AdSchedule.timestamp == 0)
				AdSchedule.save(context, true);

			loadConfig();

		} catch (Exception e) {
		}

		// Cleared even after an exception, so a later Start can launch a new loader.
		instance = null;

		AdSchedule.save(context, false);
	}

}
