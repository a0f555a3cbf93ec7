/*
 * Tests the ad library's download, cache and display cycle against a local AdHost that serves a
 * directory tree, reached by pointing the https.proxyPort property at the server's port. Ad and
 * AdSchedule keep their state in static fields, so newProcess() resets every non-final static
 * before each test to act as a fresh app start. stopServing() closes the server and sets the port
 * to 1. launchUntilAdIsReady builds GameActivity and polls until an ad is ready, and the tests
 * then inspect the icz_ads cache under the app's files directory.
 */
package com.garvivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.engine.EngineActive;
import com.engine.GameActivity;
import com.engine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import adhost.AdHost;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final File SERVED = new File("stubs/adhost");
	/**
	 * CONFIG and ZIP are paths under a served root, each starting with the host the request names.
	 */
	private static final String CONFIG = "config.adhost.example/android/ads/cfg/en/com.engine.dat";
	private static final String ZIP = "ads.adhost.example/packages/com.example.puzzle.zip";

	private final Application app = RuntimeEnvironment.getApplication();
	private final File cache = new File(app.getFilesDir(), "icz_ads");
	private ServerSocket adHost;

	/** Each launch below is a new run of the app, which starts with the library's statics unset. */
	@Before
	public void newProcess() throws Exception {
		// Static maps are emptied in place, and other object fields are set to null. Primitives
		// are zeroed by type: false for boolean, 0 for int and 0L for any other.
		for (Class<?> c : new Class<?>[] {Ad.class, AdSchedule.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					if (f.get(null) instanceof Map)
						((Map<?, ?>) f.get(null)).clear();
					else if (!f.getType().isPrimitive())
						f.set(null, null);
					else
						f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : (Object) 0L);
				}
	}

	@After
	public void stopServing() throws Exception {
		if (adHost != null)
			adHost.close();
		System.setProperty("https.proxyPort", "1");
	}

	private void serve(File root) throws Exception {
		adHost = AdHost.start(root, 0);
		System.setProperty("https.proxyPort", String.valueOf(adHost.getLocalPort()));
	}

	private void launchUntilAdIsReady() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// Waits up to 100 × 50 ms, that is 5 s. It keeps waiting while Ad.instance is still set,
		// even after an ad is ready.
		for (int i = 0; i < 100 && (!Ad.IsAdReady() || Ad.instance != null); i++)
			Thread.sleep(50);
		assertTrue("no ad became ready", Ad.IsAdReady());
	}

	/** The cache as a run that downloaded version 1 of the served ad leaves it. */
	private void cacheVersion1() throws Exception {
		// The cache layout: the config copied as "remote", then a folder named after the packet
		// holding ad.zip and a "version" file containing 1.
		File packet = new File(cache, "com.example.puzzle");
		packet.mkdirs();
		Files.copy(new File(SERVED, CONFIG).toPath(), new File(cache, "remote").toPath());
		Files.copy(new File(SERVED, ZIP).toPath(), new File(packet, "ad.zip").toPath());
		Files.write(new File(packet, "version").toPath(), "1".getBytes());
	}

	@Test
	public void aServedAdBecomesReadyShowsFullScreenUntilTheGameHidesItAndJoinsTheQuitDialog() throws Exception {
		serve(SERVED);
		launchUntilAdIsReady();
		assertEquals(20261201, EngineActive.GetMoreGamesVersion());

		EngineActive.ShowFullSceneAd();
		// Showing the ad opens its dialog, sets adShowing and raises the show count to 1.
		assertTrue(Ad.adDialog.isShowing());
		assertTrue(Ad.adShowing);
		assertEquals(1, EngineActive.FullSceneAdShowTimes());

		EngineActive.HideFullSceneAd();
		// The hide is posted, so the looper is idled before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Ad.adDialog.isShowing());
		assertFalse(Ad.adShowing);

		EngineActive.ShowQuitAd();
		assertTrue(Ad.quitDialogOpen);
	}

	@Test
	public void anAdIsDownloadedAgainOnlyWhenItsVersionChanges() throws Exception {
		cacheVersion1();
		byte[] cached = Files.readAllBytes(new File(cache, "com.example.puzzle/ad.zip").toPath());
		Path served = Files.createTempDirectory("adhost");
		served.resolve(CONFIG).getParent().toFile().mkdirs();
		served.resolve(ZIP).getParent().toFile().mkdirs();
		// The served zip has the same ad.jpg entry but is written anew with a comment, so its
		// bytes differ from the cached ones. Any download would therefore change the cached file.
		ZipFile zip = new ZipFile(new File(SERVED, ZIP));
		ZipOutputStream newer = new ZipOutputStream(new FileOutputStream(served.resolve(ZIP).toFile()));
		newer.setComment("another build");
		newer.putNextEntry(new ZipEntry("ad.jpg"));
		newer.write(zip.getInputStream(zip.getEntry("ad.jpg")).readAllBytes());
		newer.close();
		String config = new String(Files.readAllBytes(new File(SERVED, CONFIG).toPath()));
		// The config is served unchanged, still at version 1.
		Files.write(served.resolve(CONFIG), config.getBytes());
		serve(served.toFile());

		launchUntilAdIsReady();
		// The version did not change, so the cached zip is left byte for byte as it was.
		assertArrayEquals(cached, Files.readAllBytes(new File(cache, "com.example.puzzle/ad.zip").toPath()));

		// Resets the statics so the second launch runs as a new app start.
		newProcess();
		// Raising [ad1_version] from 1 to 2 is the only change. It causes the download and the "2"
		// written to the version file.
		Files.write(served.resolve(CONFIG), config.replace("[ad1_version]1", "[ad1_version]2").getBytes());
		launchUntilAdIsReady();
		assertArrayEquals(Files.readAllBytes(served.resolve(ZIP)),
				Files.readAllBytes(new File(cache, "com.example.puzzle/ad.zip").toPath()));
		assertEquals("2", new String(Files.readAllBytes(new File(cache, "com.example.puzzle/version").toPath())));
	}

	@Test
	public void aConfigOfManyAdsAndNoIntervalStillReadiesTheOneThatDownloads() throws Exception {
		Path served = Files.createTempDirectory("adhost");
		served.resolve(ZIP).getParent().toFile().mkdirs();
		Files.copy(new File(SERVED, ZIP).toPath(), served.resolve(ZIP));
		String config = "";
		// Writes packet, url, res and version keys for ads 1 to 21, with no interval key. Only ad
		// 21's res points at the served zip. Every other res names a file the server does not
		// have.
		for (int i = 1; i <= 21; i++)
			config += "[ad" + i + "_packet]com.example.game" + i + "\n[ad" + i + "_url]market://details?id=com.example.game" + i
					+ "\n[ad" + i + "_res]https://" + (i == 21 ? ZIP : "ads.adhost.example/none.zip") + "\n[ad" + i + "_version]1\n";
		served.resolve(CONFIG).getParent().toFile().mkdirs();
		Files.write(served.resolve(CONFIG), config.getBytes());
		serve(served.toFile());
		launchUntilAdIsReady();
		// Ad 21, the one whose download succeeds, ends up cached under its packet name.
		assertTrue(new File(cache, "com.example.game21/ad.zip").exists());
	}

	@Test
	public void withTheServerOutOfReachTheCachedAdsStayInUse() throws Exception {
		// No server is started here, so downloads fail and the ad cached by cacheVersion1 must
		// become ready. Both the zip and the "remote" config stay in place.
		cacheVersion1();
		launchUntilAdIsReady();
		assertTrue(new File(cache, "com.example.puzzle/ad.zip").exists());
		assertTrue(new File(cache, "remote").exists());
	}

	@Test
	public void aNotificationOpensItsUri() {
		Ad.ShowNotification(app, "market://details?id=com.example.puzzle");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification uses the library's icz_notification layout, and its content intent
		// carries the given URI as its data.
		assertEquals(R.layout.icz_notification, n.contentView.getLayoutId());
		assertEquals(Uri.parse("market://details?id=com.example.puzzle"),
				shadowOf(n.contentIntent).getSavedIntent().getData());
	}
}
