/*
 * Draws one threshold-sorted star buffer during twilight as up to BANDS indexed draws, each
 * covering one contiguous band of quads with its own brightness. Band draws are prepared first and
 * then submitted in a single render pass against the client's colour and depth views. The
 * model-view stack is pushed with the given matrices and popped on every path after the push.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.config.StarsSettings;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_10799;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class StarTwilightRenderer {
    private StarTwilightRenderer() {
    }

    /**
     * What one band needs at submit time: its uniform slice, a sequential index buffer, its first
     * vertex and its index count.
     */
    private record BandDraw(GpuBufferSlice transform, GpuBuffer indices, int baseVertex, int indexCount) {
    }

    public static void draw(
            float nightBrightness,
            float staggerProgress,
            class_4587 matrices,
            GpuBuffer vertexBuffer,
            int[] bandOffsets,
            int totalIndices,
            StarsSettings stars,
            int underlyingLayer
    ) {
        // Nothing has been pushed yet, so returning here needs no pop.
        if (vertexBuffer == null || totalIndices <= 0 || bandOffsets == null) {
            return;
        }

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.mul(matrices.method_23760().method_23761());

        RenderPipeline pipeline = class_10799.field_56877;
        class_310 client = class_310.method_1551();
        GpuTextureView colorView = client.method_1522().method_71639();
        GpuTextureView depthView = client.method_1522().method_71640();
        RenderSystem.class_5590 sequentialBuffer = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
        // totalIndices counts six per quad, so dividing recovers the quad count, and each band's
        // end is bounded by it.
        int starCount = totalIndices / 6;
        List<BandDraw> draws = new ArrayList<>();

        for (int band = 0; band < StarTwilightFade.BANDS; band++) {
            int start = bandOffsets[band];
            int end = Math.min(bandOffsets[band + 1], starCount);
            if (start >= starCount || end <= start) continue;

            // Each band fades as a whole using its centre threshold, not per-star thresholds.
            // Bands below 0.003 visibility are skipped.
            float visibility = StarTwilightFade.visibility(StarTwilightFade.bandCenter(band), staggerProgress);
            if (visibility < 0.003f) continue;

            // The same value fills all four colour components, so brightness also scales alpha.
            float color = StarBrightnessModifiers.apply(nightBrightness * visibility, stars, underlyingLayer);
            GpuBufferSlice transform = RenderSystem.getDynamicUniforms().method_71106(
                    modelViewStack,
                    new Vector4f(color, color, color, color),
                    new Vector3f(),
                    new Matrix4f()
            );

            // Example: start 10 and end 25 give 90 indices drawn from vertex 40, skipping the
            // earlier quads' four vertices each.
            int bandIndexCount = (end - start) * 6;
            int baseVertex = start * 4;
            GpuBuffer indices = sequentialBuffer.method_68274(bandIndexCount);
            draws.add(new BandDraw(transform, indices, baseVertex, bandIndexCount));
        }

        // No render pass is opened when every band is invisible, but the earlier push still needs
        // its pop.
        if (draws.isEmpty()) {
            modelViewStack.popMatrix();
            return;
        }

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Beautiful Stars twilight",
                colorView,
                OptionalInt.empty(),
                depthView,
                OptionalDouble.empty()
        )) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            // One vertex buffer binding serves all bands; only the uniform slice, index buffer and
            // base vertex change per draw.
            pass.setVertexBuffer(0, vertexBuffer);
            for (BandDraw draw : draws) {
                pass.setUniform("DynamicTransforms", draw.transform);
                pass.setIndexBuffer(draw.indices, sequentialBuffer.method_31924());
                pass.drawIndexed(draw.baseVertex, 0, draw.indexCount, 1);
            }
        }

        modelViewStack.popMatrix();
    }
}
