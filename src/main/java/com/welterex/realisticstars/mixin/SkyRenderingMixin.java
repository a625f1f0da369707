/*
 * Replaces the sky renderer's single star buffer with a star field split into STATIC, MOVING and
 * FREEZE buckets, each with its own vertex buffer, index count and band offsets, rebuilt when a
 * settings signature changes. The sky method method_62307 drives the star draw method method_62310
 * several times: once for the STATIC bucket, once as its own call with the pass set to MOVING,
 * then for extra rotated copies of the moving stars, and for the FREEZE bucket and a big star with
 * the star rotation undone. Static fields carry the current pass, layer and count factor into the
 * injectors on method_62310, which swap its vertex buffer, index counts and brightness to match.
 * During twilight a bucket's draw can be handed to StarTwilightRenderer and the original draw
 * cancelled.
 */
package com.welterex.realisticstars.mixin;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.SkyRenderingHooks;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.config.StarsSettings;
import com.welterex.realisticstars.render.BigStarRenderer;
import com.welterex.realisticstars.render.StarBrightnessModifiers;
import com.welterex.realisticstars.render.StarFieldBuilder;
import com.welterex.realisticstars.render.StarFieldSignature;
import com.welterex.realisticstars.render.StarRenderPass;
import com.welterex.realisticstars.render.StarTwilightFade;
import com.welterex.realisticstars.render.StarTwilightRenderer;
import com.welterex.realisticstars.render.StarTwilightState;
import com.mojang.blaze3d.buffers.GpuBuffer;

import net.minecraft.class_12131;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9975.class)
public abstract class SkyRenderingMixin {

    /**
     * The sky renderer's own star buffer, made mutable so a rebuilt field's primary buffer can
     * replace it; it is the vertex source of the ALL pass.
     */
    @Shadow
    @Final
    @Mutable
    private GpuBuffer field_53145;

    /**
     * Total index count of the field, overwritten on every rebuild with the builder's total and
     * used by the ALL pass.
     */
    @Shadow
    @Mutable
    private int field_58198;

    /**
     * True only while renderExtraStarLayers draws its copies; skipEmptyPasses and the twilight
     * injector then return early, and modifyDrawCount scales the count by layerCountFactor.
     */
    @Unique private static boolean realisticstars$renderingExtraStars;
    /**
     * Layer number handed to the brightness modifier and twilight renderer: 0 for the base field,
     * 1 and up for extra copies.
     */
    @Unique private static int realisticstars$starLayer;
    /**
     * Fraction of the moving stars drawn in the current extra layer, clamped to 0..1 where it is
     * read and reset to 1 after each layering run.
     */
    @Unique private static float realisticstars$layerCountFactor = 1.0F;
    /**
     * Bucket that the next method_62310 call draws; each code path that sets another value sets
     * ALL again afterwards. Static, so shared by every instance.
     */
    @Unique private static StarRenderPass realisticstars$pass = StarRenderPass.ALL;

    /**
     * Per-bucket index counts written by rebuildField; static, so shared by every instance. A
     * count of zero or less makes skipEmptyPasses cancel that bucket's draw.
     */
    @Unique private static int realisticstars$staticStarIndexCount;
    @Unique private static int realisticstars$movingStarIndexCount;
    @Unique private static int realisticstars$freezeStarIndexCount;
    /**
     * Brightness of the latest method_62310 call, kept for the twilight check and stagger
     * computation.
     */
    @Unique private static float realisticstars$vanillaNightBrightness;

    /**
     * Band offsets of each bucket from the builder, passed with the matching buffer to
     * StarTwilightRenderer.
     */
    @Unique private int[] realisticstars$staticBandOffsets;
    @Unique private int[] realisticstars$movingBandOffsets;
    @Unique private int[] realisticstars$freezeBandOffsets;

