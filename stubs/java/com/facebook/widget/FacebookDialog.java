// Stand-in for the Facebook SDK (an outside sign-in service): the share dialog is there when the
// Facebook app is installed; presenting it hands the link to that app for a result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	private static final String FACEBOOK_APP = "com.facebook.katana";
	private static final int SHARE_REQUEST = 0xface;

	private final Activity activity;
	private final Bundle content;

	private FacebookDialog(Activity activity, Bundle content) {
		this.activity = activity;
		this.content = content;
	}

	/**
	 * The features argument is ignored and only the app's presence is checked, whereas the SDK
	 * also checks that the installed app's protocol version supports the requested features.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		activity.startActivityForResult(new Intent("com.facebook.platform.SHARE").setPackage(FACEBOOK_APP)
				.putExtras(content), SHARE_REQUEST);
		return new PendingCall(SHARE_REQUEST);
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle content = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			content.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			content.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			content.putString("link", link);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, content);
		}
	}
}
