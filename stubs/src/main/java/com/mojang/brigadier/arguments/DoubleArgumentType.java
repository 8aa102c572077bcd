// Stand-in for Mojang's Brigadier DoubleArgumentType: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A decimal-number argument with a lower bound. */
public final class DoubleArgumentType implements ArgumentType<Double> {

    private final double minimum;

    private DoubleArgumentType(final double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(final double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(final CommandContext<?> context, final String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final double result = reader.readDouble();
        // Brigadier also rejects values above Double.MAX_VALUE; this stub checks only the minimum,
        // so an overflowing run parses as Infinity.
        if (result < this.minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.doubleTooLow().createWithContext(reader, result, this.minimum);
        }
        return result;
    }
}
