package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.EventHorizonBlock;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;

/**
 * Forms a gate from the rings around a base, and breaks down every formed gate standing on a
 * broken ring.
 */
public final class GateFormation {

    private GateFormation() {
    }

    /**
     * Forms the gate whose ring stands beside the base at {@code basePos}. Does nothing if the
     * rings are not all in place.
     *
     * @return {@code true} if a gate was formed
     */
    public static boolean tryForm(ServerLevel level, BlockPos basePos) {
        final BlockState baseState = level.getBlockState(basePos);
        if (!(baseState.getBlock() instanceof StargateBaseBlock baseBlock)
                || !(level.getBlockEntity(basePos) instanceof StargateBaseBlockEntity base) || base.isFormed()) {
            return false;
        }
        // Try a standing ring first, then a flat one in the base's flat orientation.
        final Direction facing = baseState.getValue(HorizontalDirectionalBlock.FACING);
        final GateOrientation flat = base.orientation() == GateOrientation.FACE_DOWN
                ? GateOrientation.FACE_DOWN : GateOrientation.FACE_UP;
        final Optional<GateFrame> frame = ringAround(level, basePos, facing, GateOrientation.STANDING, baseBlock.isSupergate())
                .or(() -> ringAround(level, basePos, facing, flat, baseBlock.isSupergate()));
        if (frame.isEmpty()) {
            return false;
        }

        final ResourceKey<GateType> type = base.gateType();
        final Optional<SGServer> server = SGServer.current();
        // Events are checked only when a gate is really built, not while the server is placing one
        // itself. With no server running, built is false and no event fires.
        final boolean built = server.isPresent() && !server.get().stargates().isPlacing();

        if (built) {
            final Optional<GateType> formedType = level.registryAccess()
                    .lookupOrThrow(SGCraftRegistries.GATE_TYPE).getOptional(type);
            // An unknown gate type skips the veto check but still forms; only a listener that
            // refuses the pre event stops it.
            if (formedType.isPresent() && !SGEventBus.get().allows(new SGEvents.FormPre(Cause.of(level),
                    GlobalPos.of(level.dimension(), basePos), frame.get().frontAndTop(),
                    formedType.get(), frame.get().shape().size()))) {
                return false;
            }
        }

        // Merge the ring into a single unit, then mark the base formed.
        forEachRingBlock(frame.get(), ringPos -> {
            final BlockState ringState = level.getBlockState(ringPos);
            // Every ring block is unlit as it merges, so no leftover light shows before the
            // chevrons are lit again.
            level.setBlock(ringPos, ringState.setValue(RingBlock.MERGED, true).setValue(RingBlock.LIT, false), Block.UPDATE_ALL);
        });

        // The block state flag is set before the entity state, so a block update sees the base as
        // formed already.
        level.setBlock(basePos, baseState.setValue(StargateBaseBlock.FORMED, true), Block.UPDATE_ALL);
        base.setGateType(type);
        base.setShape(frame.get().shape());
        base.setOrientation(frame.get().orientation());
        base.setFormed(true);
        final GlobalPos position = GlobalPos.of(level.dimension(), basePos);
        // The welcome is sent only when the network accepted the registration; a false result
        // skips it and the gate still stays formed.
        if (register(level, basePos, base)) {
            server.ifPresent(running -> running.stargates().welcome(position, base, built));
        }
        if (built) {
            // Post after the gate exists in the network, so listeners can look it up.
            server.get().stargates().gate(position)
                    .ifPresent(gate -> SGEventBus.get().post(new SGEvents.FormPost(Cause.of(level), gate)));
        }
        return true;
    }

    private static Optional<GateFrame> ringAround(final ServerLevel level, final BlockPos basePos,
                                                   final Direction facing, final GateOrientation orientation,
                                                   final boolean supergate) {
        if (!supergate) {
            final GateFrame frame = new GateFrame(basePos, facing, orientation, GateShape.STANDARD);
            return ringMatches(level, frame) ? Optional.of(frame) : Optional.empty();
        }
        // A supergate is sized by its built ring, so try each radius in turn.
        for (int radius = GateShape.MIN_SUPERGATE_RADIUS; radius <= GateShape.MAX_SUPERGATE_RADIUS; radius++) {
            final GateFrame frame = new GateFrame(basePos, facing, orientation, GateShape.supergate(radius));
            if (ringMatches(level, frame)) {
                return Optional.of(frame);
            }
        }
        return Optional.empty();
    }

