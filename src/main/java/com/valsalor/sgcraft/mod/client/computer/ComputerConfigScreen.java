/*
 * Shows a dialing computer's config as received from the server, with a local copy of the power
 * toggle and of the saved flag. The toggle button changes only the local copy and clears the saved
 * flag. Save sends the edited value and leaves the flag alone until update brings a new state,
 * which replaces both local values and rebuilds the widgets. Revert restores the toggle from the
 * last state held. Rendering adds the title, the owner line, a notice when the server runs
 * computers without power, and the saved message.
 */
package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits a dialing computer's config: shows who owns it (read-only here) and toggles whether it
 * runs on power. Changes are sent to the server when saved.
 */
public final class ComputerConfigScreen extends Screen {

    /**
     * TOP is the toggle row's y, BUTTON the width of each bottom button; the colours are ARGB.
     */
    private static final int TOP = 64;
    private static final int BUTTON = 74;
    private static final int GAP = 4;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int FAINT = 0xFFa0a0a0;
    private static final int SAVED = 0xFF80ff80;

    private ComputerPayloads.ConfigState state;

    /** The toggle as edited; it only reaches the network when saved. */
    private boolean requiresPower;
    /**
     * Cleared by any local edit or revert, so the saved message only shows until the user changes
     * something.
     */
    private boolean saved;

    public ComputerConfigScreen(final ComputerPayloads.ConfigState state) {
        super(Component.translatableWithFallback("screen.sgcraft.computer_config", "Computer Configurator"));
        this.state = state;
        this.requiresPower = state.requiresPower();
        this.saved = state.saved();
    }

    /** Takes new state from the server and rebuilds the widgets to match it. */
    public void update(final ComputerPayloads.ConfigState state) {
        this.state = state;
        this.requiresPower = state.requiresPower();
        this.saved = state.saved();
        // Rebuilding runs init again, which builds the toggle from requiresPower, so the button
        // shows the new value.
        this.rebuildWidgets();
    }

    @Override
    protected void init() {
        // 150 wide from width / 2 − 155, the toggle ends 5 pixels left of centre.
        final CycleButton<Boolean> power = CycleButton.onOffBuilder(this.requiresPower)
                .create(this.width / 2 - 155, TOP, 150, 20,
                        Component.translatableWithFallback("screen.sgcraft.computer_config.requires_power",
                                "Requires power"),
                        (button, value) -> {
                            this.requiresPower = value;
                            this.saved = false;
                        });
        power.setTooltip(Tooltip.create(Component.translatableWithFallback(
                "screen.sgcraft.computer_config.requires_power.tip",
                "Whether the computer runs on gate energy from the power units and ZPMs near it. "
                        + "Off, it uses no energy and runs without them")));
        this.addRenderableWidget(power);
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.configurator.save", "Save"), b -> this.save())
                .bounds(this.bottom(0), this.height - 28, BUTTON, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.configurator.revert", "Revert"), b -> this.revert())
                .bounds(this.bottom(1), this.height - 28, BUTTON, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.close", "Close"), b -> this.onClose())
                .bounds(this.bottom(2), this.height - 28, BUTTON, 20).build());
    }

    private int bottom(final int index) {
        // Three 74-pixel buttons with two 4-pixel gaps span 230, so starting at width / 2 − 115
        // centres the row.
        return this.width / 2 - 115 + index * (BUTTON + GAP);
    }

    private void save() {
        // Sends the computer from the last state with the edited toggle; saved stays unchanged
        // here and only changes through update.
        ClientPlatform.get().sendToServer(
                new ComputerPayloads.ConfigApply(this.state.computer(), false, this.requiresPower));
    }

    private void revert() {
        // Restores the value from the latest state held, which update may have replaced since the
        // screen opened.
        this.requiresPower = this.state.requiresPower();
        this.saved = false;
        this.rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while the screen is open.
        return false;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 20, WHITE);
        final Component owner = this.state.owner()
                .map(name -> Component.translatableWithFallback("screen.sgcraft.computer_config.owner",
                        "Owner: %s", name))
                .orElseGet(() -> Component.translatableWithFallback("screen.sgcraft.computer_config.no_owner",
                        "Owner: none, so only operators configure it"));
        graphics.centeredText(this.font, owner, this.width / 2, 34, FAINT);
        // The notice only shows when the server doesn't require power.
        if (!this.state.serverRequiresPower()) {
            graphics.centeredText(this.font, Component.translatableWithFallback(
                    "screen.sgcraft.computer_config.server_free",
                    "The server runs every computer without power"), this.width / 2, 48, FAINT);
        }
        // Drawn just above the bottom button row, which sits at height − 28.
        if (this.saved) {
            graphics.centeredText(this.font, Component.translatableWithFallback(
                    "screen.sgcraft.computer_config.saved", "Changes saved"),
                    this.width / 2, this.height - 44, SAVED);
        }
    }
}
