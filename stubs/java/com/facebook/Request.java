// Stand-in for the Facebook SDK (an outside sign-in service): a request is logged and answered from
// the session's Graph file (see Session), on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters;
		this.method = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted(
				response.getGraphObject() == null ? null : new GraphUser(response.getGraphObject().getInnerJSONObject()),
				response));
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, response -> {
			List<GraphUser> users = null;
			if (response.getGraphObject() != null) {
				users = new ArrayList<GraphUser>();
				JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++)
					users.add(new GraphUser(data.optJSONObject(i)));
			}
			callback.onCompleted(users, response);
		});
	}

	/**
	 * The place and tags arguments are ignored here, so only the message reaches the Graph answer,
	 * whereas the SDK also sends the place id and the tagged users' ids as request parameters.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, GraphObject place,
			List<GraphUser> tags, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		return new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::complete);
	}

	void complete() {
		Log.i("Facebook", method + " " + graphPath + (parameters == null ? "" : " " + parameters));
		JSONObject answer = session == null || session.graph == null ? null : session.graph.optJSONObject(graphPath);
		if (callback != null)
			callback.onCompleted(answer == null ? new Response(null, new FacebookRequestError("no answer for " + graphPath))
					: new Response(new GraphObject(answer), null));
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
