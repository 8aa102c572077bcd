/*
 * Gives ModMenu a factory that opens the settings screen; the constructor reference receives the
 * parent screen ModMenu passes in.
 */
package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.client.settings.SettingsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Exposes the settings screen to ModMenu. */
public final class SGCraftModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<SettingsScreen> getModConfigScreenFactory() {
        return SettingsScreen::new;
    }
}
