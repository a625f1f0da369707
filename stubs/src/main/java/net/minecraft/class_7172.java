// Stand-in for Minecraft 1.21.11's SimpleOption (class_7172): one option value.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    /** Value. */
    public T method_41753() {
        return value;
    }
}
