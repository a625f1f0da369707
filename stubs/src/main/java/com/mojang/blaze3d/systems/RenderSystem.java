// Stand-in for Minecraft 1.21.11's RenderSystem: the device, the model-view stack, the sequential
// index buffer for quads and the dynamic transform uniforms.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final class_5590 QUAD_INDICES = new class_5590();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 drawMode) {
        // Every draw mode gets this quad index buffer. The real method keeps one per mode.
        return QUAD_INDICES;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
        // The stand-in has no projection, fog or lighting uniforms to bind.
    }

    /** Shape index buffer: indices for quads, two triangles each, grown to the count asked for. */
    public static final class class_5590 {
        private static final int[] QUAD = {0, 1, 2, 2, 3, 0};
        private GpuBuffer buffer;

        /** Get index buffer. */
        public GpuBuffer method_68274(int indexCount) {
            if (buffer == null || buffer.size() < indexCount * 4) {
                ByteBuffer indices = ByteBuffer.allocate(indexCount * 4);
                for (int i = 0; i < indexCount; i++) {
                    indices.putInt(i / 6 * 4 + QUAD[i % 6]);
                }
                if (buffer != null) {
                    buffer.close();
                }
                buffer = DEVICE.createBuffer(() -> "Auto Storage index buffer", 64, indices.flip());
            }
            return buffer;
        }

        /** Index type. */
        public VertexFormat.IndexType method_31924() {
            return VertexFormat.IndexType.INT;
        }
    }

    /** Dynamic uniforms: each write holds a colour modulator and a model-view matrix. */
    public static final class DynamicUniforms {
        /** Write. */
        public GpuBufferSlice method_71106(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
                                          Matrix4fc textureMatrix) {
            // Only colour and model-view are kept. The model offset and texture matrix, which the
            // real block also holds, are dropped.
            ByteBuffer bytes = ByteBuffer.allocate(20 * Float.BYTES);
            FloatBuffer floats = bytes.asFloatBuffer();
            colorModulator.get(0, floats);
            modelView.get(4, floats);
            return new GpuBufferSlice(new GpuBuffer("DynamicTransforms", bytes), 0, bytes.capacity());
        }
    }
}
