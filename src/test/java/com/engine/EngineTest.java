/*
 * Drives a GameActivity built by Robolectric and checks, through the text EngineLog collects,
 * which engine calls each Android event produces. start() clears the log, builds and resumes the
 * activity, waits for nativeOnResume() and clears again, so each test's log holds only what the
 * test itself caused. Sensor events go through the shadow SensorManager after the display rotation
 * is set. The renderer is reached by reflection. Dialogs are driven by their buttons, followed by
 * idling the main looper so that posted work runs before the asserts.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * The same shadow sensor is added in start() and named in every event tilt() builds, so the
	 * events reach whatever listener the activity registered for it.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private SensorManager sensors;
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@Before
	public void start() throws Exception {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the activity is built, so it is already present when the
		// activity starts.
		shadowOf(sensors).addSensor(accelerometer);
		// Drops anything an earlier test wrote, so the await() below can match only this
		// activity's resume.
		EngineLog.clear();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		// Setup ends with a resume, and the engine may receive it on another thread. Waiting for
		// it before the second clear keeps every startup call out of the tests' logs.
		EngineLog.await("nativeOnResume()");
		EngineLog.clear();
	}

	/**
	 * The rotation is set before the event is sent, so the listener reads the rotation meant for
	 * this event. x and y vary and z is always 3.
	 */
	private void tilt(int rotation, float x, float y) {
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(rotation);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 3}).build());
	}

	@Test
	public void accelerometerReachesTheEngineRemappedToTheRotationOnlyWhileEnabled() throws Exception {
		// Sent while the accelerometer is still off, so this 9,9 event must not appear in the log.
		tilt(Surface.ROTATION_0, 9, 9);
		EngineActive.enableAccelerometer();
		tilt(Surface.ROTATION_0, 1, 2);
		// The expected log gives the remapping of raw (1, 2): (1, 2) at 0°, (-2, 1) at 90°, (-1,
		// -2) at 180° and (2, -1) at 270°. z stays 3 and the first argument is 2 in every event.
		tilt(Surface.ROTATION_90, 1, 2);
		tilt(Surface.ROTATION_180, 1, 2);
		tilt(Surface.ROTATION_270, 1, 2);
		EngineActive.disableAccelerometer();
		// Sent after disabling, so this 8,8 event must be dropped.
		tilt(Surface.ROTATION_0, 8, 8);
		// The pause gives a last call to await, so every earlier engine call has been written
		// before the whole log is compared.
		controller.pause();

		String log = EngineLog.await("nativeOnPause()");
		assertEquals("nativeSendEvent(2, 1, 2, 3)\nnativeSendEvent(2, -2, 1, 3)\nnativeSendEvent(2, -1, -2, 3)\n"
				+ "nativeSendEvent(2, 2, -1, 3)\nnativeOnPause()\n", log);
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheAccelerometerRestsBetween() throws Exception {
		EngineActive.enableAccelerometer();
		// The accelerometer is left enabled across the pause, yet the 5,5 event sent while paused
		// must not appear.
		controller.pause();
		tilt(Surface.ROTATION_0, 5, 5);
		// After the resume the earlier enable applies again, so the 1,2 event below is forwarded
		// without another enableAccelerometer().
		controller.resume();
		EngineLog.await("nativeOnResume()");
		tilt(Surface.ROTATION_0, 1, 2);

		String log = EngineLog.await("nativeSendEvent(2, 1, 2, 3)");
		assertEquals("nativeOnPause()\nnativeOnResume()\nnativeSendEvent(2, 1, 2, 3)\n", log);
	}

	@Test
	public void theRendererSetsTheEngineUpOnceThenResizesAndDrawsIt() throws Exception {
		// mRenderer is private to GLSurfaceView, so it is read by reflection from each
		// EngineGLView2 child of the layout.
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		for (int i = 0; i < game.layout.getChildCount(); i++)
			if (game.layout.getChildAt(i) instanceof EngineGLView2) {
				GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) renderer.get(game.layout.getChildAt(i));
				// The first size change gives nativeInitGL with its size. The second gives only
				// nativeResize, which shows that setup happens once.
				r.onSurfaceChanged(null, 640, 480);
				r.onSurfaceChanged(null, 480, 640);
				r.onDrawFrame(null);
			}
		// read() is enough here because the renderer methods ran on the test thread itself.
		assertEquals("nativeInitGL(640, 480)\nnativeResize(480, 640)\nnativeDrawIteration()\n", EngineLog.read());
	}

	@Test
	public void backAsksToRateOrQuitWhenNoAdIsReady() {
		// With no ad ready, back opens the rate-or-quit dialog instead of an ad.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Do you like this game?"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work may be posted to the main looper, so idling runs it before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.engine"),
				shadowOf(game).getNextStartedActivity().getData());
		// The positive button opens the store page but leaves the game running. Only the negative
		// button, below, finishes it.
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}
}
