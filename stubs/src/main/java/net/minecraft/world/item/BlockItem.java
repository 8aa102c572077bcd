// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: using it on a block places its block there. */
public class BlockItem extends Item {

    private final Block block;

    public BlockItem(final Block block, final Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return this.block;
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        return this.place(new BlockPlaceContext(context));
    }

    /**
     * Places the block as the game does: the block picks its state for the spot, the level sets
     * it (running the placement hooks), its block entity takes the item's components, the block
     * hears who placed it, and one item is used up.
     */
    public InteractionResult place(final BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        final BlockState state = this.block.getStateForPlacement(context);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        final Level level = context.getLevel();
        // This stub skips the game's checks that the state can survive and is clear of entities,
        // and plays no place sound.
        if (!level.setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        final Player player = context.getPlayer();
        final ItemStack stack = context.getItemInHand();
        final BlockState placed = level.getBlockState(context.getClickedPos());
        // The new block entity takes what the item carried (stored energy...).
        final BlockEntity blockEntity = level.getBlockEntity(context.getClickedPos());
        if (blockEntity != null) {
            blockEntity.applyComponentsFromItemStack(stack);
        }
        placed.getBlock().setPlacedBy(level, context.getClickedPos(), placed, player, stack);
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
