// Stand-in for Mojang's Brigadier LiteralCommandNode: a small working replacement, only the members the mod and the dispatcher call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

/** A fixed word of a command. */
public class LiteralCommandNode<S> extends CommandNode<S> {

    private final String literal;

    public LiteralCommandNode(final String literal, final Command<S> command, final Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return this.literal;
    }

    /** Steps over the word: the parent offers this node only when the next word is exactly the literal. */
    @Override
    public void parse(final StringReader reader, final Map<String, Object> arguments) {
        // Nothing checks the text here, while Brigadier throws when the text at the cursor isn't
        // the literal.
        reader.setCursor(reader.getCursor() + this.literal.length());
    }
}
