/*
 * Builds the scrolling rows of the settings screen from Item records. addAll adds a Heading row
 * whenever the section text changes, then one Setting row for each item. A Setting shows the
 * label, with " *" when the option is not live, beside a widget: an on/off cycle button for BOOL
 * and a NumberBox for every other type. Booleans report each toggle through the item's change
 * consumer at once, and numbers report on confirm or when the box loses focus. The drafts map is
 * shared with the caller and keeps typed but unsent number text by key. The rebuilding supplier
 * stops boxes from sending while it returns true.
 */
package com.valsalor.sgcraft.mod.client.settings;

import com.valsalor.sgcraft.mod.settings.SettingsCatalog;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The scrolling list inside the settings screen, one widget for every option.
 */
final class OptionList extends ContainerObjectSelectionList<OptionList.Entry> {

    private static final int ROW_WIDTH = 310;
    /**
     * Every option widget is this wide and is drawn flush against the right edge of the row's
     * content.
     */
    private static final int WIDGET_WIDTH = 120;

    /**
     * One row to build.
     *
     * @param now the value the server is running
     * @param next the value it will run after a restart
     * @param defaultValue what it is worth when nobody has touched it
     * @param unsaved whether the value was changed but not saved yet
     */
    record Item(
        String key,
        Component section,
        Component label,
        Component tip,
        SettingsCatalog.Type type,
        boolean live,
        String now,
        String next,
        String defaultValue,
        boolean unsaved,
        Consumer<String> change
    ) {
    }

    private final Font font;
    /**
     * Owned by the caller and changed in place here: NumberBox reads, adds and removes entries
     * keyed by Item.key.
     */
    private final Map<String, String> drafts;
    private final BooleanSupplier rebuilding;

    OptionList(
        final Minecraft minecraft,
        final int width,
        final int height,
        final int y,
        final Map<String, String> drafts,
        final BooleanSupplier rebuilding
    ) {
        // 24 is the height given to option rows; addAll passes 20 explicitly for headings.
        super(minecraft, width, height, y, 24);
        this.font = minecraft.font;
        this.drafts = drafts;
        this.rebuilding = rebuilding;
    }

    void addAll(final List<Item> items) {
        // Starts as null, so the first item always gets a heading. Headings are compared by their
        // text and only with the previous item, so a section that comes back after another one
        // gets a second heading.
        String section = null;
        for (final Item item : items) {
            final String heading = item.section.getString();
            if (!heading.equals(section)) {
                section = heading;
                this.addEntry(new Heading(item.section), 20);
            }
            this.addEntry(new Setting(item));
        }
    }

    @Override
    public int getRowWidth() {
        return ROW_WIDTH;
    }

    /**
     * A row of the list.
     */
    abstract static class Entry extends ContainerObjectSelectionList.Entry<Entry> {
    }

    // A section heading
    private final class Heading extends Entry {

        private final Component text;

        Heading(final Component text) {
            this.text = text;
        }

