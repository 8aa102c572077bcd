// Stand-in for Minecraft's net.minecraft.core.BlockPos: only the members the mod calls.
package net.minecraft.core;

/** An immutable block position. */
public class BlockPos extends Vec3i {

    public BlockPos(final int x, final int y, final int z) {
        super(x, y, z);
    }
}
