// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.ColumnPosArgument: only the members the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ColumnPos;

/** A column {@code x z}, each absolute or {@code ~}-relative. */
public class ColumnPosArgument implements ArgumentType<Coordinates> {

    public static ColumnPosArgument columnPos() {
        return new ColumnPosArgument();
    }

    /** Read as block coordinates with the height left at the source's own. */
    @Override
    public Coordinates parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final WorldCoordinate x = WorldCoordinate.parseInt(reader);
        WorldCoordinates.separator(reader, start, WorldCoordinates.ERROR_NOT_COMPLETE_2D);
        return new WorldCoordinates(x, new WorldCoordinate(true, 0), WorldCoordinate.parseInt(reader));
    }

    public static ColumnPos getColumnPos(final CommandContext<CommandSourceStack> context, final String name) {
        final BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        return new ColumnPos(pos.getX(), pos.getZ());
    }
}
