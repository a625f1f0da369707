/*
 * Holds, in static fields shared by all callers, when the current twilight began and whether
 * brightness was rising, and turns elapsed world ticks into a 0 to 1 stagger progress. update is
 * expected before staggerProgress; without it, staggerProgress stamps the start itself and rising
 * keeps a stale value.
 */
package com.welterex.realisticstars.render;

import net.minecraft.class_3532;

public final class StarTwilightState {
    /** Ticks (~25 seconds at 20 TPS) for the staggered fade to complete once twilight begins. */
    public static final int TRANSITION_TICKS = 500;

    private static boolean wasInTwilight;
    private static long twilightStartTick = -1L;
    private static boolean rising;
    private static float lastNightBrightness;

    private StarTwilightState() {
    }

    public static void update(float nightBrightness, long worldTime) {
        boolean inTwilight = StarTwilightFade.isTwilight(nightBrightness);
        if (inTwilight) {
            // The start tick and direction are captured only on entering twilight, comparing with
            // the brightness from the previous update.
            if (!wasInTwilight) {
                twilightStartTick = worldTime;
                rising = nightBrightness >= lastNightBrightness;
            }
        } else {
            twilightStartTick = -1L;
        }
        wasInTwilight = inTwilight;
        lastNightBrightness = nightBrightness;
    }

    public static float staggerProgress(float nightBrightness, long worldTime) {
        if (!StarTwilightFade.isTwilight(nightBrightness)) {
            // Outside twilight, progress is 1 above 0.96 and 0 otherwise.
            return nightBrightness > 0.96f ? 1.0f : 0.0f;
        }
        if (twilightStartTick < 0L) {
            twilightStartTick = worldTime;
        }
        // Example: 125 ticks after the start gives 0.25 while rising or 0.75 while falling.
        float elapsed = (worldTime - twilightStartTick) / (float) TRANSITION_TICKS;
        float progress = class_3532.method_15363(elapsed, 0.0f, 1.0f);
        return rising ? progress : 1.0f - progress;
    }
}