    /**
     * Vertex buffers of the three buckets, bound by selectVertexBuffer in place of the vanilla one
     * and closed through releaseBuffers when replaced.
     */
    @Unique private GpuBuffer realisticstars$staticStarVertexBuffer;
    @Unique private GpuBuffer realisticstars$movingStarVertexBuffer;
    @Unique private GpuBuffer realisticstars$freezeStarVertexBuffer;

    /**
     * Signature of the settings the current field was built from; MIN_VALUE forces a rebuild at
     * the next check unless compute yields that exact value.
     */
    @Unique private int realisticstars$fieldSignature = Integer.MIN_VALUE;

    /**
     * Calls to this shadow reach the real draw method, so each call made here passes through every
     * injector on it.
     */
    @Shadow
    private void method_62310(float starBrightness, class_4587 matrices) {}

    @Shadow
    protected abstract GpuBuffer method_65233();

    // When the invalidate callback runs, reset the signature so the next render rebuilds the field.
    @Inject(method = "<init>(Lnet/minecraft/class_1060;Lnet/minecraft/class_11697;)V", at = @At("TAIL"))
    private void realisticstars$registerHooks(CallbackInfo ci) {
        // The lambda writes this instance's signature, so the next prepareStarField with
        // brightness above zero sees a mismatch and rebuilds.
        SkyRenderingHooks.registerInvalidateCallback(() -> realisticstars$fieldSignature = Integer.MIN_VALUE);
    }

    // Replaces the vanilla star buffer with a field split into STATIC / MOVING / FREEZE buffers.
    @Inject(method = "method_65233()Lcom/mojang/blaze3d/buffers/GpuBuffer;", at = @At("HEAD"), cancellable = true)
    private void realisticstars$buildSplitStarField(CallbackInfoReturnable<GpuBuffer> cir) {
        // Building here also fills the counts and band offsets, so buffers and counts come from
        // one result.
        StarFieldBuilder.Result result = realisticstars$rebuildField();
        this.realisticstars$staticStarVertexBuffer = result.staticBuffer();
        this.realisticstars$movingStarVertexBuffer = result.movingBuffer();
        this.realisticstars$freezeStarVertexBuffer = result.freezeBuffer();
        // The primary buffer becomes the method's return value and the vanilla body is skipped.
        cir.setReturnValue(result.primaryBuffer());
        cir.cancel();
    }

    @Inject(method = "method_62310(FLnet/minecraft/class_4587;)V", at = @At("HEAD"), cancellable = true)
    private void realisticstars$skipEmptyPasses(float starBrightness, class_4587 matrices, CallbackInfo ci) {
        // Extra layers run with pass MOVING and a scaled count, so they are never cancelled here.
        if (realisticstars$renderingExtraStars) {
            return;
        }

        // Each bucket pass with no indices is cancelled, so the draw method does nothing for it;
        // the ALL pass always falls through.
        if (realisticstars$pass == StarRenderPass.STATIC
                && realisticstars$staticStarIndexCount <= 0) {
            ci.cancel();
            return;
        }

        if (realisticstars$pass == StarRenderPass.MOVING
                && realisticstars$movingStarIndexCount <= 0) {
            ci.cancel();
            return;
        }

        if (realisticstars$pass == StarRenderPass.FREEZE
                && realisticstars$freezeStarIndexCount <= 0) {
            ci.cancel();
        }
    }

    @Inject(
            method = "method_62307(Lnet/minecraft/class_4587;FFFLnet/minecraft/class_12131;FF)V",
            at = @At("HEAD")
    )
    private void realisticstars$prepareStarField(
            class_4587 matrices,
            float sunAngle,
            float moonAngle,
            float starAngle,
            class_12131 moonPhase,
            float alpha,
            float starBrightness,
            CallbackInfo ci
    ) {
        // Rebuilding is skipped while stars are invisible, so a settings change takes effect on
        // the first frame with star brightness above zero.
        if (starBrightness > 0.0F) {
            realisticstars$rebuildFieldIfNeeded();
        }
    }

