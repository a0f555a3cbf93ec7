/*
 * Robolectric tests that start GameActivity with a config file planted in the house-ad cache, then
 * check the banner, the rewarded video and the more-games screen through EngineActive's static
 * calls. Each test writes the config before the activity is built, so it is in place when the game
 * starts, then idles the main looper so that work posted during start has run.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsInGameTest {
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** Starts the game with an ad config that com.garvivik cached on an earlier run. */
	private GameActivity startWithCachedConfig(String config) throws Exception {
		File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icz_ads");
		cache.mkdirs();
		// The remote file under icz_ads is where AdMgr.GetCfgString reads the config from.
		Files.write(new File(cache, "remote").toPath(), config.getBytes());
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Runs what the start posted to the main thread before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	private static List<AdView> banners(GameActivity game) {
		List<AdView> views = new ArrayList<AdView>();
		// Only AdView children count, so a banner taken out of the layout drops out of the list.
		for (int i = 0; i < game.layout.getChildCount(); i++)
			if (game.layout.getChildAt(i) instanceof AdView)
				views.add((AdView) game.layout.getChildAt(i));
		return views;
	}

	@Test
	public void theBannerTakesTheConfigsSeedAndUnitAndFollowsTheStaticCalls() throws Exception {
		GameActivity game = startWithCachedConfig("[interval]60\n[admob_banner]42@ca-app-pub-0000000000000000/4242\n");
		// The entry "42@..." must give seed 42 here and the part after the @ as the unit id below.
		assertEquals(42, WDKernel.adMgr.banner.GetRandSeed());
		AdView banner = banners(game).get(0);
		assertEquals("ca-app-pub-0000000000000000/4242", banner.getAdUnitId());
		// A loaded banner stays hidden until ShowAd.
		assertEquals(View.GONE, banner.getVisibility());

		// The test runs on the main thread, so runOnUiThread applies each call at once and the
		// next assertion sees it.
		EngineActive.ShowAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		EngineActive.BottomAd();
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		EngineActive.TopAd();
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		EngineActive.HideAd();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void aBannerThatFailedLeavesTheLayoutAndIsLoadedAgainLater() throws Exception {
		GameActivity game = startWithCachedConfig("[admob_banner]42@no-such-unit\n");
		assertEquals(0, banners(game).size());
		EngineActive.ShowAd();

		// Waiting exactly the reload delay lets the retry posted by onBannerAdFinish run: the log
		// then holds two failures for the unit, and the layout still has no banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdMgr.RELOAD_DELAY_MS));
		assertEquals(2, ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.endsWith("no-such-unit")).count());
		assertEquals(0, banners(game).size());
	}

	@Test
	public void aWatchedVideoAdTellsTheEngineItFinished() throws Exception {
		startWithCachedConfig("");
		EngineLog.clear();
		// The video must be ready right after start, and once shown it stays not ready until the
		// close requests another.
		assertTrue(EngineActive.IsVideoADReady());
		EngineActive.ShowVideoAD();
		assertFalse(EngineActive.IsVideoADReady());
		shadowOf(Looper.getMainLooper()).idle();
		// The close must report true, which needs the reward to have come first, and the reload
		// then makes the video ready again.
		EngineLog.await("nativeOnVideoAdCompleted(true)");
		assertTrue(EngineActive.IsVideoADReady());
	}

	@Test
	public void moreGamesOpensAndSendsStoreAndWebLinksOutOfItsPage() throws Exception {
		startWithCachedConfig("");
		EngineActive.ShowMoreGames();
		Intent intent = app.getNextStartedActivity();
		assertEquals(EngineMoreGames.class.getName(), intent.getComponent().getClassName());

		EngineMoreGames moreGames = Robolectric.buildActivity(EngineMoreGames.class, intent).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) moreGames.findViewById(android.R.id.content)).getChildAt(0);
		// The page's second child is the web view that loads the more-games page.
		WebView web = (WebView) page.getChildAt(1);
		assertEquals("http", Uri.parse(shadowOf(web).getLastLoadedUrl()).getScheme());
		// The page takes over market links and starts an activity carrying that uri.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.puzzle"));
		assertEquals(Uri.parse("market://details?id=com.example.puzzle"), app.getNextStartedActivity().getData());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.publisher.example/puzzle.html"));
		Intent out = null;
		// The web link starts later rather than at once, so the test polls up to 100 times at 20
		// ms, about two seconds.
		for (int i = 0; i < 100 && out == null; i++) {
			Thread.sleep(20);
			out = app.getNextStartedActivity();
		}
		assertEquals(Uri.parse("http://m.publisher.example/puzzle.html"), out.getData());
	}
}
