/*
 * Each instance is a spawner bound to one gate type key and a supergate flag, and it registers
 * itself in a static list that forGate searches. When placed, setPlacedBy schedules build, which
 * removes the spawner block (leaving water if it was waterlogged) and resolves the gate type in
 * the level's registry. It then asks the SGCraftApi stargates service to force-place a gate using
 * the spawner's facing as the gate's front. After a successful placement, build copies camouflage
 * into the new base; after a failure, it logs a warning or tells the player. A server-only ticker
 * also drives GateSpawnerBlockEntity.serverTick.
 */
package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.GatePlacement;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.PlacementMode;
import com.valsalor.sgcraft.api.gate.PlacementResult;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.GateSpawnerBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.gate.SGStargates;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * A horizontally-facing, waterloggable marker that builds a stargate of its gate type at its position
 * once placed, with this block's front mapped to the gate's front. The placement itself goes through
 * the {@link SGCraftApi} stargates service.
 */
public final class GateSpawnerBlock extends Block implements SimpleWaterloggedBlock, EntityBlock {

    /** Radius of a spawned supergate. */
    public static final int SUPERGATE_RADIUS = 7;

    /** Every spawner block created, looked up by {@link #forGate}. */
    private static final List<GateSpawnerBlock> SPAWNERS = new ArrayList<>();

    /**
     * Resolved against the level's registry in build; a key with no entry makes build return false
     * after the spawner has already been cleared.
     */
    private final ResourceKey<GateType> gateType;
    /**
     * Chooses GateShape.supergate(SUPERGATE_RADIUS) over GateShape.STANDARD for the gate size, and
     * is part of the key that forGate matches on.
     */
    private final boolean supergate;

    public GateSpawnerBlock(final BlockBehaviour.Properties properties, final ResourceKey<GateType> gateType, final boolean supergate) {
        super(properties);
        this.gateType = gateType;
        this.supergate = supergate;
        // Instances are appended in construction order, which decides which spawner forGate
        // returns when several match.
        SPAWNERS.add(this);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.WATERLOGGED, HorizontalDirectionalBlock.FACING);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Rotates the facing; for example, CLOCKWISE_90 turns a NORTH spawner into an EAST one.
        return state.setValue(HorizontalDirectionalBlock.FACING, rotation.rotate(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // Mirroring is expressed as the rotation that the mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new GateSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // A ticker is returned only on the server and only for the gate spawner type, which is
        // what makes the cast of be to GateSpawnerBlockEntity hold.
        return !level.isClientSide() && type == SGBlockEntityTypes.GATE_SPAWNER
                ? (l, p, s, be) -> GateSpawnerBlockEntity.serverTick((ServerLevel) l, p, s, (GateSpawnerBlockEntity) be)
                : null;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The block is waterlogged when the clicked position already holds water. Its facing is
        // opposite to the placer's horizontal direction, so a player looking north places a
        // spawner facing south, toward them.
        return defaultBlockState()
                .setValue(BlockStateProperties.WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER))
                .setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        // A waterlogged spawner reports a non-falling water source; otherwise it reports the
        // default fluid state.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    public static Optional<GateSpawnerBlock> forGate(final ResourceKey<GateType> type, final boolean supergate) {
        // Returns the first spawner in construction order whose type key and supergate flag both
        // match, or empty when none matches.
        return SPAWNERS.stream().filter(spawner -> spawner.gateType.equals(type) && spawner.supergate == supergate).findFirst();
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, @Nullable final LivingEntity by, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // Build on the next server tick when a server is running, otherwise right away.
        if (level instanceof ServerLevel serverLevel) {
            // With a current server, building is deferred to the next tick; without one, it
            // happens at once. Either way it uses the maximum chevron count and no camouflage.
            // Client levels never build.
            SGServer.current().ifPresentOrElse(
                    server -> server.nextTick(() -> build(serverLevel, pos, by, SGStargates.MAX_CHEVRONS, List.of())),
                    () -> build(serverLevel, pos, by, SGStargates.MAX_CHEVRONS, List.of()));
        }
    }

