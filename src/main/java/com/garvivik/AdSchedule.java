package com.garvivik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the ads were first set up, the interval between ads and the ad config's version time, kept
 * in the app's preferences.
 */
public class AdSchedule {

	static long timestamp = 0;
	static long interval = 0;
	static long versionTime = 0;

	private static SharedPreferences preferences(Context c) {
		return c.getSharedPreferences("icz_ad_schedule", Context.MODE_PRIVATE);
	}

	static void load(Context c) {
		SharedPreferences p = preferences(c);
		timestamp = p.getLong("timestamp", 0);
		interval = p.getLong("interval", 0);
		versionTime = p.getLong("versionTime", 0);
	}

	static void save(Context c, boolean resetTimestamp) {
		if (resetTimestamp) {
			timestamp = System.currentTimeMillis();
		}
		preferences(c).edit().putLong("timestamp", timestamp).putLong("interval", interval)
				.putLong("versionTime", versionTime).apply();
	}
}
