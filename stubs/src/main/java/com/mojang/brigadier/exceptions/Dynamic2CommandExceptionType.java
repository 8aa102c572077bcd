// Stand-in for Mojang's Brigadier Dynamic2CommandExceptionType: a small working replacement, only what the argument types need.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.BiFunction;

/** Makes exceptions whose message is built from two values. */
public class Dynamic2CommandExceptionType {

    private final BiFunction<Object, Object, Message> function;

    public Dynamic2CommandExceptionType(final BiFunction<Object, Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(final Object a, final Object b) {
        return new CommandSyntaxException(this.function.apply(a, b));
    }

    /** The exception pointing at the reader's cursor. */
    public CommandSyntaxException createWithContext(final StringReader reader, final Object a, final Object b) {
        return new CommandSyntaxException(this.function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
