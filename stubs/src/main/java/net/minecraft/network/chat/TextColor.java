// Stand-in for Minecraft's net.minecraft.network.chat.TextColor: only the members the mod calls.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/** A text colour: RGB, with the name of the legacy colour it came from, if any. */
public final class TextColor {

    private final int value;
    private final String name;

    private TextColor(final int value, final String name) {
        this.value = value;
        this.name = name;
    }

    public static TextColor fromRgb(final int rgb) {
        return new TextColor(rgb & 0xFFFFFF, null);
    }

    /** The colour of a legacy colour format, or null for a format that is no colour. */
    public static TextColor fromLegacyFormat(final ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** {@code #RRGGBB} or a legacy colour name; null for other text. */
    public static TextColor parseColor(final String text) {
        if (text.startsWith("#")) {
            try {
                // Values outside 0 to FFFFFF are masked here, so #1000000 gives #000000. Minecraft
                // rejects them as out of range.
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (final NumberFormatException e) {
                return null;
            }
        }
        final ChatFormatting format = ChatFormatting.getByName(text);
        return format == null ? null : fromLegacyFormat(format);
    }

    public int getValue() {
        return this.value;
    }

    public String serialize() {
        return this.name != null ? this.name : String.format(Locale.ROOT, "#%06X", this.value);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof TextColor color && color.value == this.value && java.util.Objects.equals(color.name, this.name);
    }

    @Override
    public int hashCode() {
        return 31 * this.value + java.util.Objects.hashCode(this.name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
