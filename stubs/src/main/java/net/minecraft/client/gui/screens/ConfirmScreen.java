// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmScreen: only the members the mod calls.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A question with a yes and a no button; the answer goes to the callback, Escape counting as no. */
public class ConfirmScreen extends Screen {

    protected final BooleanConsumer callback;
    /**
     * Kept but never drawn in this stub; Minecraft's screen shows it as text above the buttons.
     */
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(final BooleanConsumer callback, final Component title, final Component message,
                         final Component yesButton, final Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        // The two buttons sit side by side below the middle, as the game's do.
        final int y = this.height / 6 + 96;
        this.addRenderableWidget(Button.builder(this.yesButton, button -> this.callback.accept(true))
            .bounds(this.width / 2 - 155, y, 150, 20).build());
        this.addRenderableWidget(Button.builder(this.noButton, button -> this.callback.accept(false))
            .bounds(this.width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (event.isEscape()) {
            this.callback.accept(false);
            return true;
        }
        return super.keyPressed(event);
    }
}
