// Stand-in for Minecraft 1.21.11's TextureManager (class_1060): loads a texture once, from
// assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** Get texture. */
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, class_1044::load);
    }
}
