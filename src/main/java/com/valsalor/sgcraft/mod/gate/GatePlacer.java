/*
 * Lays a gate down at the nearest workable spot and hands back a PlacementResult. place rejects a
 * missing level, an unregistered type or unsupported size, and a player who may not interact
 * there. It then feeds candidates into check and rules, and builds at the first spot both accept.
 * build writes the ring and then the base, looks up the gate that formed from them, and then sets
 * its type, chevrons, orientation and fixtures. Refusals from every spot are folded by worse into
 * the single status that is returned.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.gate.FixtureBuffer;
import com.valsalor.sgcraft.api.gate.GatePlacement;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.PlacementMode;
import com.valsalor.sgcraft.api.gate.PlacementResult;
import com.valsalor.sgcraft.api.gate.PlacementRule;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/**
 * Places a gate from a {@link GatePlacement}.
 *
 * <p>Spots around the requested position are tried nearest first. Each is checked before anything is built: the base
 * and top of the ring have to be in the world and inside the world border, the spot has to have a valid address, the
 * footprint may not hold another gate, and the gate type's placement rules have to allow it. The first spot that passes
 * gets the gate.
 */
final class GatePlacer {
    /**
     * Supplies the server, the addressing service and the lookup of formed gates.
     */
    private final SGStargates stargates;
    /**
     * Only read for a player, who must be allowed to interact at the requested position.
     */
    private final Cause cause;

    GatePlacer(final SGStargates stargates, final Cause cause) {
        this.stargates = stargates;
        this.cause = cause;
    }

    /**
     * Early exits, in order: no loaded level gives INVALID_POSITION, an unregistered type or a
     * size the type doesn't support gives UNSUPPORTED_SIZE, and a refused player gives DENIED.
     */
    PlacementResult place(final GatePlacement placement) {
        final ServerLevel level = this.stargates.server().getLevel(placement.position().dimension());
        if (level == null) {
            return Result.of(PlacementResult.Status.INVALID_POSITION);
        }
        final Optional<ResourceKey<GateType>> type = this.stargates.server().registryAccess()
                .lookupOrThrow(SGCraftRegistries.GATE_TYPE).getResourceKey(placement.type());
        if (type.isEmpty() || !placement.type().supports(placement.size())) {
            return Result.of(PlacementResult.Status.UNSUPPORTED_SIZE);
        }

        // When the cause holds no player, the interaction check is skipped entirely.
        final Optional<Player> player = this.cause.first(Player.class);
        if (player.isPresent() && !level.mayInteract(player.get(), placement.position().pos())) {
            return Result.of(PlacementResult.Status.DENIED);
        }

        final Direction facing = GateOrientation.facing(placement.orientation());
        final GateOrientation lying = GateOrientation.of(placement.orientation());
        // INVALID_POSITION ranks lowest in worse, so it is what comes back when no candidate gets
        // further, including when a negative radius yields no candidates at all.
        PlacementResult.Status worstReason = PlacementResult.Status.INVALID_POSITION;
        // Only the first refusal is kept, so the message comes from the nearest spot that a rule
        // refused.
        Optional<Component> firstDenied = Optional.empty();
        for (final BlockPos candidate : candidates(placement.position().pos(), placement.searchRadius())) {
            final GatePlacement here = placement.withPosition(GlobalPos.of(level.dimension(), candidate));
            final PlacementResult.Status status = this.check(level, here, facing, lying);
            // A non-null status means this spot failed a structural check; it is ranked and the
            // search moves on without asking the rules.
            if (status != null) {
                worstReason = worse(worstReason, status);
                continue;
            }
            final Optional<Component> denied = rules(level, here);
            if (denied.isEmpty()) {
                return this.build(level, here, facing, lying, type.get());
            }
            if (firstDenied.isEmpty()) {
                firstDenied = denied;
            }
            worstReason = worse(worstReason, PlacementResult.Status.RULE_FAILED);
        }
        // RULE_FAILED ranks highest, so one rule refusal anywhere outranks every other failure.
        // For example, if the nearest spot is obstructed and the next is refused by a rule, the
        // rule's message is returned.
        if (worstReason == PlacementResult.Status.RULE_FAILED && firstDenied.isPresent()) {
            return Result.failed(firstDenied.get());
        }
        return Result.of(worstReason);
    }

