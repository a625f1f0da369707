/*
 * Tests the client entry point in two ways. One test launches the game as a separate process, with
 * a stars.json whose values are out of range, and checks that startup clamps or wraps them, writes
 * them back and opens the hub on the B key. The others run in this JVM after Game.reset and check
 * the menu key binding and when star geometry is rebuilt. A rebuild is detected by the "buffer
 * created" line for the static field in the output of just the commands run, so each check sees
 * only its own frame.
 */
package com.welterex.realisticstars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.screen.StarsConfigScreen;
import com.welterex.realisticstars.screen.StarsHubScreen;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import net.minecraft.class_304;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RealisticStarsClientTest {
    @Test
    void startLoadsSanitisesAndSavesTheConfigLogsAndOpensTheHubWithB() throws Exception {
        // Amount 5000 is above its range and clamps to 1500, size 0.1 is below it and rises to
        // 0.5, and spin 270 wraps to 270 - 360 = -90.
        Path dir = Game.gameDir("start", "config/realisticstars/stars.json",
                "{\"stars\": {\"amount\": 5000, \"size\": 0.1}, \"bigStar\": {\"spin\": 270}}");
        // The input reaches the child process as lines on its standard input: the key press queues
        // the hub, and the tick opens it.
        String out = Game.launch(dir, "key b\ntick\n");

        assertTrue(out.contains("Beautiful Stars 1.0 loaded"), out);
        assertTrue(out.contains("screen: Beautiful Stars"), out);
        // Reading the file back, rather than the config in memory, shows that the sanitised values
        // were also saved.
        JsonObject saved = Game.saved(dir);
        assertEquals(1500.0F, saved.getAsJsonObject("stars").get("amount").getAsFloat());
        assertEquals(0.5F, saved.getAsJsonObject("stars").get("size").getAsFloat());
        assertEquals(-90.0F, saved.getAsJsonObject("bigStar").get("spin").getAsFloat());
    }

    @Test
    void theMenuKeyIsBInItsCategoryAndOpensTheHubOnTheNextTickOnlyWhenNoScreenIsOpen() {
        Game.reset();
        class_304 key = Game.client().field_1690.allKeys.stream()
                .filter(k -> k.translationKey().equals("key.realisticstars.open")).findFirst().orElseThrow();
        assertEquals(GLFW.GLFW_KEY_B, key.code());
        assertEquals("Beautiful Stars", key.category().label().getString());

        // The press alone leaves no screen open; the hub appears only on the following tick.
        Game.run("key b");
        assertSame(null, Game.screen());
        Game.run("tick");
        assertInstanceOf(StarsHubScreen.class, Game.screen());

        Game.client().method_1507(null);
        // A press made with no screen open is followed by a screen opened by hand, and the later
        // ticks must leave that screen in place rather than open the hub over it.
        Game.run("key b");
        StarsConfigScreen open = new StarsConfigScreen(null);
        Game.client().method_1507(open);
        Game.run("tick", "key b", "tick");
        assertSame(open, Game.screen());
    }

    @Test
    void aQueuedRebuildHappensOnTheNextTick() {
        Game.reset();
        // requestStarGeometryRebuild only queues: a frame before any tick uploads nothing, the
        // first tick lets the next frame rebuild, and a later tick does nothing because the queue
        // was emptied.
        RealisticStarsClient.requestStarGeometryRebuild();
        assertFalse(rebuilt(Game.run("frame 1")));
        Game.run("tick");
        assertTrue(rebuilt(Game.run("frame 1")));
        assertFalse(rebuilt(Game.run("tick", "frame 1")));
    }

    @Test
    void whileThePreviewIsActiveThreeTicksAreSkippedAfterEachRebuild() {
        Game.reset();
        // With the preview on, the first queued request still goes through on the next tick, but a
        // second one is held for three ticks after that rebuild and goes through on the fourth.
        RealisticStarsClient.setBigStarPreviewActive(true);
        RealisticStarsClient.requestStarGeometryRebuild();
        assertTrue(rebuilt(Game.run("tick", "frame 1")));

        RealisticStarsClient.requestStarGeometryRebuild();
        assertFalse(rebuilt(Game.run("tick 3", "frame 1")));
        assertTrue(rebuilt(Game.run("tick", "frame 1")));
    }

    @Test
    void theImmediateVariantsRebuildAtOnceAndDropTheQueue() {
        Game.reset();
        RealisticStarsClient.requestStarGeometryRebuild();
        // The immediate call rebuilds by the next frame without any tick and clears the queued
        // request, so the tick after it triggers nothing; invalidateStarGeometry below behaves the
        // same.
        RealisticStarsClient.requestStarGeometryRebuildNow();
        assertTrue(rebuilt(Game.run("frame 1")));
        assertFalse(rebuilt(Game.run("tick", "frame 1")));

        RealisticStarsClient.requestStarGeometryRebuild();
        RealisticStarsClient.invalidateStarGeometry();
        assertTrue(rebuilt(Game.run("frame 1")));
        assertFalse(rebuilt(Game.run("tick", "frame 1")));
    }

    private static boolean rebuilt(String out) {
        return out.contains("buffer created: Beautiful Stars static field");
    }
}
