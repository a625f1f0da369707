// Stand-in for Minecraft 1.21.11's InputUtil (class_3675): the input types of a key binding.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** Type: field_1668 is a keyboard key (KEYSYM). */
    public enum class_307 {
        field_1668
    }
}
