/*
 * Gives the smallest angle one direction can reach from another when it is rotated freely about
 * the X axis.
 */
package com.welterex.realisticstars.render;

import net.minecraft.class_3532;

import org.joml.Vector3f;

public final class CelestialFreezeMath {
    private CelestialFreezeMath() {
    }

    /**
     * The X component is unchanged by the rotation, while the YZ parts can line up fully. Their
     * best dot product is therefore sqrt(dot² + cross²), the product of their YZ lengths. Example:
     * (0,1,0) against (0,0,1) gives yzDotMax = 1, so the result is 0°.
     */
    public static float minAngleDegreesAfterXRotation(Vector3f direction, Vector3f axis) {
        Vector3f s = new Vector3f(direction);
        Vector3f b = new Vector3f(axis);
        // Zero-length input returns 180, the largest possible angle, so it never falls inside any
        // zone.
        if (s.lengthSquared() < 1e-8f || b.lengthSquared() < 1e-8f) {
            return 180f;
        }
        s.normalize();
        b.normalize();
        float sx = s.x;
        float sy = s.y;
        float sz = s.z;
        float bx = b.x;
        float by = b.y;
        float bz = b.z;
        // Largest YZ-plane dot product reachable by rotating around the X axis.
        float yzDotMax = class_3532.method_15355((sy * by + sz * bz) * (sy * by + sz * bz)
            + (sy * bz - sz * by) * (sy * bz - sz * by));
        float maxDot = class_3532.method_15363(sx * bx + yzDotMax, -1f, 1f);
        return (float)Math.toDegrees(Math.acos(maxDot));
    }
}
