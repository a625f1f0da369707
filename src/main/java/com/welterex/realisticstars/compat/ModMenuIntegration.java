/*
 * Gives Mod Menu the hub screen as this mod's config screen, built with Mod Menu's current screen
 * passed in as its parent.
 */
package com.welterex.realisticstars.compat;

import com.welterex.realisticstars.screen.StarsHubScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return StarsHubScreen::new;
	}
}
