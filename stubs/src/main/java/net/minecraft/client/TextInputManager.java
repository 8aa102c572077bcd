// Stand-in for Minecraft's text input manager (net.minecraft.client.TextInputManager here): only the members the mod uses.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Turns the system's text input (an input method) on while a screen that takes free text is
 * open. The stand-in has no system input to switch, so it accepts the calls and does nothing.
 */
public class TextInputManager {

    public void startTextInput(final Screen screen) {
    }

    public void stopTextInput(final Screen screen) {
    }
}
