/*
 * A directional block that takes the clicked face as its FACING on placement and reports that
 * facing as its output side through output. All of its work is done by
 * EnergyConverterBlockEntity.serverTick, which runs each server tick. Client levels get no ticker.
 */
package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.mod.block.entity.EnergyConverterBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jspecify.annotations.Nullable;

/**
 * A directional energy converter block whose work is done by its block entity's server tick.
 */
public final class EnergyConverterBlock extends DirectionalBlock implements EntityBlock {

    public EnergyConverterBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // FACING can be set here because the Block constructor has already built the state
        // definition from createBlockStateDefinition; NORTH is only the default before placement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<EnergyConverterBlock> codec() {
        return simpleCodec(EnergyConverterBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Faces the same way as the clicked face.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    /** The converter's output side. */
    public static Direction output(final BlockState state) {
        // The output is simply FACING, so a converter placed against the top face of a block
        // outputs UP.
        return state.getValue(FACING);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new EnergyConverterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Returns null on the client and for other block entity types, so only this block's own
        // entity is ticked, and only on the server.
        if (level.isClientSide() || type != SGBlockEntityTypes.ENERGY_CONVERTER) return null;
        // serverTick receives the level, position and state but not the entity itself; the
        // ServerLevel cast holds because client levels returned early.
        return (l, p, s, be) -> EnergyConverterBlockEntity.serverTick((ServerLevel) l, p, s);
    }
}
