// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText: only the members the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** Text made of styled parts that can be walked in order. */
public interface FormattedText {

    /**
     * Walks the parts in order, each in its style laid over {@code style}, until {@code consumer}
     * returns a value; gives that value, or empty when every part was visited.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** Takes one styled part; a value stops the walk. */
    @FunctionalInterface
    interface StyledContentConsumer<T> {

        Optional<T> accept(Style style, String text);
    }
}
