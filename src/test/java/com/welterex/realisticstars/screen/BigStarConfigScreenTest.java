/*
 * Walks through the big star settings screen, reached from the hub. Opening it starts the preview,
 * the on/off toggle saves stars.json at once, and text field values are saved when the screen is
 * left by Back or Esc. Leaving by either also ends the preview. The checks read the saved file
 * back through Game.saved.
 */
package com.welterex.realisticstars.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.RealisticStarsClient;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class BigStarConfigScreenTest {
    private static final String QUAD = "Beautiful Stars big star quad";

    @Test
    void theToggleSavesAtOnceTheStarIsPreviewedWhileOpenAndBackSavesAndEndsThePreview() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Big Star");
        assertTrue(RealisticStarsClient.isBigStarPreviewActive());
        // The toggle's label is blue, 0x55AAFF, while on and red, 0xFF5555, while off.
        assertEquals(0x55AAFF, Game.widget("Big Star: on").method_25369().method_10866().color());

        Game.press("Big Star: on");
        assertEquals(0xFF5555, Game.widget("Big Star: off").method_25369().method_10866().color());
        assertFalse(bigStar().get("enabled").getAsBoolean());
        // While the preview is active, getBigStarForRender reports the star as enabled and it is
        // still drawn, even though the saved config says off.
        Game.run("frame 1");
        assertEquals(3, Game.draws(QUAD).size());
        assertTrue(RealisticStarsClient.getBigStarForRender().enabled);
        assertFalse(Game.config().bigStar.enabled);

        // Typing 3 and then appending 0 to the field's current text gives 30, and the Size label
        // shows 30.00 before anything is saved.
        Game.type(Game.fields().get(2), "3");
        Game.type(Game.fields().get(2), Game.fields().get(2).method_1882() + "0");
        Game.widget("Size: 30.00");
        Game.press("Back");
        assertInstanceOf(StarsHubScreen.class, Game.screen());
        assertFalse(RealisticStarsClient.isBigStarPreviewActive());
        assertEquals(30.0F, bigStar().get("size").getAsFloat());
        // After Back the preview is over, so the disabled star draws nothing.
        Game.run("frame 1");
        assertEquals(0, Game.draws(QUAD).size());
    }

    @Test
    void escClosesSavesAndEndsThePreviewToo() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Big Star");
        // The first text field is brightness; Esc must save it just as Back does.
        Game.type(Game.fields().get(0), "2.5");

        Game.run("key esc");
        assertInstanceOf(StarsHubScreen.class, Game.screen());
        assertFalse(RealisticStarsClient.isBigStarPreviewActive());
        assertEquals(2.5F, bigStar().get("brightness").getAsFloat());
    }

    private static JsonObject bigStar() {
        return Game.saved().getAsJsonObject("bigStar");
    }
}
