// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes: only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Which chunk layer blocks and fluids are meshed into. */
public final class ItemBlockRenderTypes {

    private ItemBlockRenderTypes() {
    }

    /** The stand-in keeps no per-block table of cut-out and translucent blocks, so every block is solid. */
    public static ChunkSectionLayer getChunkRenderType(final BlockState state) {
        return ChunkSectionLayer.SOLID;
    }

    /** Water is see-through; other fluids are solid. */
    public static ChunkSectionLayer getRenderLayer(final FluidState fluid) {
        return fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER) ? ChunkSectionLayer.TRANSLUCENT : ChunkSectionLayer.SOLID;
    }
}
