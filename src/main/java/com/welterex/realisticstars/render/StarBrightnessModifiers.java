/*
 * Scales the vanilla night brightness of a star layer by the configured brightness and a sparkle
 * factor that varies with world time, clamping the result to [0, 1]. When the settings are null or
 * disabled, it passes the vanilla value through unchanged.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.config.StarsSettings;

import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class StarBrightnessModifiers {
    private StarBrightnessModifiers() {
    }

    public static float apply(float vanillaNight, StarsSettings stars, int starLayer) {
        if (stars == null || !stars.enabled) {
            return vanillaNight;
        }

        float result = vanillaNight * stars.brightness;

        // Time-by-time variation: different layers sparkle out of phase and breathe over time.
        long worldTime = 0L;
        class_310 client = class_310.method_1551();
        // Without a loaded world, time stays 0 and only the per-layer phase shapes the sparkle.
        if (client.field_1687 != null) {
            worldTime = client.field_1687.method_75260();
        }
        // Speed cycles through 0.22 to 0.42 every five layers. Example: layer 3 has a speed of
        // 0.37, a phase of 5.19, and a twinkle scale of 0.65 + 0.35 × 0.11 = 0.6885.
        float speed = 0.22f + 0.05f * (starLayer % 5);
        float t = worldTime * speed;
        float phase = starLayer * 1.73f;
        float layerTwinkle = stars.twinkle * (0.65f + 0.35f * ((starLayer * 37) % 100 / 100.0f));
        // The two sines add up to at most ±0.36, so sparkle stays within 1 ± 0.36 × layerTwinkle
        // before the final clamp.
        float sparkle = 1.0f + (float)(
            Math.sin(t + phase) * 0.24
                + Math.sin(t * 1.91f + phase * 0.6f) * 0.12f
        ) * layerTwinkle;

        return class_3532.method_15363(result * sparkle, 0.0f, 1.0f);
    }
}
