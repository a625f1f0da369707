/*
 * Drives the game through Game's scripted input to test the big-star position editor. A press or
 * drag in the sky frame sets BigStarSettings from a direction taken through the camera, a release
 * saves it, Done returns to BigStarConfigScreen, and Cancel also restores the saved direction.
 * SkyPositionPicker projects directions back into the frame to check the round trip.
 */
package com.welterex.realisticstars.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.util.SkyDragFrame;
import com.welterex.realisticstars.util.SkyPositionPicker;
import com.google.gson.JsonObject;

import net.minecraft.class_243;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class BigStarPositionEditScreenTest {
    private static final SkyDragFrame FRAME = new SkyDragFrame(427, 240, 0);
    private static final String MIDDLE = (FRAME.x + FRAME.width / 2.0) + " " + (FRAME.y + FRAME.height / 2.0);

    @Test
    void pressingAndDraggingInTheFramePointsTheBigStarThroughTheCameraAndReleaseSaves() {
        openEditor();
        // A quarter turn about Y takes -Z to -X, so a click at the frame's centre must give dirX
        // -1 and dirY 0.
        Game.client().field_1773.method_19418().method_23767().rotationY((float) (Math.PI / 2));
        BigStarSettings star = Game.config().bigStar;

        Game.run("click " + MIDDLE);
        assertEquals(-1.0F, star.dirX, 1.0E-4F);
        assertEquals(0.0F, star.dirY, 1.0E-4F);

        // The drag must rebuild the star field's buffer within one frame.
        String dragged = Game.run("drag 400 20", "frame 1");
        assertTrue(dragged.contains("buffer created: Beautiful Stars static field"), dragged);
        // Projecting the new direction back through the same frame must land within half a pixel
        // of the drag point, with field_1352 compared against x and field_1351 against y.
        class_243 back = SkyPositionPicker.projectToScreen(star, FRAME);
        assertEquals(400.0, back.field_1352, 0.5);
        assertEquals(20.0, back.field_1351, 0.5);
        // A point 3 px off on each axis is inside radius 5, while (200, 100) is far outside it.
        assertTrue(SkyPositionPicker.isNearStarOnScreen(star, FRAME, 403, 23, 5));
        assertFalse(SkyPositionPicker.isNearStarOnScreen(star, FRAME, 200, 100, 5));

        Game.run("release 400 20");
        assertEquals(star.dirX, bigStar().get("dirX").getAsFloat());
        assertEquals(star.dirZ, bigStar().get("dirZ").getAsFloat());
        Game.press("Done");
        assertInstanceOf(BigStarConfigScreen.class, Game.screen());
    }

    @Test
    void cancelUndoesTheSavedDragAndADirectionBehindTheCameraHasNoPlaceInTheFrame() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Big Star");
        Game.press("Big Star: on");
        Game.press("Edit position");
        float savedX = bigStar().get("dirX").getAsFloat();
        // Saves a moved direction so that Cancel has something to undo.
        Game.run("click 100 50", "release 100 50");
        Game.press("Cancel");
        assertInstanceOf(BigStarConfigScreen.class, Game.screen());
        assertEquals(savedX, bigStar().get("dirX").getAsFloat());
        assertEquals(savedX, Game.config().bigStar.dirX);
        // The toggle pressed before the editor opened stays saved as false, so Cancel reverts only
        // the direction.
        assertFalse(bigStar().get("enabled").getAsBoolean());

        BigStarSettings star = Game.config().bigStar;
        star.setFromDirection(new Vector3f(0.2F, 0.0F, 1.0F));
        // A direction behind the camera as Game.reset leaves it has no screen point, so even a 500
        // px radius finds no star.
        assertNull(SkyPositionPicker.projectToScreen(star, FRAME));
        assertFalse(SkyPositionPicker.isNearStarOnScreen(star, FRAME, 213, 97, 500));
    }

    private static void openEditor() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Big Star");
        Game.press("Edit position");
        assertInstanceOf(BigStarPositionEditScreen.class, Game.screen());
    }

    private static JsonObject bigStar() {
        return Game.saved().getAsJsonObject("bigStar");
    }
}
