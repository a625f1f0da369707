// Stand-in for Minecraft 1.21.11's MathHelper (class_3532): only the members Beautiful Stars calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Clamps a float. */
    public static float method_15363(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Clamps a double. */
    public static double method_15350(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Clamps an int. */
    public static int method_15340(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Wraps an angle in degrees to [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = (degrees + 180.0F) % 360.0F;
        return (wrapped < 0.0F ? wrapped + 360.0F : wrapped) - 180.0F;
    }

    public static float method_15374(float radians) {
        // Exact sine; Minecraft's MathHelper reads a lookup table, so values differ slightly.
        return (float) Math.sin(radians);
    }

    public static float method_15362(float radians) {
        return (float) Math.cos(radians);
    }

    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    public static double method_15349(double y, double x) {
        return Math.atan2(y, x);
    }

    /** Squared length of a vector. */
    public static float method_60677(float x, float y, float z) {
        return x * x + y * y + z * z;
    }
}