    /**
     * Builds the star field from the current settings and updates the signature, index counts and band offsets.
     */
    @Unique
    private StarFieldBuilder.Result realisticstars$rebuildField() {
        // Size is clamped to 0.5..3; only size is passed to the builder, while the stars settings
        // and big star feed the signature.
        float size = realisticstars$getConfiguredStarSize();
        StarsSettings stars = realisticstars$stars();
        BigStarSettings bigStar = RealisticStarsClient.getBigStarForRender();

        realisticstars$fieldSignature = StarFieldSignature.compute(size, stars, bigStar);

        StarFieldBuilder.Result result = StarFieldBuilder.build(size);

        // The shadowed total makes the ALL pass and the twilight ALL branch cover the whole field.
        field_58198 = result.totalIndexCount();
        realisticstars$staticStarIndexCount = result.staticIndexCount();
        realisticstars$movingStarIndexCount = result.movingIndexCount();
        realisticstars$freezeStarIndexCount = result.freezeIndexCount();
        realisticstars$staticBandOffsets = result.staticBandOffsets();
        realisticstars$movingBandOffsets = result.movingBandOffsets();
        realisticstars$freezeBandOffsets = result.freezeBandOffsets();
        return result;
    }

    /**
     * Rebuilds the field and swaps the buffers only when the settings signature has changed,
     * then releases the old buffers that are no longer used.
     */
    @Unique
    private void realisticstars$rebuildFieldIfNeeded() {
        // Same three inputs as rebuildField, so an unchanged setup reproduces the stored signature
        // and the method returns without touching any buffer.
        float size = realisticstars$getConfiguredStarSize();
        StarsSettings stars = realisticstars$stars();
        BigStarSettings bigStar = RealisticStarsClient.getBigStarForRender();

        int signature = StarFieldSignature.compute(size, stars, bigStar);
        if (signature == realisticstars$fieldSignature) {
            return;
        }

        try {
            StarFieldBuilder.Result result = realisticstars$rebuildField();

            // Old buffers are captured before the fields are replaced so they can be closed once
            // the new ones are installed.
            final GpuBuffer oldPrimary = this.field_53145;
            final GpuBuffer oldStatic = this.realisticstars$staticStarVertexBuffer;
            final GpuBuffer oldMoving = this.realisticstars$movingStarVertexBuffer;
            final GpuBuffer oldFreeze = this.realisticstars$freezeStarVertexBuffer;

            this.realisticstars$staticStarVertexBuffer = result.staticBuffer();
            this.realisticstars$movingStarVertexBuffer = result.movingBuffer();
            this.realisticstars$freezeStarVertexBuffer = result.freezeBuffer();
            this.field_53145 = result.primaryBuffer();

            // Both sets are passed so a buffer object that the new result reuses is not closed.
            realisticstars$releaseBuffers(oldPrimary, oldStatic, oldMoving, oldFreeze,
                    this.field_53145, this.realisticstars$staticStarVertexBuffer,
                    this.realisticstars$movingStarVertexBuffer,
                    this.realisticstars$freezeStarVertexBuffer);
        } catch (Throwable e) {
            // Rendering goes on even if the build or the swap fails.
        }
    }

    /**
     * Compares each of oldPrimary/oldStatic/oldMoving/oldFreeze by identity with
     * newPrimary/newStatic/newMoving/newFreeze (and oldStatic/oldMoving/oldFreeze with the other old buffers),
     * so a buffer that is still in use or shared is not closed.
     */
    @Unique
    private static void realisticstars$releaseBuffers(
            GpuBuffer oldPrimary, GpuBuffer oldStatic, GpuBuffer oldMoving, GpuBuffer oldFreeze,
            GpuBuffer newPrimary, GpuBuffer newStatic, GpuBuffer newMoving, GpuBuffer newFreeze
    ) {
        // Each old bucket buffer survives if it is another old buffer or any new one; the old
        // primary, handled last, is checked only against the new set. Example: if old static and
        // old primary are one object, the first call keeps it and the last call closes it once.
        realisticstars$closeIfUnused(oldStatic, oldPrimary, oldMoving, oldFreeze, newPrimary, newStatic, newMoving, newFreeze);
        realisticstars$closeIfUnused(oldMoving, oldPrimary, oldStatic, oldFreeze, newPrimary, newStatic, newMoving, newFreeze);
        realisticstars$closeIfUnused(oldFreeze, oldPrimary, oldStatic, oldMoving, newPrimary, newStatic, newMoving, newFreeze);
        realisticstars$closeIfUnused(oldPrimary, newPrimary, newStatic, newMoving, newFreeze);
    }

