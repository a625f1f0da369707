// Stand-in for Minecraft 1.21.11's RenderPass: records its pipeline, buffers, texture and uniforms,
// and each drawIndexed with them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuDevice device;
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    private String texture;

    RenderPass(String label, GpuDevice device) {
        this.label = label;
        this.device = device;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void bindTexture(String samplerName, GpuTextureView view, GpuSampler sampler) {
        this.texture = view.label();
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    /**
     * Empty: the index buffer is dropped, whereas Minecraft's pass binds it for drawIndexed.
     */
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType indexType) {
    }

    /**
     * Draws nothing, unlike Minecraft; it records a Draw whose colour and matrix are read back
     * from the DynamicTransforms uniform.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        FloatBuffer transforms = uniforms.get("DynamicTransforms").buffer().data().asFloatBuffer();
        device.record(new Draw(label, pipeline.getLocation(), vertexBuffer.label(), texture, baseVertex, indexCount,
                new Vector4f(0, transforms), new Matrix4f().set(4, transforms)));
    }

    @Override
    public void close() {
    }

    /** One draw: what it drew with, its colour modulator and its model-view matrix. */
    public record Draw(String pass, String pipeline, String vertexBuffer, String texture, int baseVertex,
                       int indexCount, Vector4f color, Matrix4f modelView) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT,
                    "draw \"%s\": pipeline %s, vertices \"%s\", base vertex %d, indices %d, colour %.3f %.3f %.3f %.3f%s",
                    pass, pipeline, vertexBuffer, baseVertex, indexCount, color.x, color.y, color.z, color.w,
                    texture == null ? "" : ", texture " + texture);
        }
    }
}
