/*
 * Wraps one AdMob banner AdView placed in a RelativeLayout. The constructor may replace the unit
 * id and seed from config. LoadAd creates and adds the view once, then requests an ad, and the
 * listener reports success or failure to AdMgr together with the seed. Show and TopAd do nothing
 * until LoadAd has created the view, and a failed load discards the view so the next LoadAd builds
 * a new one.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner implements BannerAdObj {

	protected AdView view;
	AdMgr admgr = null;
	Activity context = null;
	String mKey;
	RelativeLayout layout = null;
	/**
	 * context and layout stay null here and only LoadAd sets them, so the failure listener's
	 * layout.removeView depends on LoadAd having run first.
	 */
	public AdmobBanner(String k, AdMgr admanager,Activity acty) {
		admgr = admanager;
		context = null;
		layout = null;
		mGLView = null;
		showBarAd = false;
		showTimes = 0;
		randomSeed = 50;
		
		// config format: "<seed>@<unit id>"
		String bk = admgr.GetCfgString("[admob_banner]", acty);
		if (bk != null && bk.length() > 0) {
			String[] tmp = bk.split("@");
			// A value without '@' keeps the default seed 50 and the passed key. "30@ab" gives seed
			// 30 and unit id "ab", while "30@a" sets the seed but keeps the passed key. A
			// non-numeric seed makes parseInt throw NumberFormatException.
			if (tmp.length >= 2) {
				randomSeed = Integer.parseInt(tmp[0]);
				if (tmp[1].length() > 1) {
					k = tmp[1];
				}
			}
		}

		mKey = k;
	}

	@Override
	public void TopAd(boolean top) {
		if(view != null){
			RelativeLayout.LayoutParams layout_desc = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			layout_desc.addRule(top?RelativeLayout.ALIGN_PARENT_TOP:RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout_desc.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			view.setLayoutParams(layout_desc);
			view.requestLayout();
		}
	}
	
	@Override
	public void Show(boolean IsShow) {
		if (IsShow) {
			// Hiding first brings the GL view to the front, and the bringToFront below then puts
			// the banner back above it.
			Show(false);
			if (view != null) {
				showBarAd = true;
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				view.setClickable(true);
				view.bringToFront();
				// Analytics is sent only on the first show, and later shows only raise the count.
				if (showTimes == 0) {
					admgr.SendAnalytics("Admob Banner:" + mKey);
				}
				showTimes++;
			}
		} else {
			if (view != null) {
				view.setVisibility(View.GONE);
				view.setEnabled(false);
				view.setClickable(false);
			}
			if (mGLView != null) {
				mGLView.bringToFront();
			}
		}

	}

	@Override
	public void LoadAd(final Activity a, RelativeLayout lyout, View glview) {

		context = a;
		layout = lyout;
		mGLView = glview;

		// An existing view is reused, so repeated calls only request a new ad.
		if (view == null) {
			view = new AdView(context);
			view.setAdSize(AdSize.BANNER);
			view.setAdUnitId(mKey);
			view.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					admgr.onBannerAdFinish(AdmobBanner.this, true, randomSeed);

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

					// The failed view leaves the layout and is destroyed, and clearing view makes
					// the next LoadAd build and add a new AdView.
					layout.removeView(view);
					view.destroy();
					view = null;
					admgr.onBannerAdFinish(AdmobBanner.this, false, randomSeed);

				}

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdClosed() {

				}

				@Override
				public void onAdLeftApplication() {

				}
			});

			RelativeLayout.LayoutParams layout_desc = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			// New banners start at top centre, and TopAd can move them.
			layout_desc.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout_desc.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			layout.addView(view, layout_desc);
		}

		if (view != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			view.loadAd(adRequest);
			// After the request the banner stays hidden until Show(true).
			Show(false);
		}
	}

	@Override
	public void OnStart() {

	}

	@Override
	public void OnPause() {

	}

	@Override
	public void OnResume() {

	}

	@Override
	public void OnStop() {

	}

	@Override
	public void OnDestroy() {

	}

	@Override
	public int GetRandSeed() {

		return randomSeed;
	}

	View mGLView;
	boolean showBarAd;
	int showTimes;
	int randomSeed;

}
