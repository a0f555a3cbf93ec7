package com.engine;

import android.os.Bundle;

/**
 * The launcher activity: loads the engine and gives the layers below it their settings.
 */
public class GameActivity extends FacebookActivity {

	static {
		System.loadLibrary("engine");
	}

	@Override
	protected void onCreate(Bundle icicle) {
		mFBAppID = getString(R.string.fb_app_id);
		mFBAppName = getString(R.string.fb_app_name);
		mFBAppDes = getString(R.string.fb_app_des);
		mFBAppLink = getString(R.string.fb_app_link);
		mFBInviteMessage = getString(R.string.fb_invite_message);
		selfAnalyKey = getString(R.string.self_analy_key);
		setPackageName();
		super.onCreate(icicle);
	}
}
