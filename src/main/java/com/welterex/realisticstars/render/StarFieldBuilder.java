/*
 * Generates the star sky as up to three quad lists (static, moving and freeze), uploads each list
 * as its own vertex buffer, and returns the buffers in a Result with their index counts and
 * per-band offsets. A fixed-seed pass over 1500 candidate slots is filtered around an active big
 * star. Quads in its occlusion cone are dropped, quads in the surrounding ring go to the freeze
 * list, and the rest are split into static or moving by a direction hash. A ring top-up and
 * optional bonus stars follow. A final sort by twilight threshold must come before both upload and
 * band-offset building, so that vertex order and offsets agree.
 */
package com.welterex.realisticstars.render;

import com.welterex.realisticstars.RealisticStarsClient;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.config.StarsSettings;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public final class StarFieldBuilder {
    /**
     * Number of candidate positions tried in the first pass. At an amount of 100, vanillaTarget
     * equals this, yet fewer stars are kept because createStarQuad rejects some samples.
     */
    private static final int VANILLA_STAR_SLOTS = 1500;
    /**
     * Largest bonus count requested. At 1500 per 100 percent of amount, it is reached near an
     * amount of 633.
     */
    private static final int MAX_BONUS_STARS = 8000;
    /**
     * Each quad is centred at its sky direction times this distance from the origin.
     */
    private static final float SKY_RADIUS = 100.0f;

    private StarFieldBuilder() {
    }

    /**
     * vanillaSizeScale multiplies every quad's half-size. Config and big-star state come from
     * RealisticStarsClient, and built-in values are used when no config is loaded.
     */
    public static Result build(float vanillaSizeScale) {
        StarsConfig cfg = RealisticStarsClient.getConfig();
        StarsSettings stars = cfg != null ? cfg.stars : null;
        BigStarSettings big = RealisticStarsClient.getBigStarForRender();
        boolean preview = RealisticStarsClient.isBigStarPreviewActive();

        // Values used without a config: staticRatio 0.45, freeze degrees 12 and amount 100.
        float staticRatio = stars != null ? class_3532.method_15363(stars.staticRatio, 0.0f, 1.0f) : 0.45f;
        float freezeDeg = stars != null ? class_3532.method_15363(stars.bigStarFreezeDegrees, 2.0f, 90.0f) : 12.0f;
        float amountPercent = stars != null ? class_3532.method_15363(stars.amount, 0.0f, 1500.0f) : 100.0f;

        // Example: amount 60 gives 1500 × 0.6 = 900 first-pass stars. Amount 250 gives 3750,
        // bounded to 1500 here, plus 1500 × 1.5 = 2250 bonus stars.
        int vanillaTarget = class_3532.method_15340((int) (VANILLA_STAR_SLOTS * (amountPercent / 100.0f)), 0, VANILLA_STAR_SLOTS);
        int bonusTarget = amountPercent > 100.0f
                ? class_3532.method_15340((int) (VANILLA_STAR_SLOTS * (amountPercent / 100.0f - 1.0f)), 0, MAX_BONUS_STARS)
                : 0;

        // These stay null or zero without a big star, and every later use is guarded by
        // hasBigStar.
        Vector3f bigDir = null;
        float occludeDeg = 0.0f;
        float freezeOuterDeg = 0.0f;
        boolean hasBigStar = BigStarHitbox.isActive(big, preview);
        if (hasBigStar) {
            bigDir = big.direction();
            occludeDeg = BigStarHitbox.occludeDegrees(big);
            freezeOuterDeg = BigStarHitbox.freezeOuterDegrees(big, freezeDeg);
        }

        // The fixed seed makes every build draw the same candidate sequence, so stars keep their
        // positions across rebuilds.
        class_5819 random = class_5819.method_43049(10842L);
        List<StarQuad> staticQuads = new ArrayList<>();
        List<StarQuad> movingQuads = new ArrayList<>();
        List<StarQuad> freezeQuads = new ArrayList<>();

        // All 1500 slots are sampled even after vanillaTarget is met. This keeps the random
        // sequence unchanged, so changing the amount alters which candidates are kept, not where
        // they fall.
        for (int i = 0; i < VANILLA_STAR_SLOTS; i++) {
            StarQuad quad = createStarQuad(random, vanillaSizeScale);
            if (quad == null) continue;
            // Stars in the occlusion cone are discarded and count toward no target.
            if (hasBigStar && BigStarHitbox.inOccludeZone(quad, bigDir, occludeDeg)) {
                continue;
            }
            // Freeze quads are kept regardless of vanillaTarget, which limits only the static and
            // moving lists combined.
            if (hasBigStar && BigStarHitbox.shouldFreeze(quad, bigDir, occludeDeg, freezeOuterDeg)) {
                freezeQuads.add(quad);
            } else if (staticQuads.size() + movingQuads.size() < vanillaTarget) {
                if (isStaticByDirection(quad.skyDirection(), staticRatio)) {
                    staticQuads.add(quad);
                } else {
                    movingQuads.add(quad);
                }
            }
        }

        // The ring target grows with ring width. For example, occlude 5 and outer 20 degrees gives
        // 20 + 15 × 2.2 = 53, within the 16 to 90 bounds.
        if (hasBigStar) {
            int clusterTarget = class_3532.method_15340((int) (20.0f + (freezeOuterDeg - occludeDeg) * 2.2f), 16, 90);
            fillFreezeRing(freezeQuads, bigDir, occludeDeg, freezeOuterDeg, vanillaSizeScale, clusterTarget);
        }

        // The bonus stars use their own seed derived from the amount, so they never disturb the
        // first pass's sequence. Every accepted bonus quad counts, whichever list it joins.
        if (bonusTarget > 0) {
            class_5819 bonusRandom = class_5819.method_43049(50841L + (long) (amountPercent * 97.0f));
            int bonusAdded = 0;
            int attempts = 0;
            // The cap of 40 attempts per wanted star ends the loop even when most samples are
            // rejected or occluded.
            int maxAttempts = bonusTarget * 40;
            while (bonusAdded < bonusTarget && attempts < maxAttempts) {
                attempts++;
                StarQuad quad = createStarQuad(bonusRandom, vanillaSizeScale);
                if (quad == null) continue;
                if (hasBigStar && BigStarHitbox.inOccludeZone(quad, bigDir, occludeDeg)) continue;
                if (hasBigStar && BigStarHitbox.shouldFreeze(quad, bigDir, occludeDeg, freezeOuterDeg)) {
                    freezeQuads.add(quad);
                    bonusAdded++;
                } else if (isStaticByDirection(quad.skyDirection(), staticRatio)) {
                    staticQuads.add(quad);
                    bonusAdded++;
                } else {
                    movingQuads.add(quad);
                    bonusAdded++;
                }
            }
        }

        // Sorting puts stars with similar thresholds next to each other. bandOffsets and the
        // renderer's per-band vertex ranges rely on this order, so it must happen before upload.
        sortByTwilight(staticQuads);
        sortByTwilight(movingQuads);
        sortByTwilight(freezeQuads);

        // Each four-vertex quad counts six indices, and these totals become the Result's index
        // counts.
        int staticVertices = staticQuads.size() * 6;
        int movingVertices = movingQuads.size() * 6;
        int freezeVertices = freezeQuads.size() * 6;
        // With no quads in any list, no buffer is created. primaryBuffer then falls back to
        // emptyBuffer.
        if (staticVertices == 0 && movingVertices == 0 && freezeVertices == 0) {
            return new Result(null, null, null, 0, 0, 0, null, null, null);
        }

        // An empty list yields a null buffer instead of an upload.
        GpuBuffer staticBuffer = uploadQuads(staticQuads, "Beautiful Stars static field");
        GpuBuffer movingBuffer = uploadQuads(movingQuads, "Beautiful Stars moving field");
        GpuBuffer freezeBuffer = uploadQuads(freezeQuads, "Beautiful Stars freeze field");
        return new Result(
                staticBuffer, movingBuffer, freezeBuffer,
                staticVertices, movingVertices, freezeVertices,
                bandOffsets(staticQuads), bandOffsets(movingQuads), bandOffsets(freezeQuads)
        );
    }

    private static void sortByTwilight(List<StarQuad> quads) {
        // Ascending order, lowest threshold first.
        quads.sort(Comparator.comparingDouble(StarQuad::twilightThreshold));
    }

    /**
     * Returns null for an empty list, matching uploadQuads, and the renderer skips drawing when
     * offsets are null. Thresholds are copied in the list's already-sorted order, which
     * buildBandOffsets requires.
     */
    private static int[] bandOffsets(List<StarQuad> quads) {
        if (quads.isEmpty()) {
            return null;
        }
        float[] thresholds = new float[quads.size()];
        for (int i = 0; i < quads.size(); i++) {
            thresholds[i] = quads.get(i).twilightThreshold();
        }
        return StarTwilightFade.buildBandOffsets(quads.size(), thresholds);
    }

    /**
     * Adds freeze stars sampled only inside the ring between innerDeg and outerDeg around bigDir
     * until the list reaches targetCount. Nothing is added when the target is already met or the
     * ring is no wider than 0.1 degree.
     */
    private static void fillFreezeRing(
            List<StarQuad> freezeQuads,
            Vector3f bigDir,
            float innerDeg,
            float outerDeg,
            float vanillaSizeScale,
            int targetCount
    ) {
        if (freezeQuads.size() >= targetCount || outerDeg <= innerDeg + 0.1f) {
            return;
        }

        // The seed comes from the big star's direction bits, so the same direction reproduces the
        // same ring stars, while moving the star reshuffles them.
        long seed = 0x2a5aL
                ^ ((long) Float.floatToIntBits(bigDir.x) * 374761393L)
                ^ ((long) Float.floatToIntBits(bigDir.y) * 668265263L)
                ^ ((long) Float.floatToIntBits(bigDir.z) * 2246822519L);
        class_5819 ringRandom = class_5819.method_43049(seed);
        int attempts = 0;
        // Rejected and occluded samples do not count, so 60 attempts per target star bound the
        // loop.
        int maxAttempts = targetCount * 60;
        while (freezeQuads.size() < targetCount && attempts < maxAttempts) {
            attempts++;
            Vector3f dir = randomDirectionInRing(ringRandom, bigDir, innerDeg, outerDeg);
            StarQuad quad = createStarQuadAtDirection(ringRandom, dir, vanillaSizeScale);
            if (quad == null) continue;
            // Re-checks with BigStarHitbox so that ring stars follow the same occlusion rule as
            // the main pass.
            if (BigStarHitbox.inOccludeZone(quad, bigDir, innerDeg)) continue;
            freezeQuads.add(quad);
        }
    }

    /**
     * Drawing cosTheta evenly between the two cosines spreads directions evenly over the spherical
     * band, and phi turns them around the axis. Example: inner 60 and outer 90 give cosines 0.5
     * and 0, and u = 0.5 yields cosTheta 0.25, about 75.5 degrees off the axis.
     */
    private static Vector3f randomDirectionInRing(class_5819 random, Vector3f axis, float innerDeg, float outerDeg) {
        float innerRad = (float) Math.toRadians(innerDeg);
        float outerRad = (float) Math.toRadians(outerDeg);
        float cosInner = class_3532.method_15362(innerRad);
        float cosOuter = class_3532.method_15362(outerRad);

        float u = random.method_43057();
        float v = random.method_43057();
        float cosTheta = cosInner - (cosInner - cosOuter) * u;
        float sinTheta = class_3532.method_15355(Math.max(0.0f, 1.0f - cosTheta * cosTheta));
        float phi = (float) (v * Math.PI * 2.0);

        // When the axis is near vertical, the x axis replaces +Y as reference so the cross product
        // does not shrink toward zero.
        Vector3f ref = Math.abs(axis.y) < 0.9f ? new Vector3f(0.0f, 1.0f, 0.0f) : new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f tangent = axis.cross(ref, new Vector3f());
        if (tangent.lengthSquared() < 1.0E-6f) {
            tangent.set(1.0f, 0.0f, 0.0f);
        }
        tangent.normalize();
        // tangent and bitangent are perpendicular to the axis and to each other, forming the basis
        // that phi rotates through.
        Vector3f bitangent = axis.cross(tangent, new Vector3f()).normalize();

        Vector3f dir = new Vector3f(axis).mul(cosTheta);
        dir.add(new Vector3f(tangent).mul(class_3532.method_15362(phi) * sinTheta));
        dir.add(new Vector3f(bitangent).mul(class_3532.method_15374(phi) * sinTheta));
        return dir.normalize();
    }

    /**
     * Builds one square of half-size (0.15 + 0.1 × a random value) × vanillaSizeScale, centred at
     * skyDirection × SKY_RADIUS, with a random roll. Two random calls are consumed per quad, which
     * advances the shared generator.
     */
    private static StarQuad createStarQuadAtDirection(class_5819 random, Vector3f skyDirection, float vanillaSizeScale) {
        float halfSize = (0.15f + random.method_43057() * 0.1f) * vanillaSizeScale;
        Vector3f center = new Vector3f(skyDirection).mul(SKY_RADIUS);
        float rollAngle = (float) (random.method_43058() * (float) Math.PI * 2.0);
        // rotateTowards aims the quad's normal back at the origin with +Y as up, so corners laid
        // out in the XY plane lie tangent to the sky sphere.
        Matrix3f orientation = new Matrix3f()
                .rotateTowards(new Vector3f(center).negate(), new Vector3f(0.0f, 1.0f, 0.0f))
                .rotateZ(-rollAngle);

        // uploadQuads writes the corners in this order, four per quad, which the renderer's start
        // × 4 base vertex assumes.
        Vector3f[] corners = new Vector3f[4];
        corners[0] = new Vector3f(halfSize, -halfSize, 0.0f).mul(orientation).add(center);
        corners[1] = new Vector3f(halfSize, halfSize, 0.0f).mul(orientation).add(center);
        corners[2] = new Vector3f(-halfSize, halfSize, 0.0f).mul(orientation).add(center);
        corners[3] = new Vector3f(-halfSize, -halfSize, 0.0f).mul(orientation).add(center);
        Vector3f dir = new Vector3f(skyDirection);
        // The threshold depends only on the direction, so a star fades at the same point on every
        // rebuild.
        float threshold = StarTwilightFade.thresholdForDirection(dir.x, dir.y, dir.z);
        return new StarQuad(corners, dir, halfSize, threshold);
    }

    // Deterministic split between static and moving stars, based on a hash of the direction.
    private static boolean isStaticByDirection(Vector3f skyDirection, float staticRatio) {
        int hash = Float.floatToIntBits(skyDirection.x);
        hash = 31 * hash + Float.floatToIntBits(skyDirection.y);
        hash = 31 * hash + Float.floatToIntBits(skyDirection.z);
        // floorMod keeps the bucket in 0 to 999 even when the multiplied hash overflows negative.
        // With staticRatio 0.45 the cut is 450, so buckets 0 to 449 are static.
        int bucket = Math.floorMod(hash * 374761393, 1000);
        return bucket < (int) (staticRatio * 1000.0f);
    }

    /**
     * Samples whose distSq falls outside the open range 0.01 to 1 return null, which callers treat
     * as a skipped slot. Kept points are normalized into a direction.
     */
    private static StarQuad createStarQuad(class_5819 random, float vanillaSizeScale) {
        float dx = random.method_43057() * 2.0f - 1.0f;
        float dy = random.method_43057() * 2.0f - 1.0f;
        float dz = random.method_43057() * 2.0f - 1.0f;
        float distSq = class_3532.method_60677(dx, dy, dz);
        if (distSq > 0.010000001f && distSq < 1.0f) {
            return createStarQuadAtDirection(random, new Vector3f(dx, dy, dz).normalize(), vanillaSizeScale);
        }
        return null;
    }

    /**
     * Corners are written in list order into an allocator sized for exactly quads.size() × 4
     * vertices, and the finished mesh is copied into a new GPU buffer named by label. The
     * allocator and mesh data close when the try blocks exit, while the returned buffer outlives
     * them.
     */
    private static GpuBuffer uploadQuads(List<StarQuad> quads, String label) {
        if (quads.isEmpty()) {
            return null;
        }

        int vertexCount = quads.size() * 4;
        try (class_9799 allocator = class_9799.method_72201(
                class_290.field_1592.getVertexSize() * vertexCount
        )) {
            class_287 builder = new class_287(
                    allocator,
                    VertexFormat.class_5596.field_27382,
                    class_290.field_1592
            );

            for (StarQuad quad : quads) {
                for (Vector3f corner : quad.corners()) {
                    builder.method_60830(corner);
                }
            }

            try (class_9801 meshData = builder.method_60800()) {
                return RenderSystem.getDevice().createBuffer(
                        () -> label,
                        40,
                        meshData.method_60818()
                );
            }
        }
    }

    /**
     * A placeholder of four vertices, all at (0, SKY_RADIUS, 0), so anything drawn from it has
     * zero area.
     */
    private static GpuBuffer emptyBuffer() {
        try (class_9799 allocator = class_9799.method_72201(class_290.field_1592.getVertexSize() * 4)) {
            class_287 builder = new class_287(allocator, VertexFormat.class_5596.field_27382, class_290.field_1592);
            builder.method_22912(0.0f, SKY_RADIUS, 0.0f);
            builder.method_22912(0.0f, SKY_RADIUS, 0.0f);
            builder.method_22912(0.0f, SKY_RADIUS, 0.0f);
            builder.method_22912(0.0f, SKY_RADIUS, 0.0f);
            try (class_9801 meshData = builder.method_60800()) {
                return RenderSystem.getDevice().createBuffer(
                        () -> "Beautiful Stars empty field",
                        32,
                        meshData.method_60818()
                );
            }
        }
    }

    /**
     * skyDirection is the unit direction to the quad's centre, and twilightThreshold drives both
     * the sort and the band split.
     */
    public record StarQuad(
            Vector3f[] corners,
            Vector3f skyDirection,
            float halfSize,
            float twilightThreshold
    ) {
    }

    /**
     * Index counts are six per quad. Each band offset array holds BANDS + 1 quad indices, or is
     * null when that list is empty.
     */
    public record Result(
            GpuBuffer staticBuffer,
            GpuBuffer movingBuffer,
            GpuBuffer freezeBuffer,
            int staticIndexCount,
            int movingIndexCount,
            int freezeIndexCount,
            int[] staticBandOffsets,
            int[] movingBandOffsets,
            int[] freezeBandOffsets
    ) {
        public int totalIndexCount() {
            return staticIndexCount + movingIndexCount + freezeIndexCount;
        }

        /**
         * Prefers the static buffer, then moving, then freeze. When none exists, a new placeholder
         * buffer is created on each call.
         */
        public GpuBuffer primaryBuffer() {
            if (staticIndexCount > 0 && staticBuffer != null) return staticBuffer;
            if (movingBuffer != null) return movingBuffer;
            if (freezeBuffer != null) return freezeBuffer;
            return emptyBuffer();
        }
    }
}
