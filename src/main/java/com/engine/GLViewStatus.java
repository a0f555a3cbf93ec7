package com.engine;

/**
 * The GL view's status as the native engine fills it in nativeGetStatus.
 */
public class GLViewStatus {
}