    /** Replaces the spawner block with water when it was waterlogged, otherwise with air. */
    public static void clear(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // Putting water back keeps a waterlogged spawner from leaving a dry hole when it is
        // removed.
        level.setBlock(pos, (state.getValue(BlockStateProperties.WATERLOGGED) ? Blocks.WATER : Blocks.AIR)
                .defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Removes the spawner block at {@code pos} and places a gate of this spawner's type there with the
     * given chevron count.
     *
     * @param camouflage blocks copied into the built gate base's camouflage slots, as far as they fit
     * @return true when the gate was placed
     */
    public boolean build(final ServerLevel level, final BlockPos pos, @Nullable final LivingEntity by,
                         final int chevrons, final List<BlockState> camouflage) {
        final BlockState state = level.getBlockState(pos);
        // If the spawner has been broken or replaced before a deferred build runs, nothing is
        // changed and false is returned.
        if (!state.is(this)) return false;
        // The facing must be read before clear replaces the state at pos.
        final Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        // The spawner is removed before placement so the gate can occupy pos. This happens even
        // when the type lookup or the placement then fails.
        clear(level, pos, state);

        // lookupOrThrow fails only if the whole gate type registry is absent; an unknown key
        // yields an empty Optional instead.
        final Optional<Holder.Reference<GateType>> type = level.registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(this.gateType);
        if (type.isEmpty()) return false;

        final GateShape shape = this.supergate ? GateShape.supergate(SUPERGATE_RADIUS) : GateShape.STANDARD;
        // Placement is attributed to the entity when one is known, and to the level otherwise, for
        // example when built on the fallback path with a null placer.
        final Cause cause = by != null ? Cause.of(by) : Cause.of(level);
        // The gate's front is the spawner's facing and its top is always UP, so every spawned gate
        // stands upright; placement uses FORCE mode and no fixtures.
        final PlacementResult result = SGCraftApi.get().stargates().place(GatePlacement.builder()
                .position(GlobalPos.of(level.dimension(), pos))
                .orientation(FrontAndTop.fromFrontAndTop(facing, Direction.UP))
                .type(type.get())
                .size(shape.size())
                .chevrons(chevrons)
                .mode(PlacementMode.FORCE)
                .noFixtures()
                .build(), cause);
        // Camouflage is applied only when placement succeeded and the block entity now at the
        // spawner's position is a stargate base.
        if (result.status() == PlacementResult.Status.PLACED
                && level.getBlockEntity(pos) instanceof StargateBaseBlockEntity base) {
            // Copies as many entries as both sides allow: three states and five slots fill slots 0
            // to 2, and surplus states are dropped. Each state becomes an item of its block, so
            // its properties are not kept.
            for (var i = 0; i < Math.min(camouflage.size(), base.camouflage().getContainerSize()); i++) {
                base.camouflage().setItem(i, new ItemStack(camouflage.get(i).getBlock()));
            }
        }

        // With no placer, a failure only goes to the log, with an empty reason text when the
        // result gives none.
        if (result.status() != PlacementResult.Status.PLACED && by == null) {
            SGCraft.LOG.warn("The gate at {} couldn't be built: {} {}", pos, result.status(),
                    result.reason().map(Component::getString).orElse(""));
        }
        // A failing player placer gets a red message instead; any other living entity gets neither
        // a log entry nor a message.
        if (result.status() != PlacementResult.Status.PLACED && by instanceof Player player) {
            // Without a reason, the fallback text shows the status name lowercased with
            // underscores as spaces, so a status named SOME_STATUS reads "some status".
            final Component reason = result.reason().orElseGet(() -> Component.translatableWithFallback(
                    "message.sgcraft.spawner_failed", "The gate couldn't be built: %s",
                    result.status().name().toLowerCase(Locale.ROOT).replace('_', ' ')));
            // The reason is copied before styling so that the result's own component is not
            // changed.
            player.sendSystemMessage(reason.copy().withStyle(ChatFormatting.RED));
        }
        // True only for PLACED; any other status, a stale spawner or a missing gate type gives
        // false.
        return result.status() == PlacementResult.Status.PLACED;
    }
}
