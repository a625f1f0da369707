// Stand-in for Minecraft 1.21.11's VertexFormat: bytes per vertex, draw modes and index types.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Draw mode: field_27382 is quads, four vertices drawn as two triangles. */
    public enum class_5596 {
        field_27382;

        public int indexCount(int vertexCount) {
            return vertexCount / 4 * 6;
        }
    }

    public enum IndexType {
        INT
    }
}
