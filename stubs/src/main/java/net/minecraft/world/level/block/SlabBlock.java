// Stand-in for Minecraft's net.minecraft.world.level.block.SlabBlock: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A half block. The stand-in registers no slab; the class is there for the mod's type checks. */
public class SlabBlock extends Block {

    /**
     * Unlike Minecraft's slab, it has no type or waterlogged state.
     */
    public SlabBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
