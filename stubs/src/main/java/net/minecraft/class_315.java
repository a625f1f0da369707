// Stand-in for Minecraft 1.21.11's GameOptions (class_315): field of view and the key bindings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_315 {
    /** Every key binding the controls list shows. */
    public final List<class_304> allKeys = new ArrayList<>();
    private final class_7172<Integer> fov = new class_7172<>(70);

    /** Field of view, in degrees. */
    public class_7172<Integer> method_41808() {
        return fov;
    }
}
