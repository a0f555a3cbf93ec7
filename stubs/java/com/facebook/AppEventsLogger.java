// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("Facebook", "activateApp " + context.getPackageName());
	}
}
