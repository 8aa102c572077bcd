/*
 * Block for Stargate and Supergate ring pieces, with MERGED, LIT and WATERLOGGED in each state and
 * chevron and supergate flags fixed when each block is registered. MERGED drives the rendering,
 * occlusion, skylight, light-dampening and shading overrides, and together with LIT it sets the
 * emitted light. Gate formation follows the block's lifecycle. Placement calls
 * GateFormation.building, and a newly placed unmerged ring on the server calls formAround.
 * Removing a merged ring calls breakAround. The supergate flag is passed to every GateFormation
 * call and to the spawner lookup. Waterlogging keeps the usual water-source and water-tick
 * handling.
 */
package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.mod.gate.GateBaseActions;
import com.valsalor.sgcraft.mod.gate.GateFormation;
import com.valsalor.sgcraft.mod.gate.GateLight;
import com.valsalor.sgcraft.mod.item.GateItem;
import com.valsalor.sgcraft.mod.zpm.ZpmLinks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A block of a Stargate or Supergate ring. Once {@code MERGED} into a formed gate it renders nothing itself and lets
 * light through; {@code LIT} makes a merged block give off light.
 *
 * <p>Picking a merged block returns the matching gate spawner. Clicking a merged block opens its gate base's actions,
 * unless a ZPM link is completed instead.
 */
public final class RingBlock extends Block implements SimpleWaterloggedBlock {

    /**
     * Set on ring blocks that belong to a formed gate; most of the overrides below branch on it.
     */
    public static final BooleanProperty MERGED = BooleanProperty.create("merged");
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Set only by the constructors; this class reads it only through isChevron.
     */
    private final boolean chevron;
    private final boolean supergate;

    public RingBlock(final BlockBehaviour.Properties properties, final boolean chevron) {
        this(properties, chevron, false);
    }

    public RingBlock(final BlockBehaviour.Properties properties, final boolean chevron, final boolean supergate) {
        // Installs a per-state light function, so the emitted light is worked out again whenever
        // MERGED or LIT change.
        super(properties.lightLevel(RingBlock::lightOf));
        this.chevron = chevron;
        this.supergate = supergate;
        // Every property must have a value in the default state: a ring starts unmerged, unlit and
        // dry.
        registerDefaultState(this.stateDefinition.any().setValue(MERGED, false).setValue(LIT, false)
                                                 .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    private static int lightOf(final BlockState state) {
        // Both flags must be true. A lit but unmerged state gives 0, and merged and lit gives
        // GateLight.CHEVRON.
        return state.getValue(MERGED) && state.getValue(LIT) ? GateLight.CHEVRON : 0;
    }

    public boolean isChevron() {
        return this.chevron;
    }

    public boolean isSupergate() {
        return this.supergate;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // a merged ring renders no block model of its own
        return state.getValue(MERGED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state) {
        // a merged ring occludes nothing
        return state.getValue(MERGED) ? Shapes.empty() : super.getOcclusionShape(state);
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state) {
        return state.getValue(MERGED) || super.propagatesSkylightDown(state); // a merged ring lets skylight through
    }

    @Override
    protected int getLightDampening(final BlockState state) {
        return state.getValue(MERGED) ? 0 : super.getLightDampening(state); // a merged ring does not dampen light
    }

    @Override
    protected float getShadeBrightness(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // a merged ring is not shaded
        return state.getValue(MERGED) ? 1.0F : super.getShadeBrightness(state, level, pos);
    }

    @Override
    protected ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state, final boolean includeData) {
        // The gate base lookup needs a full Level, so other LevelReader kinds and unmerged rings
        // fall through to the default pick result.
        if (state.getValue(MERGED) && level instanceof Level world) {
            // Empty if no base is found or forGate has no spawner for that gate type and size;
            // either case falls back to the default item below.
            final Optional<GateSpawnerBlock> spawner = GateFormation.baseOf(world, pos, this.supergate)
                                                                    .flatMap(base -> GateSpawnerBlock.forGate(
                                                                            base.gateType(), this.supergate));
            if (spawner.isPresent()) {
                return new ItemStack(spawner.get());
            }
        }
        return super.getCloneItemStack(level, pos, state, includeData);
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit) {
        return stack.getItem() instanceof GateItem
                ? InteractionResult.PASS // a gate item is not used on the ring
                : InteractionResult.TRY_WITH_EMPTY_HAND; // any other item: same as an empty-hand click
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // an unformed ring does nothing; a formed one opens its gate base's actions unless a ZPM link completes
        if (!state.getValue(MERGED)) {
            return InteractionResult.PASS;
        }
        // ZpmLinks.complete is always tried first for a server player; the gate base actions open
        // only when it returns false. The client still returns SUCCESS.
        if (player instanceof ServerPlayer serverPlayer
            && !ZpmLinks.complete(serverPlayer, pos)) {
            GateBaseActions.open(serverPlayer, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, because the constructor and placement set
        // values for each of them.
        builder.add(MERGED, LIT, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Runs on every placement query, before the state is chosen, with the full placement
        // context.
        GateFormation.building(context);
        // FluidState.is(Fluids.WATER) matches only the water source fluid, so placing into flowing
        // water gives a dry ring.
        return this.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        // A waterlogged ring reports a still water source (false means not falling), which lets
        // the water show and behave as if it were in the block.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction directionToNeighbor, final BlockPos neighborPos,
                                     final BlockState neighborState, final RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // On each neighbor shape update a waterlogged ring schedules a water tick at the
            // fluid's own delay, so the contained water can spread.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, directionToNeighbor, neighborPos, neighborState, random);
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean movedByPiston) {
        // The parent placement logic runs before any gate formation is attempted.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // a newly placed, unmerged ring tries to form a gate around it
        if (level instanceof ServerLevel serverLevel && !oldState.is(this) && !state.getValue(MERGED)) {
            // Runs only on the server, only when the block actually changed into this one (not for
            // a state change such as MERGED or LIT on the same block), and only for an unmerged
            // ring.
            GateFormation.formAround(serverLevel, pos, this.supergate);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Uses the removed state, so only a ring that was part of a formed gate calls breakAround;
        // removing an unmerged ring does nothing extra.
        if (state.getValue(MERGED)) {
            GateFormation.breakAround(level, pos, this.supergate);
        }
    }
}
