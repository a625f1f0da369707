/*
 * Checks how the big star is drawn, using the draws a frame recorded under the big star quad
 * vertex buffer. Each billboard's model-view matrix carries its placement: the point it maps the
 * origin to is the star's centre, and its transformed unit x axis gives the quad's width by its
 * length and the quad's side by its direction. This lets the tests measure position, relative size
 * and spin without reading any vertices.
 */
package com.welterex.realisticstars.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.config.BigStarSettings;
import com.mojang.blaze3d.systems.RenderPass;

import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

class BigStarRendererTest {
    private static final String QUAD = "Beautiful Stars big star quad";

    @Test
    void theBigStarIsThreeTexturedBillboardsPointedAtItsDirectionSpunAndScaledByItsBrightness() {
        Game.reset();
        BigStarSettings star = Game.config().bigStar;
        star.twinkle = 0.0F;
        star.brightness = 0.5F;
        // (0, 0.6, -0.8) already has unit length, so every centre lands at 100 times it, (0, 60,
        // -80).
        star.setFromDirection(new Vector3f(0.0F, 0.6F, -0.8F));
        Game.run("frame 1");

        List<RenderPass.Draw> billboards = Game.draws(QUAD);
        assertEquals(3, billboards.size());
        for (RenderPass.Draw billboard : billboards) {
            assertEquals("realisticstars:textures/environment/big_star.png 16x16", billboard.texture());
            Vector3f center = billboard.modelView().transformPosition(new Vector3f());
            assertTrue(center.equals(new Vector3f(0.0F, 60.0F, -80.0F), 1.0E-3F), center.toString());
        }
        // The third draw is the core; the first two are 1.75 and 1.15 times as wide as it.
        float core = width(billboards.get(2));
        assertEquals(1.75F, width(billboards.get(0)) / core, 1.0E-4F);
        assertEquals(1.15F, width(billboards.get(1)) / core, 1.0E-4F);
        assertTrue(billboards.get(2).color().equals(new Vector4f(0.35F, 0.35F, 0.5F, 0.5F), 1.0E-5F));

        Vector3f side = side(billboards.get(2));
        star.spin = 90.0F;
        Game.run("frame 1");
        // A 90 degree spin turns the core's side vector by a right angle, so the dot product of
        // the old and new side vectors is 0.
        assertEquals(0.0F, side.dot(side(Game.draws(QUAD).get(2))), 1.0E-4F);
    }

    @Test
    void itPulsesWithTwinkleAndFadesInByItsOwnTwilightThreshold() {
        Game.reset();
        BigStarSettings star = Game.config().bigStar;
        star.twinkle = 1.0F;
        // With full twinkle, the core's blue differs between time 0 and time 40.
        assertNotEquals(coreBlue("frame 1"), coreBlue("time 40", "frame 1"), 1.0E-3F);

        star.twinkle = 0.0F;
        star.brightness = 1.0F;
        Vector3f direction = star.direction();
        // The fade below only applies while this direction's threshold is above
        // StarTwilightFade.EDGE.
        assertTrue(StarTwilightFade.thresholdForDirection(direction.x, direction.y, direction.z) > StarTwilightFade.EDGE);
        // The frame at 0.02 starts a fade-in. The first twilight frame shows the core's blue at
        // 0.05, a tenth of its full 0.5, and 500 ticks later it is at 0.5, so the fade advances
        // with ticks rather than frames.
        Game.run("frame 0.02");
        assertEquals(0.05F, coreBlue("frame 0.5"), 1.0E-6F);
        assertEquals(0.5F, coreBlue("tick 500", "frame 0.5"), 1.0E-6F);
    }

    private static float coreBlue(String... commands) {
        Game.run(commands);
        return Game.draws(QUAD).get(2).color().z;
    }

    private static float width(RenderPass.Draw billboard) {
        return billboard.modelView().transformDirection(new Vector3f(1.0F, 0.0F, 0.0F)).length();
    }

    private static Vector3f side(RenderPass.Draw billboard) {
        return billboard.modelView().transformDirection(new Vector3f(1.0F, 0.0F, 0.0F)).normalize();
    }
}
