/*
 * Tests StarsConfigScreen through Game's scripted input. The amount slider and its text field
 * mirror each other, and a drag rebuilds the stars at once but saves only on release. Typed values
 * are parsed, rounded and clamped, and Done or Esc leaves the screen with the settings saved.
 */
package com.welterex.realisticstars.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.class_342;

import org.junit.jupiter.api.Test;

class StarsConfigScreenTest {
    @Test
    void draggingTypingAndClosingApplyTheStarSettingsAndSaveThem() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Stars");

        Game.slide(Game.widget("Amount: 100%"), 0.5);
        String dragging = Game.run("frame 1");
        // Exactly one text line is drawn in that frame, the slider label, and the half-way
        // position reads 750%.
        assertEquals(List.of("Amount: 750%"), dragging.lines().filter(l -> l.startsWith("text"))
                .map(l -> l.split("\"")[1]).toList());
        assertEquals("750", Game.fields().get(0).method_1882());
        assertTrue(dragging.contains("buffer created: Beautiful Stars static field"), dragging);
        // The file still holds 100 until the slider is released.
        assertEquals(100.0F, stars().get("amount").getAsFloat());

        Game.run("release 0 0", "frame 1");
        assertEquals(750.0F, stars().get("amount").getAsFloat());
        assertTrue(Game.fields().get(1).field_22764);

        // A comma is accepted as the decimal separator, so "1,5" gives 1.50; the label lookup on
        // the next line is the check.
        String typed = Game.type(Game.fields().get(1), "1,5") + Game.run("frame 1");
        Game.widget("Brightness: 1.50");
        assertTrue(typed.contains("\"Changes applied\""), typed);

        Game.press("Done");
        assertNull(Game.screen());
        assertEquals(1.5F, stars().get("brightness").getAsFloat());
    }

    @Test
    void valueFieldsRoundTheAmountClampToTheRangeAndKeepTheValueWhenBlankOrNotANumber() {
        Game.reset();
        Game.run("key b", "tick");
        Game.press("Stars");
        List<class_342> fields = Game.fields();

        Game.type(fields.get(0), "733.6");
        // The field keeps the typed text while the amount is rounded to 734, and blank or "lots"
        // leave the value unchanged.
        assertEquals("733.6", fields.get(0).method_1882());
        Game.type(fields.get(0), "");
        Game.type(fields.get(0), "lots");
        Game.widget("Amount: 734%");
        Game.type(fields.get(3), "0");
        // Appending to the field's own text works because the field keeps what was typed, so "0"
        // plus ".7" reads 0.7.
        Game.type(fields.get(3), fields.get(3).method_1882() + ".7");
        Game.widget("Size: 0.70");
        Game.type(fields.get(3), "7");
        Game.type(fields.get(4), "-20");
        // The typed 7 is clamped to 3.00 and -20 to 0.00%.
        Game.widget("Size: 3.00");
        Game.widget("Static stars: 0.00%");

        Game.run("key esc");
        assertInstanceOf(StarsHubScreen.class, Game.screen());
        assertEquals(734.0F, stars().get("amount").getAsFloat());
        assertEquals(3.0F, stars().get("size").getAsFloat());
        assertEquals(0.0F, stars().get("staticRatio").getAsFloat());
    }

    private static JsonObject stars() {
        return Game.saved().getAsJsonObject("stars");
    }
}
