/*
 * Checks the mod menu's config entry: with an anonymous screen titled Mods open, the modmenu
 * command opens the hub, and pressing Done there returns to that same screen instance.
 */
package com.welterex.realisticstars.compat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.screen.StarsHubScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class ModMenuIntegrationTest {
    @Test
    void modMenusConfigButtonOpensTheHubOverModMenuAndDoneReturnsThere() {
        Game.reset();
        class_437 modMenu = new class_437(class_2561.method_43470("Mods")) { };
        Game.client().method_1507(modMenu);

        Game.run("modmenu");
        assertInstanceOf(StarsHubScreen.class, Game.screen());
        Game.press("Done");
        assertSame(modMenu, Game.screen());
    }
}
