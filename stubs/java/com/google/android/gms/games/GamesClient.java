// Stand-in for Google Play games services (an outside sign-in service). Sign-in succeeds for the
// account that the system property games.account names and fails when it is not set; achievements
// and best scores are kept here, per account, for as long as the process lives. The achievements
// and leaderboard screens are intents whose extras hold what is kept.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class GamesClient {
	private static final Map<String, Bundle> achievements = new HashMap<String, Bundle>();
	private static final Map<String, Long> bestScores = new HashMap<String, Long>();

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private String account;

	public GamesClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		String name = System.getProperty("games.account");
		if (name == null || name.length() == 0) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			return;
		}
		account = name;
		if (!achievements.containsKey(account))
			achievements.put(account, new Bundle());
		callbacks.onConnected(null);
	}

	public void disconnect() {
		if (account != null) {
			account = null;
			callbacks.onDisconnected();
		}
	}

	public boolean isConnected() {
		return account != null;
	}

	public Player getCurrentPlayer() {
		return new Player(account);
	}

	public void incrementAchievement(String id, int numSteps) {
		Bundle kept = achievements.get(account);
		kept.putInt(id, kept.getInt(id) + numSteps);
	}

	public void unlockAchievement(String id) {
		achievements.get(account).putString(id, "unlocked");
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = bestScores.get(account + "/" + leaderboardId);
		if (best == null || score > best)
			bestScores.put(account + "/" + leaderboardId, score);
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtras(achievements.get(account));
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		Long best = bestScores.get(account + "/" + leaderboardId);
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId)
				.putExtra("score", best == null ? 0 : best);
	}
}
