// Stand-in for the Facebook SDK (an outside sign-in service): the requests dialog is a Graph request
// to "apprequests" (see Session); its answer's "to" list is whom the request went to.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONArray;

public class WebDialog {
	private final Request request;

	private WebDialog(Session session, Bundle parameters, final OnCompleteListener listener) {
		request = new Request(session, "apprequests", parameters, HttpMethod.POST, response -> {
			if (response.getError() != null) {
				// Any Graph error, including a missing "apprequests" entry, reaches the listener
				// as a cancellation, whereas the SDK reports a cancellation only when the user
				// closes the dialog.
				listener.onComplete(null, new FacebookOperationCanceledException(response.getError().getErrorMessage()));
				return;
			}
			Bundle values = new Bundle();
			JSONArray to = response.getGraphObject().getInnerJSONObject().optJSONArray("to");
			for (int i = 0; to != null && i < to.length(); i++)
				values.putString("to[" + i + "]", to.optString(i));
			listener.onComplete(values, null);
		});
	}

	public void show() {
		request.executeAsync();
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
