package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvivik.AdConfig;
import com.garvivik.AdUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Owns the game's banner. The banner that loaded is the one that Show and Top act on; one that failed
 * is loaded again later.
 */
public class AdMgr {

	// how long a failed banner waits before it is loaded again
	static final long RELOAD_DELAY_MS = 30000;

	private final Activity activity;
	private final RelativeLayout layout;
	private final View glView;
	private final Handler handler = new Handler();
	BannerAdObj banner = null;
	private boolean loaded = false;
	private boolean show = false;
	private boolean top = true;

	public AdMgr(Activity a, RelativeLayout l, View gl) {
		activity = a;
		layout = l;
		glView = gl;
		banner = new AdmobBanner(a.getString(R.string.admob_banner_id), this, a);
		banner.LoadAd(activity, layout, glView);
	}

	// ============================================
	// The value of a [key] line of the ad config that com.garvivik cached, null when it has none
	// ============================================
	public String GetCfgString(String key, Activity a) {
		AdUtils.setup(a);
		try {
			return AdConfig.extractValue(new String(Files.readAllBytes(Paths.get(AdUtils.getCachePath() + "remote"))), key);
		} catch (IOException e) {
			return null;
		}
	}

	public void SendAnalytics(String text) {
		WDKernel.SendGoogleAnyMsg(text);
	}

	public void onBannerAdFinish(final BannerAdObj ad, boolean isLoaded, int seed) {
		loaded = isLoaded;
		if (isLoaded) {
			Top(top);
			Show(show);
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					ad.LoadAd(activity, layout, glView);
				}
			}, RELOAD_DELAY_MS);
		}
	}

	void Show(boolean isShow) {
		show = isShow;
		if (loaded)
			banner.Show(isShow);
	}

	void Top(boolean isTop) {
		top = isTop;
		if (loaded)
			banner.TopAd(isTop);
	}

	void OnStart() {
		banner.OnStart();
	}

	void OnResume() {
		banner.OnResume();
	}

	void OnPause() {
		banner.OnPause();
	}

	void OnStop() {
		banner.OnStop();
	}

	void OnDestroy() {
		banner.OnDestroy();
	}
}
