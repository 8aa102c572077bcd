// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ConfigScreenFactory: only the members the mod calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Makes a mod's settings screen, given the screen to return to. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {

    S create(Screen parent);
}
