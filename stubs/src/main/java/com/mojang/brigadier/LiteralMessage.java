// Stand-in for Mojang's Brigadier LiteralMessage: a small working replacement, only the members the mod calls.
package com.mojang.brigadier;

/** A message of fixed plain text, used by the built-in exceptions. */
public class LiteralMessage implements Message {

    private final String string;

    public LiteralMessage(final String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return this.string;
    }

    @Override
    public String toString() {
        return this.string;
    }
}
