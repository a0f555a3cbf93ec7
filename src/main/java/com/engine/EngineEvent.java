package com.engine;

/**
 * An input event handed to the native engine. mKeyPad 2 is an accelerometer reading.
 */
public class EngineEvent {
	public int mKeyPad;
	public float mX;
	public float mY;
	public float mZ;
}
