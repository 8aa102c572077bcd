// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members the mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

/**
 * A piece of text shown to players: literal text or a translation with arguments, a style, and
 * siblings that follow it. {@link #getString()} renders it as plain text.
 */
public interface Component extends Message, FormattedText {

    Style getStyle();

    List<Component> getSiblings();

    /**
     * The text with translations filled in (the language file, else the fallback, else the key),
     * arguments substituted and siblings appended.
     */
    @Override
    String getString();

    /** A mutable copy with the same content, style and siblings. */
    MutableComponent copy();

    /** A mutable copy with the same content only. */
    MutableComponent plainCopy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(final String text) {
        return new MutableComponent(new MutableComponent.Literal(text));
    }

    static MutableComponent translatable(final String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(final String key, final Object... args) {
        return new MutableComponent(new MutableComponent.Translatable(key, null, args));
    }

    static MutableComponent translatableWithFallback(final String key, final String fallback) {
        return translatableWithFallback(key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(final String key, final String fallback, final Object... args) {
        return new MutableComponent(new MutableComponent.Translatable(key, fallback, args));
    }
}
