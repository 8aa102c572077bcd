// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The main menu the game starts on; the stand-in goes straight into its world, so nothing opens it. */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    /** Declared here, as the mod's title screen mixin injects into this class's own init. */
    @Override
    protected void init() {
    }
}
