/*
 * Folds the size scale, the star settings and, while a big star is active, its direction and size
 * into one int hash that changes when these inputs change, barring collisions.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsSettings;

import net.minecraft.class_3532;

public final class StarFieldSignature {
    private StarFieldSignature() {
    }

    public static int compute(float sizeScale, StarsSettings stars, BigStarSettings bigStar) {
        int hash = Float.hashCode(sizeScale);
        if (stars != null) {
            hash = 31 * hash + Float.hashCode(stars.amount);
            // staticRatio is rounded to hundredths, so changes under about 0.005 leave the hash
            // unchanged.
            hash = 31 * hash + Math.round(stars.staticRatio * 100.0f);
            hash = 31 * hash + Float.hashCode(stars.bigStarFreezeDegrees);
            hash = 31 * hash + (stars.enabled ? 1 : 0);
            hash = 31 * hash + Float.hashCode(stars.brightness);
            hash = 31 * hash + Float.hashCode(stars.twinkle);
        }
        // Big-star fields count only while BigStarHitbox reports the star active, so an inactive
        // star hashes as if absent.
        if (bigStar != null && BigStarHitbox.isActive(bigStar, RealisticStarsClient.isBigStarPreviewActive())) {
            hash = 31 * hash + quantize(bigStar.dirX);
            hash = 31 * hash + quantize(bigStar.dirY);
            hash = 31 * hash + quantize(bigStar.dirZ);
            hash = 31 * hash + Float.hashCode(bigStar.size);
        }
        return hash;
    }

    /**
     * Components in the -1 to 1 range are scaled by 256 and rounded. For example, 0.5 gives 128,
     * so shifts under about 0.002 keep the same value.
     */
    private static int quantize(float value) {
        return Math.round(class_3532.method_15363(value, -1.0f, 1.0f) * 256.0f);
    }
}
