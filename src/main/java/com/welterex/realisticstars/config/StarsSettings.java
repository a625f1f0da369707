/*
 * Holds the regular star field settings, and sanitize bounds each value, for example amount to
 * 0..1500 and size to 0.5..3.
 */
package com.welterex.realisticstars.config;

import net.minecraft.class_3532;

public final class StarsSettings {
	public boolean enabled = true;
	public float amount = 100.0F;
	public float brightness = 1.0F;
	public float twinkle = 0.35F;
	public float size = 1.0F;
	public float staticRatio = 0.45F;
	public float bigStarFreezeDegrees = 12.0F;

	public void sanitize() {
		amount = clamp(amount, 0.0F, 1500.0F);
		brightness = clamp(brightness, 0.0F, 2.0F);
		twinkle = clamp(twinkle, 0.0F, 1.0F);
		size = clamp(size, 0.5F, 3.0F);
		staticRatio = class_3532.method_15363(staticRatio, 0.0F, 1.0F);
		bigStarFreezeDegrees = class_3532.method_15363(bigStarFreezeDegrees, 2.0F, 90.0F);
	}

	private static float clamp(float value, float min, float max) {
		// A value below min becomes min; anything else is capped at max.
		return value < min ? min : Math.min(value, max);
	}
}
