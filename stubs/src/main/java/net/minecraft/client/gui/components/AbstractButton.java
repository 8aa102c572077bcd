// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A widget pressed by a click, or by Return or Space while it has the focus. */
public abstract class AbstractButton extends AbstractWidget {

    protected AbstractButton(final int x, final int y, final int width, final int height, final Component message) {
        super(x, y, width, height, message);
    }

    /** What pressing does; the input tells which modifiers were held. */
    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        this.onPress(event);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Return, keypad Enter and Space (SDL scancode 44) press a focused button.
        if (this.active && this.visible && this.isFocused() && (event.isConfirmation() || event.key() == 44)) {
            // Plays no sound, unlike Minecraft's button, which plays its click sound before
            // pressing.
            this.onPress(event);
            return true;
        }
        return false;
    }
}
