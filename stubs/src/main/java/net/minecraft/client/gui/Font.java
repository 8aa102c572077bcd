// Stand-in for Minecraft's net.minecraft.client.gui.Font: only the members the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures and wraps text. There are no glyphs to measure, so every character is
 * {@link #CHAR_WIDTH} wide, the width most of the game's letters take with their spacing.
 */
public class Font {

    public static final int CHAR_WIDTH = 6;

    public int width(final String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(final Component text) {
        return this.width(text.getString());
    }

    public int width(final FormattedCharSequence text) {
        return this.width(text.plainText());
    }

    /** The longest start of {@code text} no wider than {@code width}. */
    public String plainSubstrByWidth(final String text, final int width) {
        final int chars = Math.max(0, width / CHAR_WIDTH);
        final int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * The text broken into lines no wider than {@code width}: at each line break, then between
     * words, and inside a word only when the word alone is too wide.
     */
    public List<FormattedCharSequence> split(final Component text, final int width) {
        final List<FormattedCharSequence> lines = new ArrayList<>();
        // Styles are dropped, so each line is plain text, where Minecraft's lines keep the
        // component's colours and formatting.
        for (final String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (final String word : paragraph.split(" ", -1)) {
                final String joined = line.isEmpty() ? word : line + " " + word;
                if (this.width(joined) <= width || line.isEmpty() && this.width(word) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line));
                }
                // A word wider than a whole line is cut into pieces that each fill one.
                String rest = word;
                while (this.width(rest) > width && width >= CHAR_WIDTH) {
                    final String piece = this.plainSubstrByWidth(rest, width);
                    lines.add(FormattedCharSequence.forward(piece));
                    rest = rest.substring(piece.length());
                }
                line = rest;
            }
            lines.add(FormattedCharSequence.forward(line));
        }
        return lines;
    }
}
