/*
 * Works out angular zones on the sky sphere around the big star's direction, to sort ordinary star
 * quads into those hidden under the big star and those in a ring just outside it. occludeDegrees
 * turns the configured star size into the angular radius of the billboard plus its glow.
 * freezeOuterDegrees adds a clamped ring width on top of that radius. inOccludeZone and
 * shouldFreeze then test a quad's centre and corners against these two radii. Every angle assumes
 * a sky radius of 100, the same distance the renderer pushes its billboard out along its local Y
 * axis.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.config.BigStarSettings;

import net.minecraft.class_3532;

import org.joml.Vector3f;

public final class BigStarHitbox {
    private static final float SKY_RADIUS = 100f;
    /** Billboard size multiplier applied to the star size before clamping to {@code [4, 120]}. */
    public static final float BILLBOARD_SCALE = 1.35f;
    /** Outer halo vs billboard radius. */
    public static final float OUTER_GLOW = 1.75f;

    private BigStarHitbox() {
    }

    public static boolean isActive(BigStarSettings star, boolean preview) {
        return star != null && (star.enabled || preview);
    }

    public static float occludeDegrees(BigStarSettings star) {
        // Same clamp the renderer uses for the drawn size, so the hitbox matches what is seen.
        // Example: size 10 gives a half-size of 13.5, a core of atan(0.135) ≈ 7.69°, an outer glow
        // of atan(0.23625) ≈ 13.29°, and a band of 1.15°, so the result is about 14.79°.
        float halfWorld = class_3532.method_15363(star.size * BILLBOARD_SCALE, 4f, 120f);
        float coreHalfDeg = (float)Math.toDegrees(Math.atan(halfWorld / SKY_RADIUS));
        float outerHalfDeg = (float)Math.toDegrees(Math.atan(halfWorld * OUTER_GLOW / SKY_RADIUS));
        float haloBand = coreHalfDeg * 0.15f;
        return outerHalfDeg + haloBand + 0.35f;
    }

    public static float freezeOuterDegrees(BigStarSettings star, float freezeSliderDeg) {
        float inner = occludeDegrees(star);
        // The slider is clamped to [2, 90], so the freeze ring always reaches at least 2° past the
        // occlusion radius.
        float ring = class_3532.method_15363(freezeSliderDeg, 2f, 90f);
        return inner + ring;
    }

    public static boolean inOccludeZone(StarFieldBuilder.StarQuad quad, Vector3f bigDir, float occludeDeg) {
        return touchesCap(quad, bigDir, occludeDeg);
    }

    public static boolean shouldFreeze(StarFieldBuilder.StarQuad quad, Vector3f bigDir, float occludeDeg, float outerDeg) {
        // A quad already inside the occlusion cap is never also frozen, so the two zones do not
        // overlap.
        if (touchesCap(quad, bigDir, occludeDeg)) {
            return false;
        }
        // The centre test is widened by the quad's own angular half-size, so a large star counts
        // as soon as its edge enters the ring.
        float pad = quad.halfSize() > 0f ? (float)Math.toDegrees(Math.atan(quad.halfSize() / SKY_RADIUS)) : 0f;
        // Uses the closest the direction can come to bigDir under any rotation about the X axis,
        // not the current angle.
        float starDeg = CelestialFreezeMath.minAngleDegreesAfterXRotation(quad.skyDirection(), bigDir);
        if (starDeg <= outerDeg + pad) {
            return true;
        }
        for (Vector3f corner : quad.corners()) {
            Vector3f dir = new Vector3f(corner);
            // Zero-length corners are skipped because normalizing them would give NaN components.
            if (dir.lengthSquared() <= 1e-8f) {
                continue;
            }
            dir.normalize();
            if (CelestialFreezeMath.minAngleDegreesAfterXRotation(dir, bigDir) <= outerDeg) {
                return true;
            }
        }
        return false;
    }

    private static boolean touchesCap(StarFieldBuilder.StarQuad quad, Vector3f bigDir, float capDeg) {
        if (coversDirection(quad.skyDirection(), quad.halfSize(), bigDir, capDeg)) {
            return true;
        }
        for (Vector3f corner : quad.corners()) {
            Vector3f dir = new Vector3f(corner);
            if (dir.lengthSquared() <= 1e-8f) {
                continue;
            }
            dir.normalize();
            if (coversDirection(dir, 0f, bigDir, capDeg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean coversDirection(Vector3f starDir, float halfSize, Vector3f bigDir, float radiusDeg) {
        // The dot product is clamped because float rounding can push it just past ±1, where acos
        // returns NaN.
        float dot = class_3532.method_15363(starDir.dot(bigDir), -1f, 1f);
        float angleDeg = (float)Math.toDegrees(Math.acos(dot));
        // Passing a halfSize of 0, as the corner checks do, tests a bare direction with no extra
        // padding.
        float starDeg = halfSize > 0f ? (float)Math.toDegrees(Math.atan(halfSize / SKY_RADIUS)) : 0f;
        return angleDeg <= radiusDeg + starDeg;
    }

}