    /**
     * Records the player placing a gate block at the clicked position with the running server.
     */
    public static void building(final BlockPlaceContext context) {
        if (!(context.getLevel() instanceof ServerLevel level) || context.getPlayer() == null) {
            return;
        }
        SGServer.current().ifPresent(server -> server.stargates()
                .building(GlobalPos.of(level.dimension(), context.getClickedPos()), context.getPlayer().getUUID()));
    }

    /**
     * Tries to form every base near a placed ring block.
     */
    public static void formAround(final ServerLevel level, final BlockPos ringPos, final boolean supergate) {
        forEachBaseAround(level, ringPos, supergate, basePos -> tryForm(level, basePos));
    }

    /**
     * Breaks down every formed gate whose ring holds the given block.
     */
    public static void breakAround(ServerLevel level, BlockPos ringPos, boolean supergate) {
        forEachBaseAround(level, ringPos, supergate, basePos -> {
            final BlockState baseState = level.getBlockState(basePos);
            final BlockEntity blockEntity = level.getBlockEntity(basePos);
            if (!(blockEntity instanceof StargateBaseBlockEntity base) || !base.isFormed()) {
                return;
            }
            final GateFrame frame = base.frame();
            // A base inside the search box may belong to another gate whose ring does not hold
            // this block.
            if (!isInRing(frame, ringPos)) {
                return; // a neighbouring gate's ring
            }
            // The base is unformed and unregistered before its ring is released, so the network
            // drops the gate before its blocks change.
            level.setBlock(basePos, baseState.setValue(StargateBaseBlock.FORMED, false), Block.UPDATE_ALL);
            base.setFormed(false);
            unregister(level, basePos);
            releaseRing(level, frame);
        });
    }

    /**
     * Finds the base block entity belonging to the gate whose ring holds the given block, if any.
     */
    public static Optional<StargateBaseBlockEntity> baseOf(Level level, BlockPos pos, boolean supergate) {
        final List<StargateBaseBlockEntity> found = new ArrayList<>();
        forEachBaseAround(level, pos, supergate, basePos -> {
            // Stops at the first formed gate whose ring holds the position; later bases are still
            // visited but ignored.
            if (found.isEmpty()) {
                final BlockEntity blockEntity = level.getBlockEntity(basePos);
                if (blockEntity instanceof StargateBaseBlockEntity base && base.isFormed()
                        && isInRing(base.frame(), pos)) {
                    found.add(base);
                }
            }
        });
        return found.stream().findFirst();
    }