    /** Closes buffer, unless it is the same object as one of the keep buffers. */
    @Unique
    private static void realisticstars$closeIfUnused(GpuBuffer buffer, GpuBuffer... keep) {
        // A null buffer is ignored.
        if (buffer == null) return;
        for (GpuBuffer k : keep) {
            // Comparison is by identity, not equals.
            if (buffer == k) return;
        }
        buffer.close();
    }

    @Inject(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At("HEAD"),
            order = 100
    )
    private void realisticstars$captureVanillaNight(
            float brightness,
            class_4587 matrices,
            CallbackInfo ci
    ) {
        // Static so staggeredTwilightStars, which carries order 200 against this injector's 100,
        // can read it.
        realisticstars$vanillaNightBrightness = brightness;
        class_310 mc = class_310.method_1551();
        // StarTwilightState is updated with brightness and world time only when field_1687 is not
        // null.
        if (mc.field_1687 != null) {
            StarTwilightState.update(brightness, mc.field_1687.method_75260());
        }
    }

    @Inject(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At("HEAD"),
            cancellable = true,
            order = 200
    )
    private void realisticstars$staggeredTwilightStars(
            float brightness,
            class_4587 matrices,
            CallbackInfo ci
    ) {
        // The twilight takeover needs stars enabled, no extra layer in progress, and
        // StarTwilightFade reporting twilight for the captured brightness; otherwise the draw
        // continues normally.
        StarsSettings stars = realisticstars$stars();
        if (stars == null || !stars.enabled) {
            return;
        }
        if (realisticstars$renderingExtraStars) {
            return;
        }
        if (!StarTwilightFade.isTwilight(realisticstars$vanillaNightBrightness)) {
            return;
        }

        // Buffer, band offsets and index count are chosen from the current pass.
        GpuBuffer indexBuffer = null;
        int[] bandOffsets = null;
        int indexCount = 0;

        if (realisticstars$pass == StarRenderPass.STATIC) {
            indexBuffer = realisticstars$staticStarVertexBuffer;
            bandOffsets = realisticstars$staticBandOffsets;
            indexCount = realisticstars$staticStarIndexCount;
        } else if (realisticstars$pass == StarRenderPass.MOVING) {
            indexBuffer = realisticstars$movingStarVertexBuffer;
            bandOffsets = realisticstars$movingBandOffsets;
            indexCount = realisticstars$renderingExtraStars
                    ? Math.max(
                            0,
                            (int) ((realisticstars$movingStarIndexCount / 6) * class_3532.method_15363(realisticstars$layerCountFactor, 0.0F, 1.0F))
                    ) * 6
                    : realisticstars$movingStarIndexCount;
        } else if (realisticstars$pass == StarRenderPass.FREEZE) {
            indexBuffer = realisticstars$freezeStarVertexBuffer;
            bandOffsets = realisticstars$freezeBandOffsets;
            indexCount = realisticstars$freezeStarIndexCount;
        } else {
            // ALL pass — use the primary buffer
            indexBuffer = this.field_53145;
            // The ALL pass pairs the primary buffer and total count with the moving band offsets.
            bandOffsets = realisticstars$movingBandOffsets;
            indexCount = this.field_58198;
        }

        // Missing buffer, offsets or indices fall back to the normal draw.
        if (indexBuffer == null || indexCount <= 0 || bandOffsets == null) {
            return;
        }

        // Time stays 0 when no world is loaded.
        long timeOfDay = 0L;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            timeOfDay = mc.field_1687.method_75260();
        }

