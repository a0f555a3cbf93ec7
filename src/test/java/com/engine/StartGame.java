package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvivik.Ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;

import adhost.AdHost;

/**
 * The start command (mvn -B -ntp test -Dtest=StartGame): runs the launcher activity under
 * Robolectric with the stand-ins, the ad servers' one serving stubs/adhost, lets it come up and
 * prints what the screen holds and what the engine's stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ServerSocket adHost = AdHost.start(new File("stubs/adhost"), 0);
		System.setProperty("https.proxyPort", String.valueOf(adHost.getLocalPort()));
		EngineLog.clear();

		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int i = 0; i < 50 && !Ad.IsAdReady(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("\n== The screen");
		print(game.getWindow().getDecorView(), "");
		System.out.println("house ad ready: " + Ad.IsAdReady());
		System.out.println("\n== What the engine received");
		System.out.print(EngineLog.await("nativeOnResume()"));
		adHost.close();
	}

	private static void print(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text + shown);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
