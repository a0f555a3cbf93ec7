// Stand-in for QQ's SDK (an outside sign-in service). Login and share succeed for the account that
// the system property qq.account names and fail when it is not set; a share is logged.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	private static boolean signedIn(IUiListener listener) {
		String account = System.getProperty("qq.account");
		if (account == null || account.length() == 0) {
			listener.onError(new UiError(-1, "no QQ account"));
			return false;
		}
		return true;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (signedIn(listener))
			listener.onComplete(System.getProperty("qq.account"));
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (signedIn(listener)) {
			Log.i("QQ", appId + " share: " + params.getString("title") + " " + params.getString("targetUrl"));
			listener.onComplete(params);
		}
	}
}
