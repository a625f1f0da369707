/*
 * Checks that the hub opened by the b key leads to the stars and big-star screens, that Back
 * returns to the same hub object, and that Done closes to no screen.
 */
package com.welterex.realisticstars.screen;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welterex.realisticstars.Game;

import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class StarsHubScreenTest {
    @Test
    void theHubOpensTheStarsAndBigStarSettingsAndDoneGoesBackToWhereItWasOpenedFrom() {
        Game.reset();
        Game.run("key b", "tick");
        class_437 hub = Game.screen();

        Game.press("Stars");
        assertInstanceOf(StarsConfigScreen.class, Game.screen());
        Game.press("Back");
        // assertSame means Back must return the hub instance itself, not a new one.
        assertSame(hub, Game.screen());

        Game.press("Big Star");
        assertInstanceOf(BigStarConfigScreen.class, Game.screen());
        Game.press("Back");
        assertSame(hub, Game.screen());

        Game.press("Done");
        assertNull(Game.screen());
    }
}
