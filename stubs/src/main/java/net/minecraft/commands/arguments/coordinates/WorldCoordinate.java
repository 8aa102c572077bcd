// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.WorldCoordinate: only the members the stand-in calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One typed coordinate: absolute, or relative to the source when written with {@code ~}. */
public record WorldCoordinate(boolean relative, double value) {

    /** The coordinate given the source's own coordinate on the same axis. */
    public double get(final double origin) {
        return this.relative ? origin + this.value : this.value;
    }

    /** A block coordinate: a whole number, or {@code ~} with an optional offset. */
    public static WorldCoordinate parseInt(final StringReader reader) throws CommandSyntaxException {
        final boolean relative = isRelative(reader);
        if (relative && atEnd(reader)) {
            return new WorldCoordinate(true, 0);
        }
        return new WorldCoordinate(relative, relative ? reader.readDouble() : reader.readInt());
    }

    /**
     * A coordinate that may have a fraction. With {@code centerCorrect}, an absolute whole number
     * means the middle of that block, as the game places entities.
     */
    public static WorldCoordinate parseDouble(final StringReader reader, final boolean centerCorrect) throws CommandSyntaxException {
        // Unlike the game, a leading ^ is not rejected here as a mix of types, and empty input
        // only fails later in readDouble.
        final boolean relative = isRelative(reader);
        if (relative && atEnd(reader)) {
            return new WorldCoordinate(true, 0);
        }
        final int start = reader.getCursor();
        double value = reader.readDouble();
        if (!relative && centerCorrect && reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0) {
            value += 0.5;
        }
        return new WorldCoordinate(relative, value);
    }

    /** Takes a leading {@code ~}, if there is one. */
    private static boolean isRelative(final StringReader reader) {
        if (reader.canRead() && reader.peek() == '~') {
            reader.skip();
            return true;
        }
        return false;
    }

    private static boolean atEnd(final StringReader reader) {
        return !reader.canRead() || reader.peek() == ' ';
    }
}
