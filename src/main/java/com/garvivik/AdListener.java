package com.garvivik;

/**
 * Hears what the house ads do: an ad made ready (or not), shown, dismissed.
 */
public interface AdListener {
	void OnAdLoaded(boolean success, String message);

	void OnAdShowed();

	void OnAdDismissed();
}
