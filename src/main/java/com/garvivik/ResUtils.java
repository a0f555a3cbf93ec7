package com.garvivik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The resources that the library finds by name in the app that holds it.
 */
public class ResUtils {

	// the screen name under which the traffic tracker counts each start
	static String trafficScreenName = "icz ad sdk";

	static int getLayoutId(Context c, String name) {
		return c.getResources().getIdentifier(name, "layout", c.getPackageName());
	}

	static BitmapDrawable loadAssetDrawable(Context c, String path) {
		try {
			InputStream in = c.getAssets().open(path);
			BitmapDrawable drawable = new BitmapDrawable(c.getResources(), BitmapFactory.decodeStream(in));
			in.close();
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
