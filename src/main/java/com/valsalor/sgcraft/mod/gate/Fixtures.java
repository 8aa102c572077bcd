package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.FixtureBuffer;
import com.valsalor.sgcraft.api.gate.PlacementMode;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Turns a {@link FixtureBuffer} into blocks in the world around a gate.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /**
     * Places {@code fixtures} round {@code gate}. Returns {@code false}, placing nothing, if a position holds a ring
     * or base block, or, when only attempting, a block that cannot be replaced.
     */
    public static boolean build(final ServerLevel level, final GateFrame gate, final FixtureBuffer fixtures, final PlacementMode mode) {
        // Fixtures are rotated to match the facing of the gate's upright frame
        final GateFrame frame = gate.upright();
        final Rotation rotation = Fixtures.rotation(frame.facing());

        final List<Placed> placed = new ArrayList<>();
        for (final Map.Entry<BlockPos, BlockState> entry : fixtures.states().entrySet()) {
            final BlockPos offset = entry.getKey();
            final BlockPos pos = frame.block(offset.getX(), offset.getY(), offset.getZ());
            final BlockState there = level.getBlockState(pos);
            // Checked for every fixture before anything is placed, so a failure leaves the world
            // untouched.
            if (there.getBlock() instanceof RingBlock || there.getBlock() instanceof StargateBaseBlock) {
                return false;
            }
            // Outside ATTEMPT mode, replaceable or not, the block is overwritten.
            if (mode == PlacementMode.ATTEMPT && !there.canBeReplaced()) {
                return false;
            }
            placed.add(new Placed(pos, entry.getValue().rotate(rotation), fixtures.blockEntityData(offset)));
        }
        // Full blocks go in first, then the rest, each from the bottom up
        placed.sort(Comparator.comparingInt((final Placed p) -> p.state.isCollisionShapeFullBlock(level, p.pos) ? 0 : 1)
            .thenComparingInt(p -> p.pos.getY()));
        for (final Placed p : placed) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(p.pos, p.state, 3);
            // Block entity data is loaded after the block is set, since the entity exists only
            // then.
            p.data.ifPresent(data -> Fixtures.load(level, p.pos, data));
        }
        return true;
    }

    private static void load(final ServerLevel level, final BlockPos pos, final CompoundTag data) {
        final BlockEntity entity = level.getBlockEntity(pos);
        if (entity == null) {
            SGCraft.LOG.warn("A fixture at {} has data for a block entity but no block entity", pos);
            return;
        }

        entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
        entity.setChanged();
    }

    public static Rotation rotation(final Direction facing) {
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            // NORTH and the vertical facings leave fixtures unrotated.
            default -> Rotation.NONE;
        };
    }

    private record Placed(BlockPos pos, BlockState state, Optional<CompoundTag> data) {
    }
}
