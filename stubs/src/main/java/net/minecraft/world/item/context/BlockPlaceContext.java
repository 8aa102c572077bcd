// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: only the members the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A block about to be placed from an item: where it goes is the clicked block if that can be
 * replaced (air, grass...), else the block beside the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {

    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(final Player player, final InteractionHand hand, final ItemStack stack, final BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(final UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(final Level level, final @Nullable Player player, final InteractionHand hand,
                                final ItemStack stack, final BlockHitResult hitResult)
    {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        // Asked without the context, unlike the game, so blocks only some items replace (half
        // slabs) read as not replaceable.
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return this.replaceClicked ? super.getClickedPos() : this.relativePos;
    }

    /** Whether the place there can take the new block. */
    public boolean canPlace() {
        return this.replaceClicked || this.getLevel().getBlockState(this.getClickedPos()).canBeReplaced();
    }

    public boolean replacingClickedOnBlock() {
        return this.replaceClicked;
    }
}
