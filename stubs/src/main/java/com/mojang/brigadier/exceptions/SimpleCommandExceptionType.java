// Stand-in for Mojang's Brigadier SimpleCommandExceptionType: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** Makes exceptions that always carry the same message. */
public class SimpleCommandExceptionType {

    private final Message message;

    public SimpleCommandExceptionType(final Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(this.message);
    }

    /** The exception pointing at the reader's cursor. */
    public CommandSyntaxException createWithContext(final StringReader reader) {
        return new CommandSyntaxException(this.message, reader.getString(), reader.getCursor());
    }
}