        // Stagger progress comes from StarTwilightState for the captured brightness and time of
        // day.
        float stagger = StarTwilightState.staggerProgress(realisticstars$vanillaNightBrightness, timeOfDay);
        StarTwilightRenderer.draw(
                realisticstars$vanillaNightBrightness,
                stagger,
                matrices,
                indexBuffer,
                bandOffsets,
                indexCount,
                stars,
                realisticstars$starLayer
        );
        // Cancelling replaces the original draw of this pass with the twilight renderer's.
        ci.cancel();
    }

    @ModifyVariable(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private float realisticstars$modifyStarBrightness(float brightness) {
        // Applied on every call, base field and extra copies alike; starLayer (0 for the base
        // field) lets the modifier tell them apart.
        return StarBrightnessModifiers.apply(brightness, realisticstars$stars(), realisticstars$starLayer);
    }

    @ModifyArg(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderPass;setVertexBuffer(ILcom/mojang/blaze3d/buffers/GpuBuffer;)V"
            ),
            index = 1
    )
    private GpuBuffer realisticstars$selectVertexBuffer(GpuBuffer original) {
        // Bucket passes whose buffer exists bind it instead of the vanilla vertex buffer; ALL, or
        // a bucket without a buffer, keeps the original.
        if (realisticstars$pass == StarRenderPass.STATIC
                && realisticstars$staticStarVertexBuffer != null) {
            return realisticstars$staticStarVertexBuffer;
        }

        if (realisticstars$pass == StarRenderPass.MOVING
                && realisticstars$movingStarVertexBuffer != null) {
            return realisticstars$movingStarVertexBuffer;
        }

        if (realisticstars$pass == StarRenderPass.FREEZE
                && realisticstars$freezeStarVertexBuffer != null) {
            return realisticstars$freezeStarVertexBuffer;
        }

        return original;
    }

    @ModifyArg(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem$class_5590;method_68274(I)Lcom/mojang/blaze3d/buffers/GpuBuffer;"
            ),
            index = 0
    )
    private int realisticstars$modifyIndexBufferSize(int requested) {
        // The size passed to method_68274 becomes the bucket's index count, matching the draw
        // count set below; the ALL pass keeps the requested size.
        if (realisticstars$pass == StarRenderPass.STATIC) {
            return realisticstars$staticStarIndexCount;
        }

        if (realisticstars$pass == StarRenderPass.MOVING) {
            return realisticstars$movingStarIndexCount;
        }

        if (realisticstars$pass == StarRenderPass.FREEZE) {
            return realisticstars$freezeStarIndexCount;
        }

        return requested;
    }

    @ModifyArg(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderPass;drawIndexed(IIII)V"
            ),
            index = 1
    )
    private int realisticstars$keepBaseVertexZero(int baseVertex) {
        // The second int argument of drawIndexed is set to 0 on every pass.
        return 0;
    }

    @ModifyArg(
            method = "method_62310(FLnet/minecraft/class_4587;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderPass;drawIndexed(IIII)V"
            ),
            index = 2
    )
    private int realisticstars$modifyDrawCount(int originalIndexCount) {
        // Bucket passes draw their own counts; MOVING uses the full count only outside extra
        // layers.
        if (realisticstars$pass == StarRenderPass.STATIC) {
            return realisticstars$staticStarIndexCount;
        }

        if (realisticstars$pass == StarRenderPass.MOVING && !realisticstars$renderingExtraStars) {
            return realisticstars$movingStarIndexCount;
        }

        if (realisticstars$pass == StarRenderPass.FREEZE) {
            return realisticstars$freezeStarIndexCount;
        }

        // ALL passes outside extra layers keep the original count.
        if (!realisticstars$renderingExtraStars) {
            return originalIndexCount;
        }

        // Clamp the layer factor to 0..1 to decide how many stars to draw
        float factor = class_3532.method_15363(realisticstars$layerCountFactor, 0.0F, 1.0F);
        // Six indices per star: the count is turned into stars, scaled and multiplied back, so
        // only whole stars are drawn. Example: 6000 indices give 1000 stars; factor 0.42 gives 420
        // stars, so 2520 indices.
        int starCount = realisticstars$movingStarIndexCount / 6;
        int drawStars = Math.max(0, (int) (starCount * factor));

        return drawStars * 6;
    }

    @Inject(
            method = "method_62307(Lnet/minecraft/class_4587;FFFLnet/minecraft/class_12131;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_22903()V",
                    ordinal = 3,
                    shift = At.Shift.AFTER
            )
    )
    private void realisticstars$renderStaticStars(
            class_4587 matrices,
            float sunAngle,
            float moonAngle,
            float starAngle,
            class_12131 moonPhase,
            float alpha,
            float starBrightness,
            CallbackInfo ci
    ) {
        // No static draw when stars are invisible or the bucket is empty.
        if (starBrightness <= 0.0F || realisticstars$staticStarIndexCount <= 0) {
            return;
        }

        // The pass is set around the call so the injectors draw the STATIC bucket, then reset so
        // later calls are not affected; this runs right after the fourth method_22903 call in
        // method_62307.
        realisticstars$pass = StarRenderPass.STATIC;
        this.method_62310(starBrightness, matrices);
        realisticstars$pass = StarRenderPass.ALL;
    }

    @Inject(
            method = "method_62307(Lnet/minecraft/class_4587;FFFLnet/minecraft/class_12131;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_9975;method_62310(FLnet/minecraft/class_4587;)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void realisticstars$beginMovingPass(CallbackInfo ci) {
        // Makes that original method_62310 call draw the MOVING bucket through the injectors.
        realisticstars$pass = StarRenderPass.MOVING;
    }

    /**
     * Right after the vanilla stars, renders the FREEZE bucket and the big star
     * in a frame with the starAngle rotation undone.
     */
    @Inject(
            method = "method_62307(Lnet/minecraft/class_4587;FFFLnet/minecraft/class_12131;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_9975;method_62310(FLnet/minecraft/class_4587;)V",
                    shift = At.Shift.AFTER
            ),
            order = 200
    )
    private void realisticstars$renderFrozenClusterAndBigStar(
            class_4587 matrices,
            float sunAngle,
            float moonAngle,
            float starAngle,
            class_12131 moonPhase,
            float alpha,
            float starBrightness,
            CallbackInfo ci
    ) {
        // Ends the MOVING pass right after the original call, even when stars are invisible.
        realisticstars$pass = StarRenderPass.ALL;

        if (starBrightness <= 0.0F) {
            return;
        }

        matrices.method_22907(class_7833.field_40714.rotation(-starAngle));

        // FREEZE stars (the starAngle rotation is undone, so they keep their place in the sky)
        // The staggered twilight fade is done by realisticstars$staggeredTwilightStars at the HEAD of method_62310.
        if (realisticstars$freezeStarIndexCount > 0) {
            realisticstars$pass = StarRenderPass.FREEZE;
            this.method_62310(starBrightness, matrices);
        }

        // Big star
        BigStarRenderer.render(matrices, starBrightness);

        // Leaves the pass at ALL for anything drawn later.
        realisticstars$pass = StarRenderPass.ALL;
    }

    @Inject(
            method = "method_62307(Lnet/minecraft/class_4587;FFFLnet/minecraft/class_12131;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_9975;method_62310(FLnet/minecraft/class_4587;)V",
                    shift = At.Shift.AFTER
            ),
            order = 100
    )
    private void realisticstars$renderExtraStarLayersAfterMoving(
            class_4587 matrices,
            float sunAngle,
            float moonAngle,
            float starAngle,
            class_12131 moonPhase,
            float alpha,
            float starBrightness,
            CallbackInfo ci
    ) {
        // Extra layers are skipped while stars are invisible.
        if (starBrightness <= 0.0F) {
            return;
        }

        // renderExtraStarLayers also sets MOVING and resets ALL itself; both resets leave the same
        // state.
        realisticstars$pass = StarRenderPass.MOVING;
        realisticstars$renderExtraStarLayers(matrices, starBrightness);
        realisticstars$pass = StarRenderPass.ALL;
    }

    @Unique
    private void realisticstars$renderExtraStarLayers(
            class_4587 matrices,
            float starBrightness
    ) {
        StarsSettings stars = realisticstars$stars();
        if (stars == null || !stars.enabled || realisticstars$movingStarIndexCount <= 0) {
            // With stars disabled or no moving stars, layer state is reset so base draws see layer
            // 0 and a full count.
            realisticstars$starLayer = 0;
            realisticstars$layerCountFactor = 1.0F;
            return;
        }

        // Each 100 of amount above 100 adds one extra layer. Example: amount 250 gives over 1.5,
        // so layer 1 at factor 1 and layer 2 at factor 0.5; amount 100 or less gives no layers.
        float amount = stars.amount;
        float over = Math.max(0.0F, amount - 100.0F) / 100.0F;
        int fullLayers = (int) Math.floor(over);
        float partialLayer = over - fullLayers;

        // Set before drawing so the injectors treat these draws as extra copies.
        realisticstars$renderingExtraStars = true;
        realisticstars$pass = StarRenderPass.MOVING;

        // Layers are numbered from 1 so each copy gets a distinct rotation and brightness layer.
        int layer = 1;
        for (int i = 0; i < fullLayers; i++) {
            realisticstars$drawLayer(matrices, starBrightness, layer++, 1.0F);
        }

        // A fraction up to 0.01 draws nothing; amount 101 gives exactly 0.01 and is skipped.
        if (partialLayer > 0.01F) {
            realisticstars$drawLayer(matrices, starBrightness, layer, partialLayer);
        }

        // Reset afterwards so the next base draw has layer 0 and the full count.
        realisticstars$renderingExtraStars = false;
        realisticstars$starLayer = 0;
        realisticstars$layerCountFactor = 1.0F;
        realisticstars$pass = StarRenderPass.ALL;
    }

    @Unique
    private void realisticstars$drawLayer(
            class_4587 matrices,
            float brightness,
            int layer,
            float countFactor
    ) {
        // Push and pop around the call keep the layer rotations out of later draws.
        matrices.method_22903();
        // Each layer turns by layer×31° and layer×17° about two axes, so copies of the moving
        // bucket land elsewhere in the sky; layer 2 gets 62° and 34°.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(layer * 31.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(layer * 17.0F));

        // Set before the call so the brightness modifier and modifyDrawCount read this layer's
        // values.
        realisticstars$starLayer = layer;
        realisticstars$layerCountFactor = countFactor;

        this.method_62310(brightness, matrices);

        matrices.method_22909();
    }

    @Unique
    private static StarsSettings realisticstars$stars() {
        // With no config the result is null, which callers treat as stars disabled or default
        // size.
        StarsConfig cfg = RealisticStarsClient.getConfig();
        if (cfg == null) {
            return null;
        }

        // Missing settings are replaced by defaults on the config object itself.
        if (cfg.stars == null) {
            cfg.stars = new StarsSettings();
        }

        // Sanitize runs on every access, which happens several times per frame from the injectors.
        cfg.stars.sanitize();
        return cfg.stars;
    }

    @Unique
    private static float realisticstars$getConfiguredStarSize() {
        StarsSettings stars = realisticstars$stars();
        if (stars == null) {
            return 1.0F;
        }

        // Example: a size of 5 becomes 3 and 0.2 becomes 0.5.
        return class_3532.method_15363(stars.size, 0.5F, 3.0F);
    }
}
