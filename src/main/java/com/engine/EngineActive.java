/*
 * Hosts the native game engine in an Android activity and gives native code a set of static entry
 * points. Most of these static methods forward straight to static methods of WDKernel. A few go
 * through the engineActive instance instead, so a subclass can override what they do. onCreate
 * builds a RelativeLayout holding an EngineGLView2, passes the external storage path to native
 * code, calls nativeOnCreate, and then hands the layout and view to the shared WDKernel.
 * Lifecycle, key and activity-result callbacks are passed on in turn to the GL view, the
 * accelerometer and WDKernel.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class EngineActive extends Activity
{

	/**
	 * Created in onCreate; the null checks in sendAccelerometer, onResume and onPause cover calls
	 * that arrive before then.
	 */
	private EngineGLView2 mGLView;

	public static native void nativeOnVideoAdCompleted(boolean finished);
	public native void nativeInitGL(int width, int height);
	public native void nativeResize(int width, int height);
	public native void nativeDrawIteration();
	public native void nativeOnCreate();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnDestroy();
	public native void nativeGetStatus(GLViewStatus s);
	static public native String EnCodeOrderInfo(String OrderInfo);
	public native void nativeEnvJ2C(String SDPath);
	public native void nativeSendEvent(EngineEvent e);
	private native void nativeSetPaths(String apkPath);
    public static native void nativeQQLoginFinish();
    public static native void nativeQQShareFinish();
    
	/**
	 * Records whether the engine turned the accelerometer on, so that onResume and onPause only
	 * re-enable or disable it in that case.
	 */
	private static boolean enableAccelerometer;
	private static EngineAccelerometer accelerometer;
	private static String packageName;
	
	/**
	 * Shared by every instance of the activity; onCreate creates a new one if it has been set to
	 * null.
	 */
	protected static WDKernel mWDKernel = new WDKernel();
	/**
	 * Set to the current activity in onCreate. quitApp, GetPublishPlatform and the C2JFB methods
	 * dereference it, so they require onCreate to have run first.
	 */
	public static EngineActive engineActive = null;
	RelativeLayout layout;

	/**
	 * Passed to WDKernel.create at the end of onCreate; it stays null unless a subclass assigns it
	 * before then.
	 */
	protected String selfAnalyKey = null;

	public static boolean IsVideoADReady()
	{
		return WDKernel.IsVideoADReady();
	}

	public static void ShowVideoAD()
	{
		WDKernel.ShowVideoAD();
	}

	public static void C2JShareQQ()
	{
		WDKernel.C2JShareQQ();
	}

	public static void C2JLoginQQ()
	{
		WDKernel.C2JLoginQQ();
	}

	public static boolean C2JIsSupportQQ()
	{
		return WDKernel.C2JIsSupportQQ();
	}

	/**
	 * Routed through the instance so a subclass can provide the login; the base FacebookLogin is
	 * empty.
	 */
	public static void C2JFBLogin()
	{
		engineActive.FacebookLogin();
	}

	public static void C2JFBLogout()
	{
		engineActive.FacebookLogout();
	}

	public static boolean C2JIsSupportFacebook()
	{
		return engineActive.IsSupportFacebook();
	}

	public static void IncrementAchievement(String id, int increment)
	{
		WDKernel.IncrementAchievement(id, increment);
	}

	public static void UnLockAchievement(String id)
	{
		WDKernel.UnLockAchievement(id);
	}

	public static void ShowAchievement()
	{
		WDKernel.ShowAchievement();
	}

	public static void ShowLeaderboard(String id)
	{
		WDKernel.ShowLeaderboard(id);
	}

	public static void SubmitScore(String id, int score)
	{
		WDKernel.SubmitScore(id, score);
	}

	public static void LoginGoogle()
	{
		WDKernel.LoginGoogle();
	}

	public static void ShowFullSceneAd()
	{
		WDKernel.ShowFullSceneAd();
	}

	public static void HideFullSceneAd()
	{
		WDKernel.HideFullSceneAd();
	}

	// 判断Google服务是否可以使用
	public static boolean GooglePlayServicesIsEnable()
	{
		return WDKernel.GooglePlayServicesIsEnable();
	}

	// 是否登陆上Google服务
	public static boolean IsLoginGoogle()
	{
		return WDKernel.IsLoginGoogle();
	}

	public static void BottomAd()
	{
		WDKernel.BottomAd();
	}

	public static void TopAd()
	{
		WDKernel.TopAd();
	}

	public static void ShowQuitAd()
	{
		WDKernel.ShowQuitAd();
	}

	public static void ShowMoreGames()
	{
		WDKernel.ShowMoreGames();
	}

	public static void ShowAd()
	{
		WDKernel.ShowAd();
	}

	public static void HideAd()
	{
		WDKernel.HideAd();
	}

	public static void HideLoading()
	{
		WDKernel.HideLoading();
	}

	public static void ShowLoading()
	{
		WDKernel.ShowLoading();
	}

	public static void ShowLink(String URL)
	{
		WDKernel.ShowLink(URL);
	}

	/**
	 * Finishing the activity leads to onDestroy, which ends the process.
	 */
	public static void quitApp()
	{
		engineActive.finish();
	}

	public static void ShareApp(String app, String subject, String content)
	{
		WDKernel.ShareApp(app, subject, content);
	}

	public static void SendGoogleAnyMsg(String result)
	{
		WDKernel.SendGoogleAnyMsg(result);
	}
	
	public static void ShareAppFixTool(String fixtool){
		WDKernel.ShareAppFixTool(fixtool);
	}
	
	public static void ShareAppFixToolUrl(String Fixtool, String sharestr){
		WDKernel.ShareAppFixToolUrl(Fixtool,sharestr);
	}

	public static String getCurrentLanguage()
	{
		return WDKernel.getCurrentLanguage();
	}

	public static void showMessageBox(String txt, final String url)
	{
		WDKernel.showMessageBox(txt, url);
	}

	public static long GetDeviceMemory()
	{
		return WDKernel.GetDeviceMemory();
	}

	public static int FullSceneAdShowTimes()
	{
		return WDKernel.FullSceneAdShowTimes();
	}

	public static void SetAlarmTime(int i, int j)
	{
		WDKernel.SetAlarmTime(i, j);
	}

	public static void ShowShareFromScore(String str)
	{
		WDKernel.ShowShareFromScore(str);
	}

	public static long GetMoreGamesVersion()
	{
		return WDKernel.GetMoreGamesVersion();
	}

	public static String getElapsedRealtime()
	{
		return WDKernel.getElapsedRealtime();
	}

	public static void ShowTips(String str)
	{
		WDKernel.ShowTips(str);
	}

	public static String getCurrentNetworkTime()
	{
		return WDKernel.getCurrentNetworkTime();
	}

	public static void ShowPayStore()
	{
		WDKernel.ShowPayStore();
	}

	public static void ShowRateDlg(String color, String halfValue,
			String submitUrl)
	{
		WDKernel.ShowRateDlg(color, halfValue, submitUrl);
	}

	/**
	 * Requires onCreate to have created the accelerometer; the flag set here is the one that
	 * onResume and onPause check.
	 */
	public static void enableAccelerometer()
	{
		enableAccelerometer = true;
		accelerometer.enable();
	}

	public static void disableAccelerometer()
	{
		enableAccelerometer = false;
		accelerometer.disable();
	}

	/**
	 * The event is dropped if the GL view has not been created yet.
	 */
	public void sendAccelerometer(EngineEvent e)
	{
		if (mGLView != null)
		{
			mGLView.sendAccelerometer(e);
		}
	}

	public static String getAppPackageName()
	{
		return packageName;
	}

	/**
	 * These hooks are empty, and IsSupportFacebook returns false, so the base activity reports no
	 * support unless a subclass overrides them.
	 */
	protected void FacebookLogin()
	{
	}

	protected void FacebookLogout()
	{
	}

	protected boolean IsSupportFacebook()
	{
		return false;
	}

	/**
	 * A subclass can override this to report another platform string; GetPublishPlatform reads it
	 * through engineActive.
	 */
	protected String GetPublishPlatformStr()
	{
		return "googleplay";
	}

	public static String GetPublishPlatform()
	{
		return engineActive.GetPublishPlatformStr();
	}

	public static boolean hasShareTool(String string)
	{

		return WDKernel.hasShareTool(string);
	}
	
	public static String GetPlayerName(){

		return WDKernel.GetPlayerName();
	}

	@Override
	@SuppressLint({"HandlerLeak", "NewApi"})
	protected void onCreate(Bundle savedInstanceState)
	{
		// Makes sure a kernel instance exists for the create call at the end of this method.
		if (mWDKernel == null)
		{
			mWDKernel = new WDKernel();
		}

		super.onCreate(savedInstanceState);
		// Set before the native calls below, so static entry points used from here on find this
		// instance.
		engineActive = this;
		enableAccelerometer = false;
		accelerometer = new EngineAccelerometer(this);
		// Native code receives the external storage root before the view exists and before
		// nativeOnCreate runs.
		nativeEnvJ2C(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
        layout = new RelativeLayout(this);
        mGLView = new EngineGLView2(this);
        // The GL view fills the layout in both directions.
        RelativeLayout.LayoutParams glParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout.addView(mGLView, glParam);
		setContentView(layout);

		// Native setup runs after the content view is set; WDKernel.create gets the layout, GL
		// view and selfAnalyKey only after that.
		nativeOnCreate();

		mWDKernel.create(this, layout, mGLView, selfAnalyKey);
	}	
	
	/**
	 * Finds the installed APK path for this package and passes it to native code. A missing
	 * package prints the stack trace and then throws a RuntimeException.
	 */
	protected void setPackageName()
	{
		String apkPath;
		packageName = getApplication().getPackageName();

		PackageManager pm = getApplication().getPackageManager();

		ApplicationInfo appInfo;
		try
		{
			appInfo = pm.getApplicationInfo(packageName, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		apkPath = appInfo.sourceDir;
		Log.w("apk path", apkPath);
		nativeSetPaths(apkPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// Back is consumed and forwarded to WDKernel. Menu is consumed with no action. Every other
		// key goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			if (mWDKernel != null)
				mWDKernel.onKeyDown(keyCode, event);
			handled = true;
		}
		else if (KeyEvent.KEYCODE_MENU == keyCode)
		{
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onDestroy()
	{

		// The kernel is torn down before the activity's own onDestroy. The process then waits 450
		// ms and exits with status 0, so static state such as engineActive and mWDKernel does not
		// carry into a later launch.
		if (mWDKernel != null)
			mWDKernel.onDestroy();
		super.onDestroy();
		try
		{
			Thread.sleep(450);
		}
		catch (InterruptedException e)
		{
		}
		System.exit(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
		// Only re-enables the sensor if the engine had turned it on, to match the disable in
		// onPause.
		if (enableAccelerometer)
		{
			accelerometer.enable();
		}
		if (mWDKernel != null)
			mWDKernel.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mGLView != null)
			mGLView.onPause();
		if (enableAccelerometer)
		{
			accelerometer.disable();
		}

		if (mWDKernel != null)
			mWDKernel.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (mWDKernel != null)
			mWDKernel.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (mWDKernel != null)
			mWDKernel.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (mWDKernel != null)
			mWDKernel.onStop();
	}

}
