package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.SGCraft;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;

/**
 * Renders an address as glyphs, in the font of a dial style.
 */
public final class GlyphText {

    private GlyphText() {
    }

    /**
     * @return {@code address} in chat glyphs, with a space before the fifth and the eighth symbol.
     */
    public static MutableComponent of(final Address address, final DialStyle style) {
        final var format = switch (style) {
            case PEGASUS -> "glyphs_pegasus";
            case UNIVERSE -> "glyphs_universe";
            // Every other style uses the Milky Way glyphs.
            default -> "glyphs_milkyway";
        };
        final var font = new FontDescription.Resource(SGCraft.id(format));
        final MutableComponent text = Component.empty().withStyle(style == DialStyle.PEGASUS
                                                                  ? ChatFormatting.AQUA
                                                                  : ChatFormatting.WHITE);
        for (int index = 0; index < address.size(); index++) {
            // Example: a nine-symbol address renders as four, three and two glyphs with spaces
            // between.
            if (index == 4 || index == 7) {
                text.append(" ");
            }
            // Each symbol's text is drawn in the glyph font, so it shows as a glyph instead of its
            // characters.
            text.append(Component.literal(address.get(index).toString()).withStyle(fontStyle -> fontStyle.withFont(font)));
        }
        return text;
    }

}
