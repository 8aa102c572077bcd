package com.valsalor.sgcraft.mod.client.tool;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The search box that filters a list, and the x that clears it.
 *
 * <p>The box fills the list's width, the x stands beside it. Each list
 * lays itself out and calls {@link #box} and {@link #clear} to place
 * the two; the filtering itself lives in {@link #matches}.
 */
final class ListSearch {

    static final int HEIGHT = 18;
    private static final int CLEAR_WIDTH = 20;
    private static final int GAP = 2;
    private static final Component LABEL = Component.translatableWithFallback("screen.sgcraft.search", "Search");

    private String query = "";
    private @Nullable EditBox box;
    private @Nullable Button clear;

    /**
     * Creates the search box.
     *
     * <p>The box reserves room for the x: together they fill {@code width}.
     */
    EditBox box(final Font font, final int left, final int top, final int width, final Runnable changed) {
        // The box is narrowed by the x and the gap so both fit in width; with width 320 the box is
        // 298 wide and the x starts at left + 300.
        final var box = new EditBox(font, left, top, width - CLEAR_WIDTH - GAP, HEIGHT, LABEL);
        box.setMaxLength(48);
        box.setHint(LABEL);
        // Carries the query over when the screen is rebuilt, so a resize keeps the filter.
        box.setValue(query);
        box.setResponder(text -> {
            query = text;
            // The query is stored before the list is told, so the refill sees the new text.
            updateClear();
            changed.run();
        });
        this.box = box;
        return box;
    }

    /** Creates the x that clears the box. */
    Button clear(final int left, final int top, final int width) {
        clear = Button.builder(Component.literal("x").withStyle(ChatFormatting.RED), b -> {
            // Setting an empty value fires the responder, which clears the query, disables the x
            // and refills the list.
            if (box != null) box.setValue("");
        }).bounds(left + width - CLEAR_WIDTH, top, CLEAR_WIDTH, HEIGHT).build();
        clear.setTooltip(Tooltip.create(
                Component.translatableWithFallback("screen.sgcraft.search.clear", "Clear the search")));
        // Starts disabled when the box was rebuilt with a blank query.
        updateClear();
        return clear;
    }

    private void updateClear() {
        if (clear != null) clear.active = searching();
    }

    /** True while a filter is set. */
    boolean searching() {
        // A query of only spaces counts as no filter, matching the strip in matches.
        return !query.isBlank();
    }

    /**
     * Tells whether an entry matches the filter: the title (name), the
     * world it's on and its address.
     */
    boolean matches(final String title, final String world, final String address) {
        final String q = query.strip().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return true;
        // Dashes are dropped from both sides so an address matches typed with or without them; a
        // query of only dashes leaves nothing to compare and matches no address.
        final String symbols = q.replace("-", "");
        // The world is tried both by its raw id and by its shown name; an entry with no world
        // never matches on it.
        return title.toLowerCase(Locale.ROOT).contains(q)
                || !world.isEmpty() && (world.toLowerCase(Locale.ROOT).contains(q)
                || ExplorerScreen.worldName(world).getString().toLowerCase(Locale.ROOT).contains(q))
                || !symbols.isEmpty() && address.replace("-", "").toLowerCase(Locale.ROOT).contains(symbols);
    }
}
