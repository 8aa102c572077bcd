// Stand-in for Mojang's Brigadier CommandSyntaxException: a small working replacement, only the members the mod and the game call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command that can't be run as typed, or a command that refuses to run. With the input and a
 * cursor it also says where in the line it went wrong.
 */
public class CommandSyntaxException extends Exception {

    /** The errors the reader, the argument types and the dispatcher throw. */
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    /** How much of the line before the cursor the message quotes. */
    private static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    /**
     * Brigadier's constructors also take the CommandExceptionType, which getType returns; this
     * class keeps no type.
     */
    public CommandSyntaxException(final Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(final Message message, final String input, final int cursor) {
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message as text, followed, when the line is known, by where it went wrong. */
    @Override
    public String getMessage() {
        final String text = this.message.getString();
        if (this.input == null || this.cursor < 0) {
            return text;
        }
        final int from = Math.max(0, this.cursor - CONTEXT_AMOUNT);
        return text + " at position " + this.cursor + ": " + (from > 0 ? "..." : "")
            + this.input.substring(from, Math.min(this.cursor, this.input.length())) + "<--[HERE]";
    }

    /** The message alone, for callers that show it as a component. */
    public Message getRawMessage() {
        return this.message;
    }

    /** The line the error is in, or null when the exception was made without one. */
    public String getInput() {
        return this.input;
    }

    /** Where in the line the error is, or -1 when the exception was made without a line. */
    public int getCursor() {
        return this.cursor;
    }
}
