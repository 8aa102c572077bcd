// Stand-in for Minecraft's net.minecraft.network.chat.Style: only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How a piece of text looks and acts: colour, formats, click and hover events, font. Immutable. */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                    Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, FontDescription font) {

    /**
     * Unlike the game's Style, this record has no insertion text, so no copy or with-method here
     * can keep or set one.
     */
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

    public TextColor getColor() {
        return this.color;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public Style withColor(final TextColor color) {
        return new Style(color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withColor(final ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(final int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(final Boolean bold) {
        return new Style(this.color, bold, this.italic, this.underlined, this.strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withItalic(final Boolean italic) {
        return new Style(this.color, this.bold, italic, this.underlined, this.strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withUnderlined(final Boolean underlined) {
        return new Style(this.color, this.bold, this.italic, underlined, this.strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withStrikethrough(final Boolean strikethrough) {
        return new Style(this.color, this.bold, this.italic, this.underlined, strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withObfuscated(final Boolean obfuscated) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, obfuscated, this.clickEvent, this.hoverEvent, this.font);
    }

    public Style withClickEvent(final ClickEvent clickEvent) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated, clickEvent, this.hoverEvent, this.font);
    }

    public Style withHoverEvent(final HoverEvent hoverEvent) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated, this.clickEvent, hoverEvent, this.font);
    }

    public Style withFont(final FontDescription font) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated, this.clickEvent, this.hoverEvent, font);
    }

    /** This style laid over {@code parent}: what this one leaves unset comes from the parent. */
    public Style applyTo(final Style parent) {
        return new Style(this.color != null ? this.color : parent.color, this.bold != null ? this.bold : parent.bold,
                this.italic != null ? this.italic : parent.italic, this.underlined != null ? this.underlined : parent.underlined,
                this.strikethrough != null ? this.strikethrough : parent.strikethrough,
                this.obfuscated != null ? this.obfuscated : parent.obfuscated, this.clickEvent != null ? this.clickEvent : parent.clickEvent,
                this.hoverEvent != null ? this.hoverEvent : parent.hoverEvent, this.font != null ? this.font : parent.font);
    }

    /** Adds a colour or a format; RESET clears everything. */
    public Style applyFormat(final ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    public Style applyFormats(final ChatFormatting... formats) {
        Style style = this;
        for (final ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }
}
