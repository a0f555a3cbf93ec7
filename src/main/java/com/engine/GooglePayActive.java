package com.engine;

/**
 * The activity between EngineActive and FacebookActivity.
 */
public class GooglePayActive extends EngineActive {
}
