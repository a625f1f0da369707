// Stand-in for Minecraft 1.21.11's Style (class_2583): keeps a text colour.
package net.minecraft;

public final class class_2583 {
    /** Empty style. */
    public static final class_2583 field_24360 = new class_2583(null);

    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    /** With colour (0xRRGGBB). */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb);
    }

    /** The colour, or null when none is set. */
    public Integer color() {
        return color;
    }
}
