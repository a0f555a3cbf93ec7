// Stand-in for the Google Mobile Ads SDK (an ad network): no ads are fetched or shown.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** A unit id has the form ca-app-pub-<publisher>/<slot>; any other is an invalid request. */
	public static boolean isValidUnitId(String unitId) {
		return unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+");
	}
}
