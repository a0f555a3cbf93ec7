package com.garvivik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * One ad of the ad config: the lines [adN_packet], [adN_url], [adN_res], [adN_version] and
 * [adN_full] of ad N.
 */
public class AdConfig {

	int adId;
	String packet;
	String resUrl;
	String appUrl;
	String version;
	boolean fullAd;

	AdConfig(String config, int adId) {
		this.adId = adId;
		packet = extractValue(config, "[ad" + adId + "_packet]");
		appUrl = extractValue(config, "[ad" + adId + "_url]");
		resUrl = extractValue(config, "[ad" + adId + "_res]");
		version = extractValue(config, "[ad" + adId + "_version]");
		fullAd = "1".equals(extractValue(config, "[ad" + adId + "_full]"));
	}

	// ============================================
	// The rest of the line that starts with key, or null when no line does
	// ============================================
	public static String extractValue(String config, String key) {
		for (String line : config.split("\n")) {
			line = line.trim();
			if (line.startsWith(key)) {
				return line.substring(key.length()).trim();
			}
		}
		return null;
	}

	static boolean hasAdUrl(String config, int adId) {
		String url = extractValue(config, "[ad" + adId + "_url]");
		return url != null && url.length() > 0;
	}

	// ============================================
	// The version of the downloaded package is kept beside it
	// ============================================
	private File versionFile() {
		return new File(AdUtils.getCachePath() + packet + "/version");
	}

	void saveVersion() {
		try {
			FileOutputStream fos = new FileOutputStream(versionFile());
			fos.write(version.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	boolean loadVersion() {
		try {
			version = new String(Files.readAllBytes(versionFile().toPath()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