    /**
     * Every position in the cube of side 2r+1 around origin, so radius 2 gives 125 spots and
     * radius 0 gives only origin. The stable sort puts origin first and keeps ties in dx, dy, dz
     * loop order.
     */
    private static List<BlockPos> candidates(final BlockPos origin, final int radius) {
        final List<BlockPos> spots = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    spots.add(origin.offset(dx, dy, dz));
                }
            }
        }
        spots.sort(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
        return spots;
    }

    /** Why this exact spot won't work, or {@code null} if it will. */
    private PlacementResult.Status check(final ServerLevel level, final GatePlacement here, final Direction facing,
            final GateOrientation lying) {
        final BlockPos base = here.position().pos();
        final GateShape shape = GateShape.of(here.size()).orElse(GateShape.STANDARD);
        final GateFrame frame = new GateFrame(base, facing, lying, shape);
        // The ring's top cell in the frame, height minus one rows up; for the standard radius 2
        // that is row 4.
        final BlockPos top = frame.block(0, shape.height() - 1, 0);
        // Only the base and top are tested against build height and the border, not every ring
        // block.
        if (!level.isInWorldBounds(base) || !level.isInWorldBounds(top)
                || !level.getWorldBorder().isWithinBounds(base) || !level.getWorldBorder().isWithinBounds(top)) {
            return PlacementResult.Status.INVALID_POSITION;
        }
        // The spot needs an address that also resolves back to a target; failing either gives
        // INVALID_POSITION.
        final Optional<AddressTarget> address = this.stargates.addressing().addressOf(here.position(), level.dimension())
                .flatMap(a -> this.stargates.addressing().resolve(a, level.dimension()));
        if (address.isEmpty()) {
            return PlacementResult.Status.INVALID_POSITION;
        }
        boolean obstructed = false;
        // Fixture offsets are mapped through the upright frame, so fixture blocks are checked
        // along with the ring.
        final List<BlockPos> spots = new ArrayList<>(GateFormation.footprint(frame));
        final GateFrame upright = frame.upright();
        for (final BlockPos offset : here.fixtures().states().keySet()) {
            spots.add(upright.block(offset.getX(), offset.getY(), offset.getZ()));
        }
        // A formed gate returns GATE_IN_THE_WAY at once, whatever the mode. A non-replaceable
        // block, or one with negative destroy speed, only marks the spot obstructed.
        for (final BlockPos pos : spots) {
            final BlockState state = level.getBlockState(pos);
            // A gate that exists or a base that's formed is something you don't get to build over.
            if ((state.getBlock() instanceof RingBlock ring && GateFormation.baseOf(level, pos, ring.isSupergate()).isPresent())
                    || (state.getBlock() instanceof StargateBaseBlock && state.getValue(StargateBaseBlock.FORMED))) {
                return PlacementResult.Status.GATE_IN_THE_WAY;
            }
            if (!state.canBeReplaced() || state.getDestroySpeed(level, pos) < 0) {
                obstructed = true;
            }
        }
        // Obstruction refuses the spot only in ATTEMPT mode; any other mode builds over it.
        if (obstructed && here.mode() == PlacementMode.ATTEMPT) {
            return PlacementResult.Status.OBSTRUCTED;
        }
        return null;
    }

    /** The first reason any of the gate type's placement rules gives against this spot, if any. */
    private static java.util.Optional<Component> rules(final ServerLevel level, final GatePlacement here) {
        // Rules are asked in their listed order, and the first refusal ends the loop.
        for (final PlacementRule rule : here.type().placementRules()) {
            final Optional<Component> refused = rule.check(level, here);
            if (refused.isPresent()) {
                return refused;
            }
        }
        return java.util.Optional.empty();
    }

    private PlacementResult build(final ServerLevel level, final GatePlacement here, final Direction facing,
            final GateOrientation lying, final ResourceKey<GateType> type) {
        final BlockPos base = here.position().pos();
        // Fetching the chunk makes sure it is loaded before any block is written.
        level.getChunk(base);
        final GateShape shape = GateShape.of(here.size()).orElse(GateShape.STANDARD);
        final GateFrame frame = new GateFrame(base, facing, lying, shape);
        GateFormation.buildRing(level, frame);
        // Supergate shapes always use the supergate base; otherwise the base follows the type.
        final StargateBaseBlock baseBlock = shape.isSupergate() ? SGBlocks.SUPERGATE_BASE : baseBlock(type);
        // The base goes in after the ring and takes the gate's facing. It is waterlogged only if
        // water already stood there. Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(base, baseBlock.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing)
                .setValue(BlockStateProperties.WATERLOGGED, level.getFluidState(base).is(Fluids.WATER)), 3);

        // The gate should have formed from the placed blocks. If not, the reason comes from the
        // formation mismatch or the base's state, is logged, and is returned as RULE_FAILED.
        final Optional<SGStargate> gate = this.stargates.gate(here.position());
        if (gate.isEmpty()) {
            final String why = GateFormation.mismatch(level, frame)
                    .orElse("the base at " + base.toShortString() + " is " + level.getBlockState(base));
            SGCraft.LOG.warn("A gate built at {} didn't form: {}", base.toShortString(), why);
            return Result.failed(Component.translatableWithFallback("placement.sgcraft.not_formed",
                    "The gate was built but didn't form: %s", why));
        }
        // The base block may imply a different type, for example the default base for an unmapped
        // type, so the requested type is applied afterwards.
        if (!gate.get().typeKey().equals(type)) {
            this.stargates.server().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(type)
                    .ifPresent(holder -> gate.get().setType(holder, Cause.of(this.stargates.server())));
        }
        // These changes are caused by the server, not by the placement's cause.
        gate.get().setChevrons(here.chevrons(), Cause.of(this.stargates.server()));
        gate.get().setOrientation(here.orientation(), Cause.of(this.stargates.server()));
        final FixtureBuffer fixtures = here.fixtures();
        // Fixtures are forced in, even when the placement itself was only an ATTEMPT.
        if (!fixtures.isEmpty()) {
            Fixtures.build(level, gate.get().frame(), fixtures, PlacementMode.FORCE);
        }
        return new Result(PlacementResult.Status.PLACED, java.util.Optional.of(gate.get()), java.util.Optional.empty());
    }

    /**
     * Types not in the map fall back to the standard base.
     */
    private static StargateBaseBlock baseBlock(final ResourceKey<GateType> type) {
        final Map<ResourceKey<GateType>, StargateBaseBlock> bases = Map.of(
                GateTypes.MILKY_WAY, SGBlocks.STARGATE_BASE,
                GateTypes.PEGASUS, SGBlocks.STARGATE_BASE_PEGASUS,
                GateTypes.UNIVERSE, SGBlocks.STARGATE_BASE_UNIVERSE);
        return bases.getOrDefault(type, SGBlocks.STARGATE_BASE);
    }

    /**
     * Keeps whichever status sits later in order. With so=OBSTRUCTED (2) and now=GATE_IN_THE_WAY
     * (1), OBSTRUCTED is kept. A status missing from the list has index -1 and never replaces
     * another.
     */
    private static PlacementResult.Status worse(final PlacementResult.Status so, final PlacementResult.Status now) {
        final List<PlacementResult.Status> order = List.of(PlacementResult.Status.INVALID_POSITION,
                PlacementResult.Status.GATE_IN_THE_WAY, PlacementResult.Status.OBSTRUCTED,
                PlacementResult.Status.RULE_FAILED);
        return order.indexOf(now) > order.indexOf(so) ? now : so;
    }

    /**
     * A gate is present only with PLACED, and a reason only with RULE_FAILED.
     */
    record Result(PlacementResult.Status status, java.util.Optional<Stargate> gate, java.util.Optional<Component> reason)
            implements PlacementResult {
        static Result of(final PlacementResult.Status status) {
            return new Result(status, java.util.Optional.empty(), java.util.Optional.empty());
        }

        static Result failed(final Component reason) {
            return new Result(PlacementResult.Status.RULE_FAILED, java.util.Optional.empty(), java.util.Optional.of(reason));
        }
    }
}