        @Override
        public void extractContent(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final boolean hovered,
            final float partialTick
        ) {
            // The text is drawn 8 pixels below the row's content top.
            graphics.text(OptionList.this.font, this.text, this.getContentX(), this.getContentY() + 8, 0xFFFFC040);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    // One option
    private final class Setting extends Entry {

        private final Item item;
        private final AbstractWidget widget;
        private final Component name;

        Setting(final Item item) {
            this.item = item;

            // Appends to a new empty component rather than to item.label, so the marker is added
            // without changing the label itself.
            final MutableComponent name = Component.empty().append(item.label);
            if (!item.live) {
                name.append(" *");
            }
            this.name = name;

            if (item.type == SettingsCatalog.Type.BOOL) {
                // Starts from next, the value after a restart. Boolean.parseBoolean treats
                // anything but "true", in any case, as false. Each toggle sends "true" or "false"
                // straight away.
                this.widget = CycleButton.onOffBuilder(Boolean.parseBoolean(item.next))
                    .displayOnlyValue()
                    .create(0, 0, WIDGET_WIDTH, 20, item.label, (button, value) ->
                        item.change.accept(String.valueOf(value)));
            } else {
                this.widget = new NumberBox(item);
            }
            // Built once here, so the tooltip shows the item's state at the time the row was made.
            this.widget.setTooltip(Tooltip.create(tooltip(item)));
        }

        @Override
        public void extractContent(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final boolean hovered,
            final float partialTick
        ) {
            // Unsaved takes priority over pending, which takes priority over plain. For example,
            // an item with now "4", next "6" and unsaved false gets the pending colour.
            final boolean pending = !this.item.now.equals(this.item.next);
            final int nameColour = this.item.unsaved
                ? 0xFF60FFFF
                : pending
                ? 0xFFFFFF60
                : 0xFFFFFFFF;
            graphics.text(OptionList.this.font, this.name, this.getContentX(), this.getContentY() + 6, nameColour);

            // Created at 0,0; the position is set again every frame because scrolling moves the
            // row.
            this.widget.setPosition(this.getContentRight() - WIDGET_WIDTH, this.getContentY());
            this.widget.extractRenderState(graphics, mouseX, mouseY, partialTick);

            // Hovering the label area to the left of the widget shows the same tooltip, wrapped at
            // 200 pixels; over the widget, the widget's own tooltip applies.
            if (hovered && mouseX < this.widget.getX()) {
                graphics.setTooltipForNextFrame(OptionList.this.font.split(tooltip(this.item), 200), mouseX, mouseY);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(this.widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(this.widget);
        }
    }

    /**
     * The tip text, a blank line and the default always come first. Then a line is added for each
     * that applies: needs a restart, unsaved, and now differing from next.
     */
    private static Component tooltip(final Item item) {
        final MutableComponent tip = Component.empty()
            .append(item.tip)
            .append("\n\n")
            .append(Component.translatableWithFallback(
                "screen.sgcraft.settings.option.default",
                "Default: %s",
                item.defaultValue
            ));

        if (!item.live) {
            tip.append("\n").append(Component.translatableWithFallback(
                "screen.sgcraft.settings.option.restart",
                "Takes effect when the server next starts"
            ));
        }
        if (item.unsaved) {
            tip.append("\n").append(Component.translatableWithFallback(
                "screen.sgcraft.settings.option.unsaved",
                "Changed, but not saved yet"
            ));
        }
        if (!item.now.equals(item.next)) {
            tip.append("\n").append(Component.translatableWithFallback(
                "screen.sgcraft.settings.option.pending",
                "Now %s. After a restart, %s",
                item.now,
                item.next
            ));
        }
        return tip;
    }

    // A numeric box. The value is sent when you confirm or when the box loses focus.
    private final class NumberBox extends EditBox {

        private final Item item;
        /**
         * The last value handed to change. It starts at next, so confirming the untouched value
         * sends nothing.
         */
        private String sent;

        NumberBox(final Item item) {
            super(OptionList.this.font, 0, 0, WIDGET_WIDTH, 20, item.label);
            this.item = item;

            this.sent = item.next;
            this.setMaxLength(24);

            final String draft = OptionList.this.drafts.get(item.key);
            // A draft left from an earlier list takes the place of next, so typed text carries
            // over.
            this.setValue(draft == null ? item.next : draft);
            // Called directly because the responder is not attached yet, so setValue did not
            // colour the text.
            this.color(this.getValue());

            this.setResponder(text -> {
                this.color(text);
                // Trimmed text equal to next drops the draft; anything else is stored untrimmed.
                // For example, with next "5", typing " 5 " removes the key and typing "50" stores
                // "50".
                if (text.trim().equals(item.next)) {
                    OptionList.this.drafts.remove(item.key);
                } else {
                    OptionList.this.drafts.put(item.key, text);
                }
            });
        }

        private void color(final String text) {
            this.setTextColor(number(this.item.type, text) ? 0xFFE0E0E0 : 0xFFFF6060);
        }

        /**
         * WHOLE text must parse as a long. Other types must parse as a double and be finite, so
         * "NaN" and "Infinity" also get the error colour.
         */
        private static boolean number(final SettingsCatalog.Type type, final String text) {
            try {
                if (type == SettingsCatalog.Type.WHOLE) {
                    Long.parseLong(text.trim());
                    return true;
                }
                return Double.isFinite(Double.parseDouble(text.trim()));
            } catch (final NumberFormatException e) {
                return false;
            }
        }

        private void send() {
            final String value = this.getValue().trim();
            // Blank text, or text equal to the last value sent, is not reported.
            if (value.isEmpty() || value.equals(this.sent)) {
                return;
            }
            this.sent = value;
            // The draft is dropped before change runs because the text is now sent and no longer
            // pending.
            OptionList.this.drafts.remove(this.item.key);
            this.item.change.accept(value);
        }

        @Override
        public boolean keyPressed(final KeyEvent event) {
            // Only the focused box takes the confirm key; otherwise the key goes on to the normal
            // handling.
            if (this.isFocused() && event.isConfirmation()) {
                this.send();
                return true;
            }
            return super.keyPressed(event);
        }

        @Override
        public void setFocused(final boolean focused) {
            // isFocused is read before super updates it, so only an actual loss of focus sends.
            // While rebuilding is true, losing focus sends nothing.
            if (this.isFocused() && !focused && !OptionList.this.rebuilding.getAsBoolean()) {
                this.send();
            }
            super.setFocused(focused);
        }
    }
}
