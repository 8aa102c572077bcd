package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.GateBaseActions;
import com.valsalor.sgcraft.mod.gate.GateFormation;
import com.valsalor.sgcraft.mod.gate.GateFrame;
import com.valsalor.sgcraft.mod.gate.GateRedstone;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.GateItem;
import com.valsalor.sgcraft.mod.zpm.ZpmLinks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The base of a Stargate or Supergate: the block the gate's ring is built around, facing the gate's front.
 * Placing it tries to form the gate; once {@link #FORMED} its block entity draws the gate, redstone
 * works the iris, and clicking it opens the gate's actions. Removing a formed base breaks the gate down.
 */
public final class StargateBaseBlock extends HorizontalDirectionalBlock implements EntityBlock, SimpleWaterloggedBlock {

    /** Whether the ring around this base has formed a gate. */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    private final ResourceKey<GateType> gateType;
    private final boolean supergate;

    public StargateBaseBlock(final BlockBehaviour.Properties properties, final ResourceKey<GateType> gateType) {
        this(properties, gateType, false);
    }

    public StargateBaseBlock(final BlockBehaviour.Properties properties, final ResourceKey<GateType> gateType,
                             final boolean supergate) {
        super(properties);
        this.gateType = gateType;
        this.supergate = supergate;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FORMED, false)
                                                 .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    public MapCodec<StargateBaseBlock> codec() {
        // The gate type and size are no block properties, so a decoded base builds this one's gate.
        return simpleCodec(properties -> new StargateBaseBlock(properties, this.gateType, this.supergate));
    }

    /** The type a gate built on this base starts as. */
    public ResourceKey<GateType> gateType() {
        return this.gateType;
    }

    public boolean isSupergate() {
        return this.supergate;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        GateFormation.building(context);
        // The gate's front faces the player; FORMED stays false until onPlace forms the gate.
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(BlockStateProperties.WATERLOGGED,
                        context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // a formed base is drawn by its block entity's renderer along with the gate
        return state.getValue(FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        // A base built into water, as GatePlacer does under the sea, keeps still water around it.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction directionToNeighbor, final BlockPos neighborPos,
                                     final BlockState neighborState, final RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // As on the rings: the contained water keeps spreading into changed neighbours.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, directionToNeighbor, neighborPos, neighborState, random);
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a newly placed base looks for its ring; the FORMED change made by tryForm itself
        // keeps the same block and is skipped.
        if (level instanceof ServerLevel serverLevel && !oldState.is(this)) {
            GateFormation.tryForm(serverLevel, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        if (!state.getValue(FORMED)) {
            return;
        }
        // The block entity is already gone here, so the frame is read from the gate's record
        // before unregistering drops it. The base's items were dropped by the block entity.
        final Optional<GateFrame> frame = SGServer.current()
                .flatMap(server -> server.stargates().gate(GlobalPos.of(level.dimension(), pos)))
                .map(SGStargate::frame);
        GateFormation.unregister(level, pos);
        frame.ifPresent(ring -> GateFormation.releaseRing(level, ring));
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighborBlock,
                                   final @Nullable Orientation orientation, final boolean movedByPiston) {
        // Only a change of power works the iris, not every neighbour update.
        final boolean powered = level.hasNeighborSignal(pos);
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof StargateBaseBlockEntity base
            && base.setPowered(powered)) {
            GateRedstone.powered(serverLevel, pos, powered);
        }
    }

    @Override
    protected boolean isSignalSource(final BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        // Full strength on every side while the gate sets its signal.
        return level.getBlockEntity(pos) instanceof StargateBaseBlockEntity base && base.signal() ? 15 : 0;
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // As on the rings: PASS lets a gate item's own use act on the gate, any other item acts
        // like an empty hand.
        return stack.getItem() instanceof GateItem
                ? InteractionResult.PASS
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // an unformed base does nothing; a formed one opens its actions unless a ZPM link completes
        if (!state.getValue(FORMED)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer
            && !ZpmLinks.complete(serverPlayer, pos)) {
            GateBaseActions.open(serverPlayer, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new StargateBaseBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Other block entity types get no ticker, so the casts below only ever see a base.
        if (type != SGBlockEntityTypes.STARGATE_BASE) {
            return null;
        }
        if (level.isClientSide()) {
            return (tickLevel, pos, tickState, entity) -> StargateBaseBlockEntity.clientTick(tickLevel, pos, (StargateBaseBlockEntity) entity);
        }
        return (tickLevel, pos, tickState, entity) -> StargateBaseBlockEntity.serverTick((ServerLevel) tickLevel, pos, (StargateBaseBlockEntity) entity);
    }
}
