/*
 * Shows a text box for a cell size in chunks with Done, an optional Server's button and Cancel,
 * and returns the answer to the parent screen through the chosen consumer. Each edit stores the
 * text and reruns check, which enables Done only when chunks parses a number from 1 to
 * AddressLayout.MAX_CELL_CHUNKS. Done and the confirm key both go through finish: an unchanged
 * number just closes, and a new one goes to pick. Server's calls pick with an empty OptionalInt.
 * Cancel and onClose return to the parent without calling the consumer.
 */
package com.valsalor.sgcraft.mod.client.settings;

import com.valsalor.sgcraft.mod.address.AddressLayout;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Asks for a cell size in chunks. An empty answer means the server's own choice.
 *
 * <p>This screen changes nothing in the world. It only hands the answer back to the settings screen that called it.
 */
final class CellSizeScreen extends Screen {

    private static final int WIDTH = 200;

    private final Screen parent;
    /**
     * finish compares against this, so confirming the starting number closes without reporting
     * anything.
     */
    private final int current;
    /**
     * When true, a third button is added and all buttons get narrower.
     */
    private final boolean serverChoice;
    private final Consumer<OptionalInt> chosen;

    /**
     * Holds the box's latest contents outside the widget, because init builds a new box from it
     * each time it runs.
     */
    private String text;
    /**
     * Null until init creates the button, which is why check tests it first.
     */
    private @Nullable Button done;

    CellSizeScreen(
        final Screen parent,
        final Component title,
        final int current,
        final boolean serverChoice,
        final Consumer<OptionalInt> chosen
    ) {
        super(title);
        this.parent = parent;
        this.current = current;
        this.serverChoice = serverChoice;
        this.chosen = chosen;
        this.text = String.valueOf(current);
    }

    @Override
    protected void init() {
        final int left = (this.width - WIDTH) / 2;
        final int top = this.height / 2 - 30;

        final EditBox box = this.addRenderableWidget(new EditBox(this.font, left, top, WIDTH, 20, this.title));
        // Limits input to three characters.
        box.setMaxLength(3);
        box.setValue(this.text);
        // The responder is attached after setValue, so the initial value does not trigger it; the
        // check call at the end of init covers that.
        box.setResponder(value -> {
            this.text = value;
            this.check();
        });
        this.setInitialFocus(box);

        int x = left;
        // Both layouts fill WIDTH exactly: three buttons of 64 plus two 4-pixel gaps make 200, and
        // two buttons of (200 - 4) / 2 = 98 plus one gap also make 200.
        final int each = this.serverChoice
            ? 64
            : (WIDTH - 4) / 2;

        this.done = this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.finish())
            .bounds(x, top + 28, each, 20)
            .build());
        // x steps past each button and its 4-pixel gap, so Cancel lands in the second or third
        // slot depending on serverChoice.
        x += each + 4;

        if (this.serverChoice) {
            this.addRenderableWidget(Button.builder(
                    Component.translatableWithFallback("screen.sgcraft.settings.pick.server", "Server's"),
                    button -> this.pick(OptionalInt.empty())
                )
                .bounds(x, top + 28, each, 20)
                .build());
            x += each + 4;
        }
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.onClose())
            .bounds(x, top + 28, each, 20)
            .build());

        // Sets Done's state for the starting text, so an out-of-range current value opens with
        // Done disabled.
        this.check();
    }

    /**
     * Returns empty both for text that is not an integer and for numbers outside the range. For
     * example, "" and "0" are empty, while "8" gives 8 if MAX_CELL_CHUNKS is at least 8.
     */
    private OptionalInt chunks() {
        try {
            final int chunks = Integer.parseInt(this.text);
            return chunks >= 1 && chunks <= AddressLayout.MAX_CELL_CHUNKS
                ? OptionalInt.of(chunks)
                : OptionalInt.empty();
        } catch (final NumberFormatException e) {
            return OptionalInt.empty();
        }
    }

    private void check() {
        if (this.done != null) {
            this.done.active = this.chunks().isPresent();
        }
    }

    private void finish() {
        final OptionalInt chunks = this.chunks();
        // The confirm key reaches this even while Done is inactive, so invalid text must be
        // stopped here too.
        if (chunks.isEmpty()) {
            return;
        }
        if (chunks.getAsInt() == this.current) {
            this.onClose();
            return;
        }
        this.pick(chunks);
    }

    private void pick(final OptionalInt chunks) {
        // The parent is shown again before the consumer runs, so the consumer sees the parent as
        // the current screen.
        this.minecraft.gui.setScreen(this.parent);
        this.chosen.accept(chunks);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Confirmation is handled before the widgets see the key, so it finishes from any focused
        // widget and is consumed.
        if (event.isConfirmation()) {
            this.finish();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        final int center = this.width / 2;
        // Uses the same top as init, so the title and hint sit just above the box.
        final int top = this.height / 2 - 30;
        graphics.centeredText(this.font, this.title, center, top - 34, 0xFFFF_FFFF);

        final Component hint = Component.translatableWithFallback(
            "screen.sgcraft.settings.cell.hint",
            "Chunks across each cell, from 1 to %s. A cell of 8 chunks is 128 blocks",
            AddressLayout.MAX_CELL_CHUNKS
        );
        int y = top - 20;
        // The hint wraps at 300 pixels, one line every 10 pixels starting 20 above the box. A long
        // translation can therefore push lines down toward the box.
        for (final FormattedCharSequence line : this.font.split(hint, 300)) {
            graphics.centeredText(this.font, line, center, y, 0xFFA0A0A0);
            y += 10;
        }
    }
}
