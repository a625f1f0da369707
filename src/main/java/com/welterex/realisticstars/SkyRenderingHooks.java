/*
 * Holds one invalidation callback, which each registration replaces, and runs it on request;
 * before any registration, invalidation does nothing.
 */
package com.welterex.realisticstars;

public final class SkyRenderingHooks {
	private static Runnable invalidateCallback;

	private SkyRenderingHooks() {
	}

	public static void registerInvalidateCallback(Runnable callback) {
		invalidateCallback = callback;
	}

	public static void invalidateStarBuffer() {
		if (invalidateCallback != null) {
			invalidateCallback.run();
		}
	}
}
