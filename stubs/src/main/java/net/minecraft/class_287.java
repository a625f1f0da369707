// Stand-in for Minecraft 1.21.11's BufferBuilder (class_287): writes the vertices into the
// allocator's bytes.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import org.joml.Vector3f;

public class class_287 {
    private final ByteBuffer bytes;
    private final VertexFormat.class_5596 drawMode;
    private int vertexCount;

    /**
     * Unlike Minecraft, which checks that each vertex supplies every element of the format, this
     * stub ignores the format argument.
     */
    public class_287(class_9799 allocator, VertexFormat.class_5596 drawMode, VertexFormat format) {
        this.bytes = allocator.bytes;
        this.drawMode = drawMode;
    }

    /** Vertex. */
    public class_287 method_22912(float x, float y, float z) {
        bytes.putFloat(x).putFloat(y).putFloat(z);
        vertexCount++;
        return this;
    }

    /** Vertex. */
    public class_287 method_60830(Vector3f position) {
        return method_22912(position.x, position.y, position.z);
    }

    /** Texture coordinates. */
    public class_287 method_22913(float u, float v) {
        bytes.putFloat(u).putFloat(v);
        return this;
    }

    /** End. */
    public class_9801 method_60800() {
        return new class_9801(bytes.flip(), drawMode.indexCount(vertexCount));
    }
}
