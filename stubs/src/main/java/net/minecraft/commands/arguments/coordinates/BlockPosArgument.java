// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument: only the members the mod and the stand-in call.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** A block position {@code x y z}, each absolute or {@code ~}-relative. */
public class BlockPosArgument implements ArgumentType<Coordinates> {

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    @Override
    public Coordinates parse(final StringReader reader) throws CommandSyntaxException {
        return WorldCoordinates.parseInt(reader);
    }

    public static BlockPos getBlockPos(final CommandContext<CommandSourceStack> context, final String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    /**
     * The position, for commands that act on the block there. The game also refuses unloaded
     * chunks here; the stand-in's chunks are always loaded.
     */
    public static BlockPos getLoadedBlockPos(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        // Positions outside the world's height are not refused either, unlike the game.
        return getBlockPos(context, name);
    }
}
