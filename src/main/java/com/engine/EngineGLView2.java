package com.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Its renderer drives the native engine; everything it hands to the engine runs
 * on the GL thread.
 */
public class EngineGLView2 extends GLSurfaceView {

	private final EngineActive mEngine;

	public EngineGLView2(EngineActive engine) {
		super(engine);
		mEngine = engine;
		setRenderer(new Renderer() {
			private boolean initialized = false;

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// The engine is set up on the first size; later sizes only resize it.
				if (initialized) {
					mEngine.nativeResize(width, height);
				} else {
					initialized = true;
					mEngine.nativeInitGL(width, height);
				}
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				mEngine.nativeDrawIteration();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		queueEvent(new Runnable() {
			public void run() {
				mEngine.nativeOnPause();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				mEngine.nativeOnResume();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// The GL thread stops here, so the engine hears of the activity's end directly.
		mEngine.nativeOnDestroy();
		super.onDetachedFromWindow();
	}

	public void sendAccelerometer(final EngineEvent e) {
		queueEvent(new Runnable() {
			public void run() {
				mEngine.nativeSendEvent(e);
			}
		});
	}
}
