/*
 * Turns accelerometer readings into engine events while enabled. Each reading's x and y are
 * rotated to match the current display rotation, then passed to EngineActive.nativeSendEvent.
 * enable and disable register and unregister the listener and set the flag that onSensorChanged
 * checks.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class EngineAccelerometer implements SensorEventListener  {
	private SensorManager mSensorManager;
    private Sensor mAccelerometer;
	private EngineActive mContext;
	private boolean enableAccelerometer;
	private int mRotation;
	/**
	 * The rotation read here is only a starting value, because onSensorChanged reads it again on
	 * every event.
	 */
	public EngineAccelerometer(EngineActive ctx)
	{
		mContext = ctx;
		enableAccelerometer = false;
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        mRotation = display.getRotation();
	}
	
	public void disable()
	{
		enableAccelerometer = false;
		// unregisterListener(this) removes this listener from every sensor it was registered on.
		mSensorManager.unregisterListener(this);
	}
	
	public void enable()
	{
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		enableAccelerometer = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		  if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		  {
			  // Readings that arrive while the flag is false are dropped.
			  if(enableAccelerometer){
				  float x = event.values[0];
				  float y = event.values[1];
				  float z = event.values[2];
				  // The rotation is fetched for each event, so a screen turn takes effect without
				  // calling enable again.
				  WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			      Display display = windowManager.getDefaultDisplay();
			      mRotation = display.getRotation();
			      // remap axes to the current screen rotation
		          switch (mRotation) {
		            // At 90 degrees, (1, 2) becomes (-2, 1).
		            case Surface.ROTATION_90:
		              {
		                float tmp;
		                tmp = x;
		                x = -y;
		                y = tmp;
		              }
		              break;
		            // At 180 degrees, (x, y) becomes (-x, -y).
		            case Surface.ROTATION_180:
		              {
		                x = -x;
		                y = -y;
		              }
		              break;
		            // At 270 degrees, (1, 2) becomes (2, -1).
		            case Surface.ROTATION_270:
		              {
		                float tmp;
		                tmp = x;
		                x = y;
		                y = -tmp;
		              }
		              break;
		            // ROTATION_0 leaves x and y as the sensor reports them, and z is never
		            // remapped in any case.
		            default:
		              break;
		          }
		          // A new EngineEvent is built for each reading and carries the remapped x and y
		          // and the raw z.
		          EngineEvent ev = new EngineEvent();
		          // accelerometer event
		          ev.mKeyPad = 2;
		          ev.mX = x;
		          ev.mY = y;
		          ev.mZ = z;
		          if(mContext != null ){
		        	  mContext.nativeSendEvent(ev);
		          }
			  }
		  }
	}
}
