// Stand-in for Minecraft 1.21.11's VertexFormats (class_290): the two formats the sky uses.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    /** Position: three floats. */
    public static final VertexFormat field_1592 = new VertexFormat(12);
    /** Position and texture: five floats. */
    public static final VertexFormat field_1585 = new VertexFormat(20);

    private class_290() {
    }
}
