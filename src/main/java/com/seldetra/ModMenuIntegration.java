/*
 * Gives Mod Menu a factory for this mod's config screen, SeldeTraConfigScreen.
 */
package com.seldetra;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Config screen integration via Mod Menu.
 */
public final class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		// The constructor reference takes the parent screen Mod Menu passes.
		return SeldeTraConfigScreen::new;
	}
}
