/*
 * Gives each star a direction-hash twilight threshold, maps a shared stagger progress to
 * visibility around a threshold, and splits an ascending threshold list into BANDS equal threshold
 * ranges. These functions share no state.
 */
package com.welterex.realisticstars.render;

import net.minecraft.class_3532;

/**
 * Per-star twilight fade thresholds, grouped into bands so stars can appear in a staggered order.
 */
public final class StarTwilightFade {
    public static final int BANDS = 32;
    /**
     * Half-width of the fade ramp: visibility rises from 0 to 1 as progress moves from threshold −
     * 0.06 to threshold + 0.06.
     */
    public static final float EDGE = 0.06f;

    private StarTwilightFade() {
    }

    public static boolean isTwilight(float nightBrightness) {
        // The range is strict, so brightness of exactly 0.04 or 0.96 is not twilight.
        return nightBrightness > 0.04f && nightBrightness < 0.96f;
    }

    /**
     * Stable per-star twilight threshold in [0, 1), derived from the star's direction.
     */
    public static float thresholdForDirection(float dx, float dy, float dz) {
        int hash = Float.floatToIntBits(dx);
        hash = 31 * hash + Float.floatToIntBits(dy);
        hash = 31 * hash + Float.floatToIntBits(dz);
        // floorMod yields 0 to 9999, so thresholds step by 0.0001.
        hash = Math.floorMod(hash * 668265263, 10000);
        return hash / 10000.0f;
    }

    /**
     * Example: threshold 0.5 and progress 0.47 give lo 0.44, hi 0.56 and visibility 0.03 / 0.12 =
     * 0.25.
     */
    public static float visibility(float threshold, float staggerProgress) {
        float lo = threshold - EDGE;
        float hi = threshold + EDGE;
        if (staggerProgress <= lo) {
            return 0.0f;
        }
        if (staggerProgress >= hi) {
            return 1.0f;
        }
        return class_3532.method_15363((staggerProgress - lo) / (hi - lo), 0.0f, 1.0f);
    }

    public static float bandCenter(int band) {
        // Band 0 is centred at 0.015625 and band 31 at 0.984375.
        return (band + 0.5f) / BANDS;
    }

    /**
     * Builds offsets into sorted star index array: offsets[band] .. offsets[band+1]-1.
     */
    public static int[] buildBandOffsets(int starCount, float[] sortedThresholds) {
        // offsets[band] is the first star with threshold at least band / 32, which needs ascending
        // thresholds. Example: thresholds 0.01, 0.02 and 0.5 give offsets[0] = 0, offsets[1] to
        // offsets[16] = 2, and offsets[17] onward = 3.
        int[] offsets = new int[BANDS + 1];
        int star = 0;
        for (int band = 0; band < BANDS; band++) {
            offsets[band] = star;
            float bandMax = (band + 1) / (float) BANDS;
            while (star < starCount && sortedThresholds[star] < bandMax) {
                star++;
            }
        }
        // The last entry closes band 31 at the star count.
        offsets[BANDS] = starCount;
        return offsets;
    }
}
