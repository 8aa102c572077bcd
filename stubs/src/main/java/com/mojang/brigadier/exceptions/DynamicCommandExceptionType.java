// Stand-in for Mojang's Brigadier DynamicCommandExceptionType: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/** Makes exceptions whose message is built from one value. */
public class DynamicCommandExceptionType {

    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(final Function<Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(final Object arg) {
        return new CommandSyntaxException(this.function.apply(arg));
    }

    /** The exception pointing at the reader's cursor. */
    public CommandSyntaxException createWithContext(final StringReader reader, final Object arg) {
        return new CommandSyntaxException(this.function.apply(arg), reader.getString(), reader.getCursor());
    }
}
