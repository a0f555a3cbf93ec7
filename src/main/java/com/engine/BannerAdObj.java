/*
 * The banner slot AdMgr drives: LoadAd places it, Show and TopAd move it, and lifecycle calls pass
 * straight through.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A banner ad slot that AdMgr owns.
 */
public interface BannerAdObj {
	void TopAd(boolean top);

	void Show(boolean IsShow);

	void LoadAd(Activity a, RelativeLayout lyout, View glview);

	void OnStart();

	void OnPause();

	void OnResume();

	void OnStop();

	void OnDestroy();

	int GetRandSeed();
}
