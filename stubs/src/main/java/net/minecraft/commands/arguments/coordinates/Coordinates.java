// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates: only the members the mod and the stand-in call.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A typed position, resolved against the source that runs the command (for {@code ~}). */
public interface Coordinates {

    Vec3 getPosition(CommandSourceStack source);

    /** The block that holds the position. */
    default BlockPos getBlockPos(final CommandSourceStack source) {
        return BlockPos.containing(this.getPosition(source));
    }
}
