// Stand-in for the Google Mobile Ads SDK (an ad network): a banner that "loads" when its unit id is
// valid, shows a plain label and logs its requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize adSize;
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 90, 160));
		setTextColor(Color.WHITE);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String unitId) {
		adUnitId = unitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	// A destroyed banner tells its listener nothing more
	public void destroy() {
		listener = null;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner request for " + adUnitId);
		final boolean valid = AdRequest.isValidUnitId(adUnitId);
		if (valid) {
			setText("Banner ad " + adSize.width + "x" + adSize.height);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (valid)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}
}
