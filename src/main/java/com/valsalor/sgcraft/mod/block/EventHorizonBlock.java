package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.mod.gate.FluidSpill;
import com.valsalor.sgcraft.mod.gate.GateBackLight;
import com.valsalor.sgcraft.mod.gate.GateFrame;
import com.valsalor.sgcraft.mod.gate.GateLight;
import com.valsalor.sgcraft.mod.gate.GateShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The event horizon filling an open stargate's opening: invisible, without a shape, and lit by its
 * {@link #LEVEL}. The {@link #SENDING} state marks a <em>sending</em> gate's horizon; only such blocks
 * accept fluids, which are placed out the front.
 */
public final class EventHorizonBlock extends Block implements LiquidBlockContainer {

    public static final BooleanProperty SENDING = BooleanProperty.create("sending");
    /** Light level emitted by the horizon block. */
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    /**
     * Gets each opening position along with its x and y offsets in the frame, so callers can
     * compute per-cell light.
     */
    @FunctionalInterface
    private interface OpeningAction {
        void accept(BlockPos pos, int x, int y);
    }

    public EventHorizonBlock(final BlockBehaviour.Properties properties) {
        // Emitted light follows LEVEL directly, so changing LEVEL is what lights or darkens the
        // horizon.
        super(properties.lightLevel(state -> state.getValue(LEVEL)));
        registerDefaultState(defaultBlockState().setValue(SENDING, false)
                .setValue(BlockStateProperties.FACING, Direction.NORTH).setValue(LEVEL, 0));
    }

    /**
     * Seals the opening of {@code frame} with horizon blocks, lit via {@link GateLight#horizon} for the
     * animation frame {@code time}. Air is converted; existing horizon blocks are updated to the new
     * sending state and facing while keeping their light level. Other blocks are left alone.
     */
    public static void seal(final Level level, final GateFrame frame, final boolean sending, final long time) {
        final BlockState horizon = SGBlocks.EVENT_HORIZON.defaultBlockState().setValue(SENDING, sending)
                .setValue(BlockStateProperties.FACING, frame.front());
        // Only air cells and horizon cells are changed, so whatever else sits in the opening stays
        // where it is.
        forEachInOpening(frame, (pos, x, y) -> {
            final BlockState current = level.getBlockState(pos);
            if (current.isAir()) {
                // A new horizon block is lit for frame time right away; later frames come from
                // shimmer.
                level.setBlock(pos, horizon.setValue(LEVEL, GateLight.horizon(frame.shape(), x, y, time)), Block.UPDATE_ALL);
            } else if (current.getBlock() instanceof EventHorizonBlock) {
                // Keep the current light level; only write when the state actually changes.
                final BlockState desired = horizon.setValue(LEVEL, current.getValue(LEVEL));
                // Block states are shared instances, so a reference comparison tells whether
                // anything changed and avoids needless block updates.
                if (current != desired) level.setBlock(pos, desired, Block.UPDATE_ALL);
            }
        });
    }

    /**
     * Re-lights every horizon block of {@code frame} for the animation frame {@code time}.
     * {@code dark} turns their light off. Only horizon blocks are changed.
     */
    public static void shimmer(final Level level, final GateFrame frame, final long time, final boolean dark) {
        forEachInOpening(frame, (pos, x, y) -> {
            final BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof EventHorizonBlock)) return;
            final int light = dark ? 0 : GateLight.horizon(frame.shape(), x, y, time);
            if (state.getValue(LEVEL) != light) {
                // No neighbour updates are sent; clients see the new light level and nothing else
                // reacts to the change.
                level.setBlock(pos, state.setValue(LEVEL, light), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        });
    }

    /** Whether {@code state} is a {@linkplain #SENDING sending} horizon. */
    public static boolean isSending(final BlockState state) {
        // The block type is checked first because SENDING only exists on horizon blocks; reading
        // it from any other state would throw.
        return state.getBlock() instanceof EventHorizonBlock && state.getValue(SENDING);
    }

    /** Replaces every horizon block of {@code frame}'s opening with air and clears its backlight. */
    public static void unseal(final Level level, final GateFrame frame) {
        forEachInOpening(frame,
                (pos, x, y) -> {
                    if (level.getBlockState(pos).getBlock() instanceof EventHorizonBlock) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                });
        // The backlight is cleared even when the opening held no horizon blocks.
        GateBackLight.clear(level, frame);
    }

    private static void forEachInOpening(final GateFrame frame, final OpeningAction action) {
        final GateShape shape = frame.shape();
        // Rows 0 and height - 1 are skipped, and inOpening drops any cell outside the opening. For
        // example, a height of 5 visits rows 1 to 3 only.
        for (int y = 1; y < shape.height() - 1; y++) {
            for (int x = -shape.radius(); x <= shape.radius(); x++) {
                // Positions use depth 0, which is the plane of the frame.
                if (FluidSpill.inOpening(shape, x, y)) action.accept(frame.block(x, y, 0), x, y);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SENDING, BlockStateProperties.FACING, LEVEL);
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state) {
        // Skylight passes through, so an open gate does not darken the area beneath it.
        return true;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return Shapes.empty();
    }

    // --- LiquidBlockContainer: only a SENDING horizon accepts fluids, emitting them out its front ---

    @Override
    public boolean canPlaceLiquid(@Nullable final LivingEntity user, final BlockGetter level, final BlockPos pos, final BlockState state, final Fluid fluid) {
        if (!state.getValue(SENDING)) return false; // only sending horizons accept fluids
        // A null user, such as a dispenser, skips the facing and free-space checks.
        if (user == null) return true; // dispenser / unknown source
        final Direction front = state.getValue(BlockStateProperties.FACING);
        // Accepted only when poured from in front of the plane and the block in front is free.
        final Vec3 fromUser = user.position().subtract(Vec3.atCenterOf(pos));
        // A positive dot product means the user stands on the front side of the plane. The block
        // in front must also be air for the pour to be accepted.
        return fromUser.dot(Vec3.atLowerCornerOf(front.getUnitVec3i())) > 0
                && level.getBlockState(pos.relative(front)).isAir();
    }

    @Override
    public boolean placeLiquid(final LevelAccessor level, final BlockPos pos, final BlockState state, final FluidState fluidState) {
        if (!state.getValue(SENDING)) return false;
        final BlockPos front = pos.relative(state.getValue(BlockStateProperties.FACING));
        // Only a source block is placed, and only into air, so a flowing fluid or a blocked front
        // drops the fluid.
        if (fluidState.isSource() && level.getBlockState(front).isAir()) {
            level.setBlock(front, fluidState.createLegacyBlock(), Block.UPDATE_ALL);
        }
        // True is returned even when nothing was placed, so the fluid is used up either way.
        return true;
    }

    @Override
    protected boolean canBeReplaced(final BlockState state, final Fluid fluid) {
        // Without this, flowing fluid could wash the horizon away and break the seal.
        return false; // fluids never replace the horizon
    }
}
