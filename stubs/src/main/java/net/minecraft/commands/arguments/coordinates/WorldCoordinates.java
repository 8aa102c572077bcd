// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.WorldCoordinates: only the members the stand-in calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Three typed coordinates, each absolute or relative to the source. */
public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {

    static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)"));
    static final SimpleCommandExceptionType ERROR_NOT_COMPLETE_2D = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.pos2d.incomplete", "Incomplete (expected 2 coordinates)"));

    @Override
    public Vec3 getPosition(final CommandSourceStack source) {
        final Vec3 origin = source.getPosition();
        return new Vec3(this.x.get(origin.x), this.y.get(origin.y), this.z.get(origin.z));
    }

    /** {@code x y z} as block coordinates. */
    public static WorldCoordinates parseInt(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final WorldCoordinate x = WorldCoordinate.parseInt(reader);
        separator(reader, start, ERROR_NOT_COMPLETE);
        final WorldCoordinate y = WorldCoordinate.parseInt(reader);
        separator(reader, start, ERROR_NOT_COMPLETE);
        return new WorldCoordinates(x, y, WorldCoordinate.parseInt(reader));
    }

    /** {@code x y z} as exact coordinates; see {@link WorldCoordinate#parseDouble}. */
    public static WorldCoordinates parseDouble(final StringReader reader, final boolean centerCorrect) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final WorldCoordinate x = WorldCoordinate.parseDouble(reader, centerCorrect);
        separator(reader, start, ERROR_NOT_COMPLETE);
        final WorldCoordinate y = WorldCoordinate.parseDouble(reader, false);
        separator(reader, start, ERROR_NOT_COMPLETE);
        return new WorldCoordinates(x, y, WorldCoordinate.parseDouble(reader, centerCorrect));
    }

    /**
     * Takes the space between two coordinates; a missing one is reported at the start of the
     * argument.
     */
    static void separator(final StringReader reader, final int start, final SimpleCommandExceptionType incomplete)
            throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw incomplete.createWithContext(reader);
        }
        reader.skip();
    }
}
