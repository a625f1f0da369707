/*
 * Draws the big star as three stacked textured quads, an outer glow, a halo and a core, aimed at
 * the star's configured direction. Each frame it checks that the star is enabled or previewed,
 * works out a brightness with twilight fading, and lazily creates the shared quad buffer and
 * texture. It then orients the pose stack and issues one render pass per layer. The static buffer
 * and texture are shared across frames until invalidate drops them; the next render rebuilds them.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.BigStarSettings;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_1044;
import net.minecraft.class_10799;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class BigStarRenderer {
    public static final class_2960 TEXTURE =
        class_2960.method_60655(RealisticStarsClient.MOD_ID, "textures/environment/big_star.png");

    /**
     * Created on first use by ensureResources and closed by invalidate; null means it must be
     * rebuilt.
     */
    private static GpuBuffer quadBuffer;
    private static class_1044 texture;

    private BigStarRenderer() {
    }

    /**
     * Only the buffer is closed; the texture reference is just cleared and fetched again from the
     * texture manager on the next render.
     */
    public static void invalidate() {
        if (quadBuffer != null) {
            quadBuffer.close();
            quadBuffer = null;
        }
        texture = null;
    }

    public static void render(class_4587 matrices, float starBrightness) {
        BigStarSettings star = RealisticStarsClient.getBigStarForRender();
        if (star == null || !(star.enabled || RealisticStarsClient.isBigStarPreviewActive())) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_1531() == null) {
            return;
        }

        float twinkleStrength = class_3532.method_15363(star.twinkle, 0f, 1f);
        // Each layer gets its own pulse value, computed with a different third argument, so the
        // three layers do not brighten in lockstep.
        float corePulse = StarShaderTwinkle.bigStarPulse(client, twinkleStrength, 0f);
        float haloPulse = StarShaderTwinkle.bigStarPulse(client, twinkleStrength, 1.9f);
        float outerPulse = StarShaderTwinkle.bigStarPulse(client, twinkleStrength, 3.4f);

        float baseBrightness = computeBrightness(star, starBrightness, client);
        if (baseBrightness < 0.02f) {
            return;
        }

        ensureResources(client);
        if (quadBuffer == null || texture == null) {
            return;
        }

        float size = class_3532.method_15363(star.size * BigStarHitbox.BILLBOARD_SCALE, 4f, 120f);
        matrices.method_22903();

        Vector3f worldDir = star.direction();
        Vector3f localDir = new Vector3f(worldDir);
        // The world direction is carried into the current pose's local space through the inverse
        // pose matrix. That way the star lands at the same world direction whatever rotation is
        // already on the stack.
        Matrix4f parent = new Matrix4f(matrices.method_23760().method_23761());
        parent.invert().transformDirection(localDir);
        // For a degenerate direction, orientation is skipped and the billboard stays on the local
        // +Y axis.
        if (localDir.lengthSquared() > 1.0e-8f) {
            localDir.normalize();
            // Maps +Y onto the target direction, because drawBillboard offsets the quad 100 units
            // along local Y.
            Quaternionf orient = new Quaternionf().rotateTo(new Vector3f(0f, 1f, 0f), localDir);
            matrices.method_22907(orient);
        }
        // Spin is applied after orientation, so it turns the quad within the already-aimed frame.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(star.spin));

        // The layers are drawn widest first, so the full-alpha core is drawn over the halo at
        // 1.15x and the outer glow at 1.75x.
        drawBillboard(matrices, client, size * BigStarHitbox.OUTER_GLOW, baseBrightness, 0.32f, outerPulse);
        drawBillboard(matrices, client, size * 1.15f, baseBrightness, 0.55f, haloPulse);
        drawBillboard(matrices, client, size, baseBrightness, 1f, corePulse);

        matrices.method_22909();
    }

    private static void drawBillboard(class_4587 matrices, class_310 client, float scale,
                                     float baseBrightness, float alphaScale, float pulse) {
        // Example: a base of 0.8 and a pulse of 1.2 give a brightness of 0.96, with r and g at
        // 0.672 and b at 0.96. The core's alpha is 0.96 and its drawn scale is 1.016 times size.
        float p = class_3532.method_15363(pulse, 0.55f, 1.45f);
        float brightness = baseBrightness * p;
        float r = brightness * 0.7f;
        float g = brightness * 0.7f;
        float b = brightness * 1f;
        float alpha = class_3532.method_15363(brightness * alphaScale, 0f, 1f);
        // Across the clamped pulse range, the drawn size only breathes between 0.964x and 1.036x.
        float drawScale = scale * (0.92f + 0.08f * p);

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // The pose is multiplied into the global model-view stack because the pass reads its
        // transform from the dynamic uniforms built from that stack, not from matrices.
        modelView.mul(matrices.method_23760().method_23761());
        modelView.translate(0f, 100f, 0f);
        // Only X and Z are scaled, since the quad lies flat in the Y = 0 plane.
        modelView.scale(drawScale, 1f, drawScale);

        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
            .method_71106(modelView, new Vector4f(r, g, b, alpha), new Vector3f(), new Matrix4f());

        GpuTextureView colorView = client.method_1522().method_71639();
        GpuTextureView depthView = client.method_1522().method_71640();
        // Six sequential indices make the two triangles of one four-vertex quad.
        GpuBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382).method_68274(6);

        // The pass targets the main colour and depth views; the empty optionals mean neither is
        // cleared.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
            () -> "Beautiful Stars big star", colorView, OptionalInt.empty(), depthView, OptionalDouble.empty()
        )) {
            pass.setPipeline(class_10799.field_56878);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.bindTexture("Sampler0", texture.method_71659(), texture.method_75484());
            pass.setVertexBuffer(0, quadBuffer);
            pass.setIndexBuffer(indices, RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382).method_31924());
            pass.drawIndexed(0, 0, 6, 1);
        }

        // Restores the shared model-view stack pushed above, so later rendering sees it unchanged.
        modelView.popMatrix();
    }

    private static float computeBrightness(BigStarSettings star, float starBrightness, class_310 client) {
        // Preview forces a night level of at least 0.95 and skips the twilight fade, so the star
        // stays visible while it is being adjusted.
        float previewBoost = RealisticStarsClient.isBigStarPreviewActive() ? 0.95f : 0f;
        float night = Math.max(starBrightness, previewBoost);
        if (previewBoost <= 0f && StarTwilightFade.isTwilight(night)) {
            // With no world loaded, time 0 is used for the stagger.
            long worldTime = client.field_1687 != null ? client.field_1687.method_75260() : 0L;
            float stagger = StarTwilightState.staggerProgress(night, worldTime);
            Vector3f dir = star.direction();
            float threshold = StarTwilightFade.thresholdForDirection(dir.x, dir.y, dir.z);
            // During twilight, the star fades according to a threshold taken from its own
            // direction, so it appears and disappears along with the stars near it.
            night *= StarTwilightFade.visibility(threshold, stagger);
        }
        // Example: with night at 0.5 and star brightness at 0.8, the result is 0.4; the floor of
        // 0.05 keeps even a fully faded star faintly drawn.
        return class_3532.method_15363(night * star.brightness, 0.05f, 1f);
    }

    private static void ensureResources(class_310 client) {
        if (texture == null) {
            texture = client.method_1531().method_4619(TEXTURE);
        }
        if (quadBuffer == null) {
            quadBuffer = createQuad();
        }
    }

    private static GpuBuffer createQuad() {
        // The allocator is sized for exactly the four vertices written below.
        try (class_9799 allocator = class_9799.method_72201(4 * class_290.field_1585.getVertexSize())) {
            class_287 builder = new class_287(allocator, VertexFormat.class_5596.field_27382, class_290.field_1585);
            // A 2x2 square from -1 to 1 in the XZ plane, with UVs covering the whole texture at
            // its corners.
            builder.method_22912(-1f, 0f, -1f).method_22913(0f, 0f);
            builder.method_22912(1f, 0f, -1f).method_22913(1f, 0f);
            builder.method_22912(1f, 0f, 1f).method_22913(1f, 1f);
            builder.method_22912(-1f, 0f, 1f).method_22913(0f, 1f);
            try (class_9801 built = builder.method_60800()) {
                return RenderSystem.getDevice().createBuffer(() -> "Beautiful Stars big star quad", 32, built.method_60818());
            }
        }
    }
}
