/*
 * Support code for the house ads. setup fixes the cache directory under the app's files dir, and
 * the config, downloads and version files are kept under that path. Downloads go to a .part file
 * and are renamed into place only when complete, so readers never see a half-written file. Store
 * links prefer the Google Play app and fall back to the web page.
 */
package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files, downloads and store links for the house ads.
 */
public class AdUtils {

	private static final String GOOGLE_PLAY = "com.android.vending";

	/**
	 * Null until setup runs; a path built from it before then begins with "null".
	 */
	private static String cachePath = null;

	public static void setup(Context c) {
		cachePath = c.getFilesDir().getPath() + "/icz_ads/";
		ensureDirectory(cachePath);
	}

	public static String getCachePath() {
		return cachePath;
	}

	static void ensureDirectory(String path) {
		// mkdirs gives false when the directory already exists, and that result is ignored either
		// way.
		new File(path).mkdirs();
	}

	// ============================================
	// Saves url to path; a failed download leaves path as it was
	// ============================================
	static boolean downloadFile(String url, String path) {
		if (url == null || url.length() == 0)
			return false;
		File part = new File(path + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any final status other than 200 fails without touching path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The rename is what makes the finished file appear at path, and its result is the
			// method's result.
			return part.renameTo(new File(path));
		} catch (IOException e) {
			part.delete();
			return false;
		}
	}

	static void deleteRecursively(String path) {
		File file = new File(path);
		// listFiles is null for a plain file or a missing path, so those go straight to delete;
		// directories are emptied first because delete fails on a non-empty one.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child.getPath());
			}
		}
		file.delete();
	}

	static BitmapDrawable getZipEntryDrawable(String zipPath, String entry) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			ZipEntry e = zip.getEntry(entry);
			BitmapDrawable drawable = null;
			if (e != null) {
				InputStream in = zip.getInputStream(e);
				drawable = new BitmapDrawable(Ad.context.getResources(), BitmapFactory.decodeStream(in));
				in.close();
			}
			zip.close();
			// Null for a missing entry, an unreadable zip, or bytes that do not decode to a
			// bitmap.
			return drawable == null || drawable.getBitmap() == null ? null : drawable;
		} catch (IOException e) {
			return null;
		}
	}

	// ============================================
	// The ad backend's address for this app
	// ============================================
	static String buildAdUrl(Context c) {
		return "https://backend.adhost.example/android/ads/config.php?package=" + Uri.encode(Ad.appPackage);
	}

	// ============================================
	// Opens url in Google Play where it is installed (true), else the app's web page (false)
	// ============================================
	static boolean openAppStore(Context c, String url, String packageName) {
		// getPackageInfo throws when Google Play is absent, which switches to the web page for
		// packageName; NEW_TASK lets a context that is not an activity start either one.
		try {
			c.getPackageManager().getPackageInfo(GOOGLE_PLAY, 0);
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(GOOGLE_PLAY)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return false;
		}
	}
}
