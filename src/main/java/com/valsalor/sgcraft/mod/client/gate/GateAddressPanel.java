package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The address in glyphs plus the written address below them - shared by the address screen and the base screen. A gate whose snapshot
 * carries no readable address shows {@code "... Gate Address Hidden ..."} instead.
 *
 * <p>{@code left, top} placement plus {@link #draw}/{@link #click} keeps it embeddable: the address screen centers it alone, the base screen
 * draws it at the top of its page. {@link #click} copies the written address and reports whether the click was handled. */
final class GateAddressPanel {

    static final int WIDTH = 256;

    // the clickable address rect, relative to the panel's corner, and the text color
    private static final int PANEL_LEFT = 10, PANEL_TOP = 24, PANEL_RIGHT = 246, PANEL_BOTTOM = 68;
    // the glyph title is twice the size of the written address that mirrors it
    private static final int GLYPH_SCALE = 2;
    private static final int TEXT = 0xff004c66;

    private ToolPayloads.@Nullable GateInfo gate;
    /**
     * Starts at MIN_VALUE, which marks "never clicked" so no "Copied" label shows before the
     * first click; subtracting it from Util.getMillis() would overflow, so it is checked first.
     */
    private long copiedAt = Long.MIN_VALUE;

    /**
     * Each snapshot replaces the last; the first one is recognised by the gate still being null,
     * so later updates never touch the clipboard.
     */
    void set(ToolPayloads.GateInfo gate) {
        final boolean first = this.gate == null;
        this.gate = gate;
        final Optional<Address> address = this.address();
        // only the first snapshot copies, and only if the client config asks for it
        if (first && address.isPresent() && SGClientConfig.get().copyAddressOnOpen()) {
            Minecraft.getInstance().keyboardHandler.setClipboard(address.get().toString());
        }
    }

    /**
     * Empty both before any snapshot and when the snapshot's address string does not parse, which
     * is what shows the hidden label.
     */
    private Optional<Address> address() {
        return this.gate == null ? Optional.empty() : Address.parse(this.gate.address());
    }

    /** Draws the title and the address anchored at {@code left, top}. */
    void draw(GuiGraphicsExtractor graphics, Font font, int left, int top, Component title) {
        final int middle = left + GateAddressPanel.WIDTH / 2;
        centered(graphics, font, title, middle, top + 8);
        // Before the first snapshot only the title is drawn.
        if (this.gate == null) return;
        final Optional<Address> address = this.address();
        if (address.isEmpty()) {
            centered(graphics, font, Component.translatableWithFallback("screen.sgcraft.gate_base.hidden", "... Gate Address Hidden ..."),
                middle, top + 42);
            return;
        }
        // The glyphs are drawn scaled up, centered by their scaled width
        final Component glyphs = GlyphText.of(address.get(), this.style()).withColor(GateAddressPanel.TEXT);
        graphics.pose().pushMatrix();
        // Translating by half the scaled width centers the glyphs; a 40-pixel-wide glyph run at
        // scale 2 starts 40 pixels left of the middle.
        graphics.pose().translate(middle - font.width(glyphs) * GateAddressPanel.GLYPH_SCALE / 2f, top + 46 - 10);
        graphics.pose().scale((float) GateAddressPanel.GLYPH_SCALE, (float) GateAddressPanel.GLYPH_SCALE);
        graphics.text(font, glyphs, 0, 0, 0xffffffff, false);
        graphics.pose().popMatrix();
        // For 1500 ms after a click the written address is replaced by the "Copied" label.
        final boolean copied = this.copiedAt != Long.MIN_VALUE && Util.getMillis() - this.copiedAt < 1500L;
        centered(graphics, font, copied ? Component.translatableWithFallback("screen.sgcraft.gate_base.copied", "Copied")
            : Component.literal(address.get().toString()), middle, top + 72);
    }

    static void centered(GuiGraphicsExtractor graphics, Font font, Component text, int middle, int y) {
        graphics.text(font, text, middle - font.width(text) / 2, y, GateAddressPanel.TEXT, false);
    }

    /** Copies the written address when the click lands on it - returns whether the click was handled. */
    boolean click(double clickX, double clickY, int left, int top) {
        final Optional<Address> address = this.address();
        // The hit rect is inclusive on every edge and relative to the panel corner; with no
        // readable address nothing is clickable, so the click passes on.
        if (address.isEmpty() || clickX < left + GateAddressPanel.PANEL_LEFT || clickX > left + GateAddressPanel.PANEL_RIGHT || clickY < top + GateAddressPanel.PANEL_TOP || clickY > top + GateAddressPanel.PANEL_BOTTOM) return false;
        Minecraft.getInstance().keyboardHandler.setClipboard(address.get().toString());
        this.copiedAt = Util.getMillis();
        return true;
    }

    private DialStyle style() {
        // A type string that is not a valid identifier falls back to the Milky Way style, as does
        // a missing snapshot.
        final Identifier type = this.gate == null ? null : Identifier.tryParse(this.gate.type());
        return type == null ? DialStyle.MILKY_WAY : DialStyle.of(ResourceKey.create(SGCraftRegistries.GATE_TYPE, type));
    }
}
