// Stand-in for the Google Mobile Ads SDK (an ad network): a rewarded video that loads when its unit
// id is valid and, when shown, plays to its end at once: the reward, then the close.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private volatile boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
		listener = l;
	}

	public void loadAd(String unitId, AdRequest request) {
		final boolean valid = AdRequest.isValidUnitId(unitId);
		handler.post(new Runnable() {
			public void run() {
				loaded = valid;
				if (valid)
					listener.onRewardedVideoAdLoaded();
				else
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		Log.i("Ads", "rewarded video played");
		handler.post(new Runnable() {
			public void run() {
				listener.onRewarded(new RewardItem());
				listener.onRewardedVideoAdClosed();
			}
		});
	}
}
