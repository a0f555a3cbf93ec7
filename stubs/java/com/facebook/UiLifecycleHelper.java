// Stand-in for the Facebook SDK (an outside sign-in service): hands the active session's changes to
// its callback, and a share dialog's result to the dialog callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.helperCallbacks.add(callback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.helperCallbacks.remove(callback);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		if (pendingCall != null && pendingCall.getRequestCode() == requestCode) {
			if (resultCode == Activity.RESULT_OK)
				dialogCallback.onComplete(pendingCall, data == null ? new Bundle() : data.getExtras());
			else
				dialogCallback.onError(pendingCall, new FacebookOperationCanceledException("share cancelled"), null);
			pendingCall = null;
		}
	}
}
