// Stand-in for the Google Mobile Ads SDK (an ad network): the reward for a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
