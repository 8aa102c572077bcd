// Stand-in for Minecraft's net.minecraft.core.GlobalPos: only the members the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a given world. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {

    public static GlobalPos of(final ResourceKey<Level> dimension, final BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
