package com.engine;

import java.io.File;
import java.nio.file.Files;

/**
 * What the engine's stand-in (stubs/engine.c) printed to standard error, which points at a file
 * while the tests run.
 */
public final class EngineLog {
	private static final File FILE = new File("target/engine-stderr.log").getAbsoluteFile();

	static {
		System.loadLibrary("stderrcapture");
	}

	private static native void redirect(String path);

	/** Starts a new log: what the engine received before is forgotten. */
	public static void clear() {
		redirect(FILE.getPath());
	}

	public static String read() throws Exception {
		return FILE.exists() ? new String(Files.readAllBytes(FILE.toPath())) : "";
	}

	/** Waits for the engine to receive a call (from the GL thread, say), then returns the log. */
	public static String await(String call) throws Exception {
		for (int i = 0; i < 100 && !read().contains(call); i++) {
			Thread.sleep(50);
		}
		String log = read();
		if (!log.contains(call))
			throw new AssertionError("the engine never received " + call + ":\n" + log);
		return log;
	}
}