    /**
     * Clears a ring, destroying only the ring's own blocks and never an unrelated block that
     * happens to be in the way.
     */
    public static void removeRing(ServerLevel level, GateFrame frame) {
        forEachRingBlock(frame, ringPos -> {
            // Only ring blocks are cleared, so an unrelated block left in a ring cell survives.
            if (level.getBlockState(ringPos).getBlock() instanceof RingBlock) {
                level.setBlock(ringPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        });
    }

    /**
     * Splits an unmade gate back into independent, unlit ring blocks.
     */
    public static void releaseRing(ServerLevel level, GateFrame frame) {
        forEachRingBlock(frame, ringPos -> {
            final BlockState ringState = level.getBlockState(ringPos);
            // Unmerged ring blocks are left untouched, so a neighbouring free ring keeps its
            // state.
            if (ringState.getBlock() instanceof RingBlock && ringState.getValue(RingBlock.MERGED)) {
                level.setBlock(ringPos, ringState.setValue(RingBlock.MERGED, false)
                        .setValue(RingBlock.LIT, false), Block.UPDATE_ALL);
            }
        });
    }

    /** Registers a formed gate with the running server. */
    public static boolean register(ServerLevel level, BlockPos basePos, StargateBaseBlockEntity base) {
        return SGServer.current()
                .map(server -> server.stargates().formed(GlobalPos.of(level.dimension(), basePos),
                        base.gateType(), base.frame(), base.chevrons()))
                .orElse(false);
    }

    /** Deregisters a gate broken down on the running server. */
    public static void unregister(ServerLevel level, BlockPos basePos) {
        SGServer.current().ifPresent(server ->
                server.stargates().broken(GlobalPos.of(level.dimension(), basePos), Cause.of(level)));
    }

    /**
     * Every block within a gate's bounds: the whole rectangle of a standard gate, and the ring
     * together with the space inside it for a supergate.
     */
    public static List<BlockPos> footprint(final GateFrame frame) {
        final GateShape shape = frame.shape();
        final List<BlockPos> blocks = new ArrayList<>();

        for (int col = -shape.radius(); col <= shape.radius(); col++) {
            for (int row = 0; row < shape.height(); row++) {
                if (inGate(shape, col, row)) {
                    blocks.add(frame.block(col, row, 0));
                }
            }
        }
        return blocks;
    }

    public static void buildRing(final ServerLevel level, final GateFrame frame) {
        final GateShape shape = frame.shape();

        for (int col = -shape.radius(); col <= shape.radius(); col++) {
            for (int row = 0; row < shape.height(); row++) {
                // The base cell at (0, 0) is skipped so the base itself is never overwritten.
                if (col == 0 && row == 0 || !inGate(shape, col, row)) {
                    continue;
                }

                final Block block = switch (shape.cellAt(col, row)) {
                    case GateShape.RING -> shape.isSupergate() ? SGBlocks.SUPERGATE_RING : SGBlocks.STARGATE_RING;
                    case GateShape.CHEVRON -> shape.isSupergate() ? SGBlocks.SUPERGATE_CHEVRON : SGBlocks.STARGATE_CHEVRON;
                    default -> Blocks.AIR;
                };
                final BlockPos pos = frame.block(col, row, 0);

                final boolean water = level.getFluidState(pos).is(Fluids.WATER);
                // An empty cell that already holds a liquid is left alone, so flowing or still
                // water is not replaced.
                if (block != Blocks.AIR || !(level.getBlockState(pos).getBlock() instanceof LiquidBlock)) {
                    // Preserve the water at the position, so a gate under the sea stands in the water
                    final BlockState state = block == Blocks.AIR
                            ? (water ? Blocks.WATER : Blocks.AIR).defaultBlockState()
                            : block.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, water);

                    level.setBlock(pos, state, Block.UPDATE_ALL);
                }
            }
        }
    }

    public static boolean isPartOfGate(final GateFrame frame, final BlockPos pos) {
        // The base block is part of the gate too
        return frame.block(0, 0, 0).equals(pos) || isInRing(frame, pos);
    }

    private static boolean inGate(final GateShape shape, final int col, final int row) {
        // A standard gate counts its whole rectangle; a supergate counts its ring and the disc
        // inside it
        return !shape.isSupergate() || shape.cellAt(col, row) != GateShape.EMPTY
                || Math.hypot(col, row - shape.centerY()) < shape.radius();
    }

    /**
     * A human-readable description of the first ring cell that does not match its {@link GateShape},
     * so a player who gets a gate almost right knows where to look.
     */
    public static Optional<String> mismatch(final ServerLevel level, final GateFrame frame) {
        final GateShape shape = frame.shape();

        for (int col = -shape.radius(); col <= shape.radius(); col++) {
            for (int row = 0; row < shape.height(); row++) {
                final int cell = shape.cellAt(col, row);

                // Cells outside a supergate's ring are not checked, so anything may stand inside
                // or around it.
                if (col == 0 && row == 0 || shape.isSupergate() && cell == GateShape.EMPTY) {
                    continue;
                }

                final BlockPos pos = frame.block(col, row, 0);
                final BlockState state = level.getBlockState(pos);

                if (kindOf(state, shape.isSupergate()) != cell) {
                    final String wanted = switch (cell) {
                        case GateShape.RING -> "a ring block";
                        case GateShape.CHEVRON -> "a chevron block";
                        default -> "nothing";
                    };

                    return Optional.of(pos.toShortString() + " has " + state + " where the ring needs " + wanted);
                }
            }
        }
        return Optional.empty();
    }

    private static boolean ringMatches(final ServerLevel level, final GateFrame frame) {
        final GateShape shape = frame.shape();

        for (int col = -shape.radius(); col <= shape.radius(); col++) {
            for (int row = 0; row < shape.height(); row++) {
                final int cell = shape.cellAt(col, row);

                // A standard gate demands empty cells inside its rectangle; a supergate ignores
                // its empty cells.
                if (col == 0 && row == 0 || shape.isSupergate() && cell == GateShape.EMPTY) {
                    continue;
                }

                final BlockState state = level.getBlockState(frame.block(col, row, 0));

                if (kindOf(state, shape.isSupergate()) != cell) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The shape cell a block state stands for: 0 empty, 1 ring, 2 chevron, -1 anything else. */
    private static int kindOf(final BlockState state, final boolean supergate) {
        // Water, air and an open event horizon all count as empty, so a gate can form in the sea
        // or while dialled.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock || state.getBlock() instanceof EventHorizonBlock) {
            return GateShape.EMPTY;
        }
        if (state.getBlock() instanceof RingBlock ring
                && ring.isSupergate() == supergate && !state.getValue(RingBlock.MERGED)) {
            return ring.isChevron() ? GateShape.CHEVRON : GateShape.RING;
        }
        return -1;
    }

    private static boolean isInRing(GateFrame frame, BlockPos pos) {
        final BlockPos local = frame.local(pos);
        // Only a block in the gate's plane on a ring cell belongs to this gate
        return local.getZ() == 0 && frame.shape().cellAt(local.getX(), local.getY()) != GateShape.EMPTY;
    }

    private static void forEachRingBlock(GateFrame frame, Consumer<BlockPos> action) {
        final GateShape shape = frame.shape();
        for (int col = -shape.radius(); col <= shape.radius(); col++) {
            for (int row = 0; row < shape.height(); row++) {
                if (shape.cellAt(col, row) != GateShape.EMPTY) {
                    action.accept(frame.block(col, row, 0));
                }
            }
        }
    }

    /** Visits every base block close enough to the given position to have a ring on it. */
    private static void forEachBaseAround(final Level level, final BlockPos pos, final boolean supergate,
                                          final Consumer<BlockPos> action) {
        final List<BlockPos> bases = new ArrayList<>();
        if (!supergate) {
            // A base is only ever a few blocks below or horizontally from any given ring block;
            // scan the small surrounding box rather than the whole neighbourhood
            final int reach = GateShape.STANDARD.height() - 1;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    for (int dy = -(GateShape.STANDARD.height() - 1); dy <= 0; dy++) {
                        final BlockPos candidate = pos.offset(dx, dy, dz);
                        if (level.getBlockState(candidate).getBlock() instanceof StargateBaseBlock) {
                            bases.add(candidate);
                        }
                    }
                }
            }
        } else {
            // A supergate's ring can reach far from its base, so search the block entities of the
            // loaded chunks within that range instead of every block.
            final int reach = 60;
            final int below = 60;
            // Shifting by 4 gives chunk coordinates; a reach of 60 spans up to 9 chunks on each
            // axis.
            for (int cx = (pos.getX() - reach) >> 4; cx <= (pos.getX() + reach) >> 4; cx++) {
                for (int cz = (pos.getZ() - reach) >> 4; cz <= (pos.getZ() + reach) >> 4; cz++) {
                    // Never load a chunk to hunt for a base in it
                    final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                    if (chunk == null) {
                        continue;
                    }
                    // Bases are found through block entities only, so a base block without its
                    // entity is missed here.
                    for (final BlockPos candidate : chunk.getBlockEntities().keySet()) {
                        final int dy = candidate.getY() - pos.getY();
                        if (Math.abs(candidate.getX() - pos.getX()) <= reach
                                && Math.abs(candidate.getZ() - pos.getZ()) <= reach
                                && dy <= 0 && dy >= -below
                                && level.getBlockState(candidate).getBlock() instanceof StargateBaseBlock) {
                            // Keys from the chunk map are copied immutable before being kept past
                            // the loop.
                            bases.add(candidate.immutable());
                        }
                    }
                }
            }
        }
        // Actions run after scanning, so an action that changes blocks cannot disturb the scan.
        bases.forEach(action);
    }

}
