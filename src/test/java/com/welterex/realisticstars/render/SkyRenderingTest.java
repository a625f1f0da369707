/*
 * Checks how each frame's stars are split over three vertex buffers, static, moving and freeze,
 * plus the big star quad. The tests read back each recorded draw's model-view matrix, color, index
 * count and render pass. Every test starts from Game.reset, with default settings at time 0 after
 * a night frame.
 */
package com.welterex.realisticstars.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.mojang.blaze3d.systems.RenderPass;

import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The sky as the mod's mixin draws it into the stand-in's sky renderer. */
class SkyRenderingTest {
    private static final String STATIC = "Beautiful Stars static field";
    private static final String MOVING = "Beautiful Stars moving field";
    private static final String FROZEN = "Beautiful Stars freeze field";

    @Test
    void aNightFrameDrawsStaticStarsUnturnedMovingOnesWithTheSkyFrozenOnesCounterTurnedAndTheBigStar() {
        Game.reset();
        Game.config().stars.brightness = 0.5F;
        Game.config().stars.twinkle = 0.0F;
        Game.run("time 3000", "frame 1");

        // At time 3000 the sky is turned -90 degrees about Y. Static and frozen stars keep exactly
        // that matrix, while moving stars are also turned 45 degrees about X.
        Matrix4f sky = new Matrix4f().rotateY((float) Math.toRadians(-90.0));
        assertTrue(only(STATIC).modelView().equals(sky, 1.0E-5F));
        assertTrue(only(MOVING).modelView().equals(new Matrix4f(sky).rotateX((float) (Math.PI / 4)), 1.0E-5F));
        assertTrue(only(FROZEN).modelView().equals(sky, 1.0E-5F));
        for (String part : List.of(STATIC, MOVING, FROZEN)) {
            // Brightness 0.5 with no twinkle reaches the red channel of every part unchanged.
            assertEquals(0.5F, only(part).color().x, 1.0E-6F);
        }
        assertEquals(3, Game.draws("Beautiful Stars big star quad").size());
    }

    @Test
    void amountAbove100PercentAddsTurnedLayersTheLastOnePartialEachTwinklingItsOwnWay() {
        Game.reset();
        Game.config().stars.amount = 250.0F;
        Game.config().stars.brightness = 0.5F;
        Game.config().stars.twinkle = 1.0F;
        Game.run("frame 1");

        // At 250 percent there are three moving layers, two full and one for the remaining 50
        // percent. The last layer's index count is the first layer's star count halved, rounded
        // down, times 6 indices per star; for example 6000 indices means 1000 stars, so the last
        // layer gets 500 stars and 3000 indices.
        List<RenderPass.Draw> layers = Game.draws(MOVING);
        assertEquals(3, layers.size());
        int count = layers.get(0).indexCount();
        assertEquals(count, layers.get(1).indexCount());
        assertEquals(count / 6 / 2 * 6, layers.get(2).indexCount());
        // Each added layer has its own turn and its own twinkle phase, so both its matrix and its
        // red differ from the first layer.
        assertFalse(layers.get(1).modelView().equals(layers.get(0).modelView(), 1.0E-3F));
        assertNotEquals(layers.get(0).color().x, layers.get(1).color().x);
    }

    @Test
    void inTwilightTheStarsFadeBandByBandOver500TicksOutFromNightAndInFromDay() {
        Game.reset();
        // Starting from night, each 250 ticks of twilight frames draws fewer bands; after the
        // near-day frame the count rises instead. The end counts of one run match the start counts
        // of the other.
        int[] fadingOut = {bands("frame 0.5"), bands("tick 250", "frame 0.5"), bands("tick 250", "frame 0.5")};
        Game.run("frame 0.02");
        int[] fadingIn = {bands("frame 0.5"), bands("tick 250", "frame 0.5"), bands("tick 250", "frame 0.5")};

        assertTrue(fadingOut[0] > fadingOut[1] && fadingOut[1] > fadingOut[2], List.of(fadingOut[0], fadingOut[1]).toString());
        assertTrue(fadingIn[0] < fadingIn[1] && fadingIn[1] < fadingIn[2]);
        assertEquals(fadingOut[0], fadingIn[2]);
        assertEquals(fadingOut[2], fadingIn[0]);
    }

    @Test
    void emptyPassesAreSkippedAndDisabledStarsKeepTheVanillaBrightness() {
        Game.reset();
        // With the big star off, only star buffers are drawn: staticRatio 0 leaves only the moving
        // draw and 1 leaves only the static draw, because an empty buffer is skipped.
        Game.config().bigStar.enabled = false;
        Game.config().stars.staticRatio = 0.0F;
        assertEquals(List.of(MOVING), starDraws("frame 1"));
        Game.config().stars.staticRatio = 1.0F;
        assertEquals(List.of(STATIC), starDraws("frame 1"));

        // With the stars disabled, the static field is drawn with the frame's own 0.8 as its
        // color, and brightness 2 is ignored.
        Game.config().stars.enabled = false;
        Game.config().stars.brightness = 2.0F;
        Game.run("frame 0.8");
        assertEquals(0.8F, only(STATIC).color().x, 1.0E-6F);
    }

    private static RenderPass.Draw only(String vertexBuffer) {
        List<RenderPass.Draw> draws = Game.draws(vertexBuffer);
        assertEquals(1, draws.size(), vertexBuffer);
        return draws.get(0);
    }

    /** How many twilight bands of moving stars the commands drew. */
    private static int bands(String... commands) {
        Game.run(commands);
        // Counts only the moving draws made in the twilight pass, one per band drawn.
        return (int) Game.draws(MOVING).stream().filter(d -> d.pass().equals("Beautiful Stars twilight")).count();
    }

    /** The vertex buffers of the star draws the command made. */
    private static List<String> starDraws(String command) {
        Game.run(command);
        return Game.draws().stream().map(RenderPass.Draw::vertexBuffer).toList();
    }
}
