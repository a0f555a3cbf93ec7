/*
 * Checks what launching GameActivity sets up: its layout is the content view's first child and
 * holds an EngineGLView2, WDKernel points at the activity with an AdmobBanner banner, and the
 * engine receives nativeOnCreate() and nativeSetPaths(.
 */
package com.engine;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void startPutsTheGameViewOnScreenAndCreatesTheKernel() throws Exception {
		// Cleared before building, so the log holds only this launch's calls.
		EngineLog.clear();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(game.layout, content.getChildAt(0));
		boolean glView = false;
		for (int i = 0; i < game.layout.getChildCount(); i++)
			glView |= game.layout.getChildAt(i) instanceof EngineGLView2;
		assertTrue(glView);
		assertSame(game, WDKernel.activity);
		assertTrue(WDKernel.adMgr.banner instanceof AdmobBanner);
		// The returned log also serves as the failure message if nativeSetPaths( is missing.
		String engine = EngineLog.await("nativeOnCreate()");
		assertTrue(engine, engine.contains("nativeSetPaths("));
	}
}
