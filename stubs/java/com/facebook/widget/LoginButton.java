// Stand-in for the Facebook SDK (an outside sign-in service): a click opens a session (see Session),
// or closes the one that is open.
package com.facebook.widget;

import android.content.Context;
import android.util.Log;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
	private String applicationId;
	private List<String> readPermissions;

	public LoginButton(Context context) {
		super(context);
		setText("Log in with Facebook");
		setOnClickListener(v -> {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				session.closeAndClearTokenInformation();
			} else {
				Log.i("Facebook", "login to app " + applicationId);
				Session.openActiveSession(null, true, readPermissions, null);
			}
		});
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
