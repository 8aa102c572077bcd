/*
 * Shows a MALP's settings from a server-sent ConfigState and lets the player edit a local copy of
 * its options and name, sending them back only on Save. The constructor and update() copy the
 * state into the editable fields. init() builds the widgets from those fields, and each widget
 * writes back into them and clears the saved flag. Revert and update() call rebuildWidgets() so
 * the widgets show the fields again. Unpair is sent at once, and the unpairing flag makes the next
 * update() keep the unsaved edits instead of overwriting them.
 */
package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.malp.MalpOptions;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;

/**
 * A MALP's configurator.
 */
public final class MalpConfigScreen extends Screen {
    /** Starts under the title, two lines, and a gap. */
    private static final int TOP = 64;
    /**
     * Width of each bottom button; with GAP, the four buttons span 4 * 74 + 3 * 4 = 308 pixels,
     * from width / 2 - 154 to width / 2 + 154.
     */
    private static final int BUTTON = 74;
    private static final int GAP = 4;
    /**
     * ARGB colours: white for the header, grey for the owner and console lines, green for the
     * saved notice.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int FAINT = 0xFFA0A0A0;
    private static final int SAVED = 0xFF80FF80;
    /**
     * The last state the server sent; Revert, the unpair button and the header read from it, not
     * from the edited fields.
     */
    private MalpPayloads.ConfigState state;
    /** What the widgets show. The server applies it only when the player says Save. */
    private MalpOptions options;
    private String name;
    /** Whether to show that the changes were saved. Any change clears it. */
    private boolean saved;
    /** The player asked to unpair, so the next reply keeps the options and name not yet saved. */
    private boolean unpairing;

    /**
     * The edited fields start from the server's state, so a fresh screen shows what is stored.
     */
    public MalpConfigScreen(final MalpPayloads.ConfigState state) {
        super(Component.translatableWithFallback("screen.sgcraft.malp_config", "MALP Configurator"));
        this.state = state;
        options = state.options();
        name = state.name();
        saved = state.saved();
    }

