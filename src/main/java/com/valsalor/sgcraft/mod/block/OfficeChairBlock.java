package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.mod.computer.DialingComputers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An office chair. Using it seats the player, who then works the computer desk the chair faces.
 */
public final class OfficeChairBlock extends HorizontalDirectionalBlock {

    /** The seat, whose top is where the seat entity puts the player. Sixteenths of a block. */
    private static final VoxelShape SEAT = Block.box(2.0, 0.0, 2.0, 14.0, 9.0, 14.0);

    public OfficeChairBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<OfficeChairBlock> codec() {
        return simpleCodec(OfficeChairBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The chair faces the way the player looks, so one set down in front of a desk faces it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return SEAT;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // Seating happens on the server; the client still gets SUCCESS so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            DialingComputers.sit(serverPlayer, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
