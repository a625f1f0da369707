package com.welterex.realisticstars.render;

import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class StarShaderTwinkle {
    private StarShaderTwinkle() {
    }

    /**
     * Slow brightness pulse for the sky stars; same as {@link #bigStarPulse} with zero phase.
     */
    public static float softTwinkle(class_310 client, float twinkle) {
        return bigStarPulse(client, twinkle, 0.0f);
    }

    /**
     * Brightness multiplier pulsing around 1.0, driven by world time.
     * Amplitude scales with the twinkle slider ({@code 0} = steady, {@code 1} = strongest subtle pulse).
     */
    public static float bigStarPulse(class_310 client, float twinkle, float phase) {
        // A twinkle at or below 0.001 returns exactly 1 without reading the client.
        if (twinkle <= 0.001f) {
            return 1.0f;
        }

        long worldTime = 0L;
        float tickDelta = client.method_61966().method_60637(true);
        if (client.field_1687 != null) {
            worldTime = client.field_1687.method_75260();
        }

        // At 0.11 radians per tick, the first wave repeats about every 57 ticks and the second
        // about every 108.
        float time = (worldTime + tickDelta) * 0.11f + phase;
        float wave = (float) Math.sin(time);
        float wave2 = (float) Math.sin(time * 0.53f + 1.7f);
        // The weighted sum lies in -1..1, so breath lies in 0..1.
        float breath = (wave * 0.6f + wave2 * 0.4f) * 0.5f + 0.5f;

        // Amplitude is 0.25 to 0.75. At twinkle 1 the inner expression spans 0.25..1.75.
        float amplitude = 0.25f + class_3532.method_15363(twinkle, 0.0f, 1.0f) * 0.5f;
        return class_3532.method_15363(1.0f - amplitude + breath * amplitude * 2.0f, 0.55f, 1.45f);
    }

    @Deprecated
    public static float bigStarTwinkle(class_310 client, float twinkle, float phase) {
        return bigStarPulse(client, twinkle, phase);
    }

}
