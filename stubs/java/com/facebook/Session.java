// Stand-in for the Facebook SDK (an outside sign-in service). A session opens when the system
// property facebook.graph names a readable JSON file of Graph answers, and fails to open when it
// does not; each Graph request is then answered by the file's entry under the request's path (for
// example "me", "me/friends", "<app id>/scores", "me/scores", "me/feed", "apprequests"), or fails
// when the file has none. Publish permission is granted on request. State changes reach the callbacks
// on the main thread, as they do with the SDK.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	private static Session activeSession;
	// the UiLifecycleHelpers' callbacks, told of each change of the active session
	static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

	private final List<String> permissions = new ArrayList<String>();
	private final StatusCallback callback;
	private SessionState state = SessionState.CREATED;
	JSONObject graph;

	private Session(List<String> readPermissions, StatusCallback callback) {
		permissions.addAll(readPermissions);
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		activeSession = new Session(permissions, callback);
		String path = System.getProperty("facebook.graph");
		try {
			if (path != null) {
				activeSession.graph = new JSONObject(new String(Files.readAllBytes(Paths.get(path))));
				activeSession.change(SessionState.OPENED, null);
				return activeSession;
			}
		} catch (IOException | JSONException e) {
			path = path + ": " + e.getMessage();
		}
		activeSession.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException("login failed: " + path));
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		graph = null;
		change(SessionState.CLOSED, null);
	}

	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback != null)
				callback.call(this, newState, exception);
			for (StatusCallback c : new ArrayList<StatusCallback>(helperCallbacks))
				c.call(this, newState, exception);
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}
}
