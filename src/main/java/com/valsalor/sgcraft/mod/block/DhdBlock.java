package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.dhd.DhdHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A Dial Home Device of one addressing style. Using it opens the keypad for the nearest gate that
 * accepts its style; sneak-using it opens its naquadah fuel slots. The model is drawn by its block
 * entity's renderer.
 */
public final class DhdBlock extends HorizontalDirectionalBlock implements EntityBlock {

    private final ResourceKey<GateType> style;

    public DhdBlock(final BlockBehaviour.Properties properties, final ResourceKey<GateType> style) {
        super(properties);
        this.style = style;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<DhdBlock> codec() {
        // The style is no block property, so a decoded block dials this one's style.
        return simpleCodec(properties -> new DhdBlock(properties, this.style));
    }

    /** The gate type whose addresses this DHD dials. */
    public ResourceKey<GateType> style() {
        return this.style;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The keypad faces the player who places it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // Not drawn as a block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        if (player.isSecondaryUseActive()) {
            // The fuel menu is a server menu, so only the server opens it.
            if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof DhdBlockEntity dhd) {
                dhd.openFuel(serverPlayer);
            }
        } else if (level.isClientSide()) {
            // The keypad is a client screen; its presses reach the server as packets.
            DhdHooks.openScreen(pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new DhdBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // The link to a gate is kept on the server only; clients read it from the update tag.
        if (level.isClientSide() || type != SGBlockEntityTypes.DHD) {
            return null;
        }
        return (tickLevel, pos, tickState, entity) -> DhdBlockEntity.serverTick((ServerLevel) tickLevel, pos, (DhdBlockEntity) entity);
    }
}
