// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block (an ore) that drops experience when mined; the amount is drawn from {@code xpRange}. */
public class DropExperienceBlock extends Block {

    /** How much experience mining it gives; the stand-in has no mining, so nothing reads it yet. */
    private final IntProvider xpRange;

    public DropExperienceBlock(final IntProvider xpRange, final BlockBehaviour.Properties properties) {
        super(properties);
        this.xpRange = xpRange;
    }
}
