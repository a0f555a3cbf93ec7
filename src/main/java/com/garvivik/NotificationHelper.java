/*
 * Posts a notification drawn from the app's icz_notification layout, showing the app's icon, the
 * app's name and the uri, and opens the uri when tapped. The layout and its view ids are looked up
 * by name at run time.
 */
package com.garvivik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * A notification on res/layout/icz_notification.xml that opens a uri.
 */
public class NotificationHelper {

	private static final String CHANNEL = "icz_ads";

	static void show(Context c, String uri) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));

		int icon = c.getApplicationInfo().icon;
		// Ids come from getIdentifier, which gives 0 for a name the app lacks.
		RemoteViews views = new RemoteViews(c.getPackageName(), ResUtils.getLayoutId(c, "icz_notification"));
		views.setImageViewResource(id(c, "icz_icon"), icon);
		views.setTextViewText(id(c, "icz_title"), c.getApplicationInfo().loadLabel(c.getPackageManager()));
		views.setTextViewText(id(c, "icz_text"), uri);

		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(c, CHANNEL).setSmallIcon(icon)
				.setCustomContentView(views).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(c, uri.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		// uri.hashCode serves as both notification id and request code, so the same uri replaces
		// its earlier notification while different uris stack.
		nm.notify(uri.hashCode(), notification);
	}

	private static int id(Context c, String name) {
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}
}
