// Stand-in for Minecraft 1.21.11's Element (class_364): what receives the mouse.
package net.minecraft;

public interface class_364 {
    /** Mouse clicked. */
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    /** Mouse dragged. */
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    /** Mouse released. */
    default boolean method_25406(class_11909 click) {
        return false;
    }

    /** Is the mouse over it. */
    default boolean method_25405(double mouseX, double mouseY) {
        return false;
    }
}
