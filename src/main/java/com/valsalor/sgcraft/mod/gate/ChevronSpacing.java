package com.valsalor.sgcraft.mod.gate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;

/**
 * The angles of the chevrons on a gate's ring. Chevrons are normally {@link #STANDARD} degrees apart.
 *
 * <p>A gate of more than seven chevrons whose corner camouflage slots hold slabs or full blocks has its
 * chevrons squeezed closer together; full blocks squeeze them more than slabs.</p>
 */
public final class ChevronSpacing {

    /** The usual spacing between chevrons, in degrees. */
    public static final double STANDARD = 40;

    /** The camouflage slot of the left corner. */
    private static final int LEFT_CORNER = 0;
    /** The camouflage slot of the right corner. */
    private static final int RIGHT_CORNER = 4;
    /** How far from the top, in degrees, the outermost chevron sits at standard spacing. */
    private static final double LAST = 160;

    /** The spacing for each camouflage level: none, slab, full block. */
    private static final double[] SPACINGS = {40, 33, 30};

    private ChevronSpacing() {
    }

    /** The spacing for a gate with {@code chevrons} and the {@code camouflage} its ring is plated with. */
    public static double of(final int chevrons, final Container camouflage) {
        // Only gates of more than seven chevrons with both corner slots present are squeezed
        if (chevrons <= 7 || camouflage.getContainerSize() <= 4) {
            return STANDARD;
        }
        // The heavier corner decides: a slab on one side and a full block on the other squeeze as
        // a full block.
        final int level = Math.max(level(camouflage.getItem(LEFT_CORNER)), level(camouflage.getItem(RIGHT_CORNER)));
        return SPACINGS[level];
    }

    /** 1 for a slab, 2 for a full block, 0 for anything else. */
    private static int level(final ItemStack stack) {
        if (!(stack.getItem() instanceof final BlockItem item)) {
            return 0;
        }
        final Block block = item.getBlock();
        if (block instanceof SlabBlock) {
            return 1;
        }
        // A block counts as full when its collision shape fills the whole block
        return block.defaultBlockState().isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) ? 2 : 0;
    }

    /** The angle of {@code position} on a ring laid out to {@code spacing}. */
    public static double angle(final int position, final double spacing) {
        // With spacing 40 this matches ChevronOrder.angle.
        return 90 - (position - ChevronOrder.TOP) * spacing;
    }

    /**
     * Maps an angle on a ring of standard spacing onto a ring laid out to {@code spacing}. A gate at standard
     * spacing passes straight through: there is nothing to squeeze.
     */
    public static double squeeze(final double angle, final double spacing) {
        // Exact comparison is fine because the spacing is always taken from SPACINGS or STANDARD.
        if (spacing == STANDARD) {
            return angle;
        }
        // Fold the angle to within half a turn of the top, scale it up to the outermost chevron by the spacing,
        // and stretch what lies beyond that to fill the rest of the half turn.
        final double turns = Math.floor((angle - 90 + 180) / 360);
        // fromTop lies in [-180, 180); e.g. angle 450 gives turns 1 and fromTop 0.
        final double fromTop = angle - 90 - turns * 360;
        final double away = Math.abs(fromTop);
        final double squeezed;
        if (away <= LAST) {
            squeezed = away * spacing / STANDARD;
        } else {
            final double last = RIGHT_CORNER * spacing;
            // Spacing 30 puts the outermost chevron at 120, so 170 maps to 120 + 10 × 60 / 20 =
            // 150 and 180 stays 180.
            squeezed = last + (away - LAST) * (180 - last) / (180 - LAST);
        }
        return 90 + Math.copySign(squeezed, fromTop) + turns * 360;
    }
}
