/*
 * Lays out one button for each of the Symbol.COUNT symbols in a grid of COLUMNS columns, then a
 * row of buttons for the given Extra choices, then Cancel. The current value's button is disabled,
 * and so is any symbol in taken; a symbol button also gets a tooltip saying why. Each enabled
 * button calls pick, which shows the parent again and then passes a string to the consumer: the
 * symbol's character or the extra's value. Cancel and onClose only return to the parent.
 */
package com.valsalor.sgcraft.mod.client.settings;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GlyphText;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Picks one of the 39 symbols for an address part.
 *
 * <p>Each button shows the symbol's character beside its Milky Way glyph.
 */
final class SymbolPickerScreen extends Screen {

    private static final int COLUMNS = 10;
    /**
     * The grid step: columns are 30 apart with 28-wide buttons, and rows are SIZE - 8 = 22 apart
     * with 20-high buttons.
     */
    private static final int SIZE = 30;

    private final Screen parent;
    private final String current;
    private final List<Extra> extras;
    private final Set<String> taken;
    private final Consumer<String> chosen;

    SymbolPickerScreen(
        final Screen parent,
        final Component title,
        final String current,
        final List<Extra> extras,
        final Set<String> taken,
        final Consumer<String> chosen
    ) {
        super(title);
        this.parent = parent;
        this.current = current;
        this.extras = extras;
        this.taken = taken;
        this.chosen = chosen;
    }

    @Override
    protected void init() {
        // Centres a grid that is 10 * 30 = 300 pixels wide.
        final int left = (this.width - COLUMNS * SIZE) / 2;
        final int top = 40;

        for (int i = 0; i < Symbol.COUNT; i++) {
            final Symbol symbol = new Symbol(i);
            final String value = String.valueOf(symbol.character());

            // The label is the character, a space, then the glyph of a one-symbol Address in the
            // Milky Way style.
            final Component label = Component.literal(value + " ")
                .append(GlyphText.of(new Address(List.of(symbol)), DialStyle.MILKY_WAY));

            final Button button = this.addRenderableWidget(Button.builder(label, b -> this.pick(value))
                .bounds(left + (i % COLUMNS) * SIZE, top + (i / COLUMNS) * (SIZE - 8), SIZE - 2, 20)
                .build());
            // The current value is checked first, so a symbol that is both current and taken shows
            // "Chosen now".
            if (value.equals(this.current)) {
                button.active = false;
                button.setTooltip(Tooltip.create(Component.translatableWithFallback(
                    "screen.sgcraft.settings.pick.current",
                    "Chosen now"
                )));
            } else if (this.taken.contains(value)) {
                // A symbol already used by another group cannot be picked.
                button.active = false;
                button.setTooltip(Tooltip.create(Component.translatableWithFallback(
                    "screen.sgcraft.settings.pick.taken",
                    "Another group has this symbol"
                )));
            }
        }

        // Ceiling division for the number of grid rows. For example, 39 symbols give (39 + 9) / 10
        // = 4 rows.
        final int rows = (Symbol.COUNT + COLUMNS - 1) / COLUMNS;
        final int y = top + rows * (SIZE - 8) + 8;
        final int width = COLUMNS * SIZE;
        // Splits the grid width among the extras, leaving 4-pixel gaps. For example, three extras
        // get (300 - 8) / 3 = 97 each. The empty case is handled separately so there is no
        // division by zero.
        final int each = this.extras.isEmpty()
            ? 0
            : (width - 4 * (this.extras.size() - 1)) / this.extras.size();

        for (int i = 0; i < this.extras.size(); i++) {
            final Extra extra = this.extras.get(i);
            final Button button = this.addRenderableWidget(Button.builder(Component.translatableWithFallback(extra.key, extra.fallback), b -> this.pick(extra.value))
                .bounds(left + i * (each + 4), y, each, 20)
                .build());
            // An extra matching the current value is disabled, but unlike the symbols it gets no
            // tooltip.
            button.active = !extra.value.equals(this.current);
        }

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
            .bounds(this.width / 2 - 100, y + 28, 200, 20)
            .build());
    }

    private void pick(final String value) {
        // The parent is shown again before the consumer receives the value.
        this.minecraft.gui.setScreen(this.parent);
        this.chosen.accept(value);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
    }

    /**
     * A choice other than one of the 39.
     */
    enum Extra {
        /**
         * value is the string passed to the consumer; key and fallback make the button's label.
         */
        NONE("", "screen.sgcraft.settings.pick.none", "None"),
        SERVER("*server", "screen.sgcraft.settings.pick.server", "Server's"),
        AUTOMATIC("*auto", "screen.sgcraft.settings.pick.automatic", "SGCraft chooses");

        private final String value;
        private final String key;
        private final String fallback;

        Extra(final String value, final String key, final String fallback) {
            this.value = value;
            this.key = key;
            this.fallback = fallback;
        }

        String value() {
            return this.value;
        }
    }
}
