// Stand-in for Minecraft 1.21.11's Camera (class_4184): its rotation; unrotated it looks along -Z.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final Quaternionf rotation = new Quaternionf();

    /** Rotation. */
    public Quaternionf method_23767() {
        return rotation;
    }
}
