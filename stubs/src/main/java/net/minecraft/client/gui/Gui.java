// Stand-in for Minecraft's net.minecraft.client.gui.Gui: only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/**
 * The client's on-screen layer: the open screen and the HUD under it. The screen itself is kept by
 * {@link Minecraft}, whose {@code setScreen} closes the old one and lays out the new one.
 */
public class Gui {

    /** The in-game overlay, which F1 hides. */
    public final Hud hud = new Hud();

    private final Minecraft minecraft;

    public Gui(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null while playing. */
    public @Nullable Screen screen() {
        return this.minecraft.screen;
    }

    /** Opens {@code screen}, or closes the open one when null. */
    public void setScreen(final @Nullable Screen screen) {
        this.minecraft.setScreen(screen);
    }

    /** Whether the HUD shows. */
    public static final class Hud {

        private boolean hidden;

        public boolean isHidden() {
            return this.hidden;
        }

        /** Hides a shown HUD, or shows a hidden one. */
        public void toggle() {
            this.hidden = !this.hidden;
        }
    }
}