    /**
     * Takes a new state from the server. After an unpair, keeps what the player has not saved yet;
     * otherwise the widgets show the new state.
     */
    public void update(final MalpPayloads.ConfigState state) {
        this.state = state;
        // Only the first update after an unpair keeps the edits; clearing the flag lets later
        // updates overwrite the fields again. The state itself is still replaced, so the console
        // line and the unpair button follow the new pairing.
        if (unpairing) {
            unpairing = false;
        } else {
            options = state.options();
            name = state.name();
            saved = state.saved();
        }
        // Rebuilding makes the widgets show the fields and recomputes whether Unpair is active.
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // The left column starts 155 pixels left of centre; slot() puts the right column 160
        // further, and both are 150 wide, leaving a 10 pixel gutter.
        final int left = width / 2 - 155;
        // Cell index, counted up so each widget takes the next cell: 0 is row one left, 1 is row
        // one right, 2 is row two left.
        int i = 0;

        // The handler stores the result of withPowerRequired back in options, so Save sends it.
        toggle(slot(left, i++), "power_required", "Requires power",
                "Whether the MALP runs on its battery. Off, it uses no energy, and drives and sends its feed with "
                        + "a flat battery or none",
                options.powerRequired(), value -> options = options.withPowerRequired(value));

        // The name.
        final int[] at = slot(left, i++);
        // Cell 1, the right column of the first row.
        final EditBox nameBox = addRenderableWidget(new EditBox(this.font, at[0], at[1], 150, 20,
                Component.translatableWithFallback("screen.sgcraft.malp_config.name", "Name")));
        nameBox.setMaxLength(MalpEntity.MAX_NAME);
        // The responder is set only after this, so filling in the current name does not clear the
        // saved notice.
        nameBox.setValue(name);
        nameBox.setHint(Component.translatableWithFallback("screen.sgcraft.malp_config.name", "Name"));
        nameBox.setTooltip(Tooltip.create(Component.translatableWithFallback(
                "screen.sgcraft.malp_config.name.tip",
                "The MALP's name, as consoles, tablets and commands list it. Left blank, it takes its first name "
                        + "back")));
        // Comparing with name keeps a report of unchanged text from clearing the saved notice.
        nameBox.setResponder(value -> {
            if (!value.equals(name)) {
                name = value;
                saved = false;
            }
        });

        // The buttons: save what changed, revert what hasn't been saved yet, unpair now, close.
        addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.configurator.save",
                "Save"), button -> save())
                .bounds(bottom(0), this.height - 28, BUTTON, 20).build());
        // Revert restores the last state from the server, not anything the player typed earlier.
        addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.configurator.revert", "Revert"), button -> revert())
                .bounds(bottom(1), this.height - 28, BUTTON, 20).build());

        // Unpair works only while the MALP is paired with a console.
        final Button unpair = addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.malp_config.unpair", "Unpair"), button -> unpair())
                .bounds(bottom(2), this.height - 28, BUTTON, 20).build());
        // Recomputed on each rebuild, so it follows the console in the latest state.
        unpair.active = state.console().isPresent();
        unpair.setTooltip(Tooltip.create(Component.translatableWithFallback(
                "screen.sgcraft.malp_config.unpair.tip",
                "Unpairs the MALP from its console now, without waiting for Save. Anyone driving it from there "
                        + "loses its feed")));

        // Closing sends nothing, so edits that were not saved are dropped.
        addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.close", "Close"),
                button -> onClose()).bounds(bottom(3), this.height - 28, BUTTON, 20).build());
    }

    /**
     * Each slot is 78 pixels right of the one before; with a width of 320, slot 2 starts at 160 -
     * 154 + 156 = 162.
     */
    private int bottom(final int slot) {
        return this.width / 2 - 154 + slot * (BUTTON + GAP);
    }

    /** A slot in the two-column grid. */
    private int[] slot(final int left, final int index) {
        // Even indexes go in the left column and odd ones in the right, each pair a row 24 pixels
        // lower; index 3 gives left + 160 and 64 + 24 = 88.
        return new int[]{left + index % 2 * 160, TOP + index / 2 * 24};
    }

    /** An on/off option with a tooltip. */
    private void toggle(final int[] at, final String id, final String label, final String tip,
            final boolean value, final Consumer<Boolean> apply) {
        // pressed is the new value; the handler passes it to apply and clears the saved notice.
        final CycleButton<Boolean> button = addRenderableWidget(CycleButton.onOffBuilder(value).create(at[0], at[1],
                150, 20, Component.translatableWithFallback(
                "screen.sgcraft.malp_config." + id, label), (cycle, pressed) -> {
                    apply.accept(pressed);
                    saved = false;
                }));
        button.setTooltip(Tooltip.create(Component.translatableWithFallback(
                "screen.sgcraft.malp_config." + id + ".tip", tip)));
    }

    /**
     * Clearing the flag lets the reply to this save refresh the fields even if a reply to an
     * earlier unpair has not arrived yet. The saved notice is not set here; it comes from the
     * reply's state through update().
     */
    private void save() {
        unpairing = false;
        ClientPlatform.get().sendToServer(new MalpPayloads.ConfigApply(state.malp(), false, options,
                Optional.of(name)));
    }

    /**
     * The flag is set before sending, so the reply that follows keeps the player's edits.
     */
    private void unpair() {
        unpairing = true;
        ClientPlatform.get().sendToServer(new MalpPayloads.ConfigUnpair(state.malp()));
    }

    /**
     * Clearing saved hides the notice until a later update from the server sets it again.
     */
    private void revert() {
        options = state.options();
        name = state.name();
        saved = false;
        rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float a) {
        super.extractRenderState(graphics, mouseX, mouseY, a);
        // The header shows the name from the server's state, not the one being edited.
        graphics.centeredText(this.font, Component.literal(this.title.getString() + ": " + state.name()),
                this.width / 2, 20, WHITE);

        // Without an owner in the state, the line says only operators configure the MALP.
        final Component owner = state.owner()
                .map(name -> (Component) Component.translatableWithFallback(
                        "screen.sgcraft.malp_config.owner", "Owner: %s", name))
                .orElseGet(() -> Component.translatableWithFallback(
                        "screen.sgcraft.malp_config.no_owner", "Owner: none, so only operators configure it"));
        graphics.centeredText(this.font, owner, this.width / 2, 34, FAINT);
        graphics.centeredText(this.font, console(), this.width / 2, 48, FAINT);

        // Drawn 44 pixels above the bottom, just over the buttons at height - 28.
        if (saved) {
            graphics.centeredText(this.font, Component.translatableWithFallback(
                    "screen.sgcraft.malp_config.saved", "Changes saved"), this.width / 2, this.height - 44, SAVED);
        }
    }

    /**
     * Where the MALP's console is, with its dimension when that is not the one the player is in.
     */
    private Component console() {
        if (state.console().isEmpty()) {
            return Component.translatableWithFallback("screen.sgcraft.malp_config.unpaired", "Not paired");
        }
        final GlobalPos console = state.console().get();
        // When there is no client or no level, the comparison is skipped and the dimension is
        // shown as well.
        if (this.minecraft != null && this.minecraft.level != null
                && this.minecraft.level.dimension().equals(console.dimension())) {
            return Component.translatableWithFallback("screen.sgcraft.malp_config.console",
                    "Paired with the console at %s", console.pos().toShortString());
        }
        return Component.translatableWithFallback("screen.sgcraft.malp_config.console_elsewhere",
                "Paired with the console at %s in %s",
                console.pos().toShortString(),
                console.dimension().identifier().toString());
    }
}
