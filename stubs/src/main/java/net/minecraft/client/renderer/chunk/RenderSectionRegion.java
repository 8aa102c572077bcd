// Stand-in for Minecraft's net.minecraft.client.renderer.chunk.RenderSectionRegion: only the members the mod's mixins target.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The blocks around a chunk section as it is meshed, read from the level. */
public class RenderSectionRegion {
    private final Level level;

    public RenderSectionRegion(final Level level) {
        this.level = level;
    }

    /**
     * Reads the live level; Minecraft reads copied sections.
     */
    public BlockState getBlockState(final BlockPos pos) {
        return this.level.getBlockState(pos);
    }
}
