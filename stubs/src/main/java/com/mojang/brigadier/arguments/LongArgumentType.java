// Stand-in for Mojang's Brigadier LongArgumentType: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A long whole-number argument with a lower bound. */
public final class LongArgumentType implements ArgumentType<Long> {

    private final long minimum;

    private LongArgumentType(final long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(final long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(final CommandContext<?> context, final String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final long result = reader.readLong();
        if (result < this.minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.longTooLow().createWithContext(reader, result, this.minimum);
        }
        return result;
    }
}
