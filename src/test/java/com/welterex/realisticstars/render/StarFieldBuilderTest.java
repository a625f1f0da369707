/*
 * Tests StarFieldBuilder, which turns the star settings into three GPU buffers, static, moving and
 * freeze, with their index counts and, for the twilight fade, their per-band offsets. Each star is
 * a quad of 4 vertices of three floats each, with 6 indices, and the checks use this to turn byte
 * sizes and index counts into star counts. The first test watches the sky rebuild the field
 * through frame output; the others call build(1.0F) directly.
 */
package com.welterex.realisticstars.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsSettings;
import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class StarFieldBuilderTest {
    @Test
    void theSkyUploadsTheFieldInThreePartsAndRebuildsItOnlyWhenTheSettingsChange() {
        Game.reset();
        // Reset already rebuilt the field for the defaults, so a frame with unchanged settings
        // uploads nothing.
        assertFalse(Game.run("frame 1").contains("buffer created: Beautiful Stars"));

        Game.config().stars.amount = 50.0F;
        String rebuilt = Game.run("frame 1");
        for (String part : List.of("static", "moving", "freeze")) {
            String label = "Beautiful Stars " + part + " field";
            assertTrue(rebuilt.contains("buffer closed: " + label), rebuilt);
            // The byte size N is taken from the "buffer created: label (N" line and must equal
            // stars × 4 vertices × 12 bytes, where stars = indices / 6.
            int bytes = Integer.parseInt(rebuilt.split("buffer created: " + label + " \\(")[1].split(" ")[0]);
            assertEquals(bytes, Game.draws(label).get(0).indexCount() / 6 * 4 * 12);
        }
    }

    @Test
    void starCountsFollowTheAmountAndStaticRatioWithBonusStarsAbove100PercentInRisingBands() {
        Game.reset();
        Game.config().bigStar.enabled = false;
        StarsSettings stars = Game.config().stars;

        stars.amount = 20.0F;
        StarFieldBuilder.Result fifth = StarFieldBuilder.build(1.0F);
        // Amount 20 percent yields 300 stars in total, split between static and moving; the big
        // star is off, so the freeze ring is empty.
        assertEquals(300 * 6, fifth.staticIndexCount() + fifth.movingIndexCount());
        assertTrue(fifth.staticIndexCount() > 0 && fifth.movingIndexCount() > 0);
        assertEquals(0, fifth.freezeIndexCount());
        stars.staticRatio = 0.0F;
        assertEquals(0, StarFieldBuilder.build(1.0F).staticIndexCount());
        stars.staticRatio = 1.0F;
        assertEquals(0, StarFieldBuilder.build(1.0F).movingIndexCount());

        stars.staticRatio = 0.45F;
        stars.amount = 100.0F;
        int full = StarFieldBuilder.build(1.0F).totalIndexCount();
        stars.amount = 200.0F;
        StarFieldBuilder.Result doubled = StarFieldBuilder.build(1.0F);
        // Going from 100 to 200 percent adds exactly 1500 stars.
        assertEquals(full + 1500 * 6, doubled.totalIndexCount());

        // Offsets start at 0 and rise strictly, so every band holds at least one star. The last
        // moving offset equals the moving star count, so the offsets count stars, not indices.
        for (int[] offsets : List.of(doubled.staticBandOffsets(), doubled.movingBandOffsets())) {
            assertEquals(0, offsets[0]);
            for (int band = 0; band < StarTwilightFade.BANDS; band++) {
                assertTrue(offsets[band] < offsets[band + 1], "band " + band);
            }
        }
        assertEquals(doubled.movingIndexCount() / 6, doubled.movingBandOffsets()[StarTwilightFade.BANDS]);
    }

    @Test
    void noStarIsLeftUnderTheBigStarAndItsFrozenRingIsFilledToItsTarget() {
        Game.reset();
        BigStarSettings big = Game.config().bigStar;
        big.size = 2.0F;
        big.setFromDirection(new Vector3f(1.0F, 0.0F, 0.0F));
        Game.config().stars.bigStarFreezeDegrees = 2.0F;
        // inner is the cone hidden behind the big star; outer is the edge of the frozen ring
        // around it.
        float inner = BigStarHitbox.occludeDegrees(big);
        float outer = BigStarHitbox.freezeOuterDegrees(big, 2.0F);

        StarFieldBuilder.Result field = StarFieldBuilder.build(1.0F);

        // The frozen ring holds 20 stars plus 2.2 per degree of ring width, truncated to an int,
        // with 6 indices each.
        assertEquals((int) (20.0F + (outer - inner) * 2.2F) * 6, field.freezeIndexCount());
        for (GpuBuffer part : List.of(field.staticBuffer(), field.movingBuffer(), field.freezeBuffer())) {
            // No star in any of the three buffers lies inside the hidden cone around +x.
            for (Vector3f star : stars(part)) {
                assertTrue(degreesFromX(star) > inner, part.label());
            }
        }
        for (Vector3f star : stars(field.freezeBuffer())) {
            // Frozen stars stay within half a degree beyond the outer edge of the ring.
            assertTrue(degreesFromX(star) < outer + 0.5F);
        }
    }

    private static float degreesFromX(Vector3f direction) {
        return (float) Math.toDegrees(direction.angle(new Vector3f(1.0F, 0.0F, 0.0F)));
    }

    /** The direction of each star quad in an uploaded buffer. */
    private static List<Vector3f> stars(GpuBuffer buffer) {
        // The sum of a quad's four corners, normalised, gives its direction. This reads three
        // floats per vertex, the same layout the byte-size check above requires.
        FloatBuffer floats = buffer.data().asFloatBuffer();
        List<Vector3f> stars = new ArrayList<>();
        while (floats.hasRemaining()) {
            Vector3f center = new Vector3f();
            for (int corner = 0; corner < 4; corner++) {
                center.add(floats.get(), floats.get(), floats.get());
            }
            stars.add(center.normalize());
        }
        return stars;
    }
}
