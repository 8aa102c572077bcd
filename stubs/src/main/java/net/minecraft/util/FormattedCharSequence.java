// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: only the members the mod calls.
package net.minecraft.util;

/** One line of text as laid out by the font, here kept as its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {

    /** The line's characters, without styles. */
    String plainText();

    static FormattedCharSequence forward(final String text) {
        return () -> text;
    }
}
