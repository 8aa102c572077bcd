/*
 * Decides which gate an entity means by trying three steps in order: sample points every 0.25
 * blocks along the view ray, then a cube scan of block positions around the entity's feet, then
 * the gate in the dimension whose box lies nearest the eyes. Each step looks gates up through the
 * current SGServer, so with no server the result is empty, and find skips the last two steps when
 * the entity is not in a server level. covers and distance share one box per gate, set in the
 * gate's local frame and sized from its radius.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Finds the gate an entity looks at or stands near. */
public final class GateTargeting {
    /**
     * Spacing of the sample points along the view ray. It is also the margin added past a block
     * hit, so a sample at or just beyond the hit surface is still tested.
     */
    private static final double STEP = 0.25;

    private GateTargeting() {
    }

    public static Optional<Stargate> find(final Entity entity, final int range) {
        // The look check always reaches at least 6 blocks: range 2 looks 6 blocks far, range 10
        // looks 10.
        final Optional<Stargate> looked = lookedAt(entity, Math.max(range, 6));
        if (looked.isPresent()) {
            return looked;
        }
        if (!(entity.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        final Optional<SGServer> server = SGServer.current();
        if (server.isEmpty()) {
            return Optional.empty();
        }
        final BlockPos feet = entity.blockPosition();
        Optional<Stargate> best = Optional.empty();
        double bestDistance = Double.MAX_VALUE;
        // Scans a cube with side 2*range+1, which is 21^3 = 9261 positions for range 10. A DHD
        // block entity gives the gate it reports; any other position gives the gate registered
        // there.
        for (final BlockPos pos : BlockPos.betweenClosed(feet.offset(-range, -range, -range), feet.offset(range, range, range))) {
            final Optional<Stargate> gate;
            if (level.getBlockEntity(pos) instanceof DhdBlockEntity dhd) {
                gate = dhd.gate();
            } else {
                gate = server.get().stargates().gate(GlobalPos.of(level.dimension(), pos)).map(com.valsalor.sgcraft.api.gate.Stargate.class::cast);
            }
            final double distance = pos.distSqr(feet);
            // The strict comparison keeps the candidate scanned first when two are equally close.
            // Squared distances keep the same order as real ones.
            if (gate.isPresent() && distance < bestDistance) {
                best = gate;
                bestDistance = distance;
            }
        }
        if (best.isPresent()) {
            return best;
        }
        final Vec3 eye = entity.getEyePosition();
        // Fallback: measures from the eyes to each gate's box, so an entity inside a box is at
        // distance 0. Gates farther away than range are ignored.
        return server.get().stargates().in(level.dimension()).stream()
                .filter(candidate -> distance(candidate, eye) <= range)
                .min(Comparator.comparingDouble(candidate -> distance(candidate, eye)));
    }

    public static Optional<Stargate> lookedAt(final Entity entity, final double distance) {
        final Vec3 eye = entity.getEyePosition();
        final Vec3 view = entity.getViewVector(1.0F);
        final HitResult hit = entity.level().clip(new ClipContext(eye, eye.add(view.scale(distance)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // Stopping one step past a block hit keeps gates behind walls from being picked, and a
        // miss uses the full distance. Example: a hit at 3.1 gives a reach of 3.35, so the samples
        // are 0, 0.25 ... 3.25, fourteen in all.
        final double reach = hit.getType() == HitResult.Type.MISS
                ? distance : hit.getLocation().distanceTo(eye) + STEP;
        final Optional<SGServer> server = SGServer.current();
        if (server.isEmpty()) {
            return Optional.empty();
        }
        final Collection<Stargate> gates = server.get().stargates().in(entity.level().dimension());
        // The nearest sample is tested first, so the first gate the ray touches wins. Gates
        // covering the same sample are tried in collection order.
        for (double d = 0.0; d <= reach; d += STEP) {
            final Vec3 point = eye.add(view.scale(d));
            for (final Stargate gate : gates) {
                if (covers(gate, point)) {
                    return Optional.of(gate);
                }
            }
        }
        return Optional.empty();
    }

    public static boolean covers(final Stargate gate, final Vec3 point) {
        final Vec3 local = frame(gate).toLocal(point);
        final double half = halfWidth(gate);
        // The box in local coordinates: radius 2 gives half 2.5, so x lies within ±2.5, y from
        // -0.5 to 4.5, and z within ±0.5.
        return Math.abs(local.x) <= half && local.y >= -0.5 && local.y <= half * 2.0 - 0.5 && Math.abs(local.z) <= 0.5;
    }

    private static com.valsalor.sgcraft.mod.gate.GateFrame frame(final Stargate gate) {
        // Uses the gate's position and orientation with the standard shape; the box's extent comes
        // from halfWidth.
        return com.valsalor.sgcraft.mod.gate.GateFrame.of(
                gate.position().pos(), gate.orientation(), com.valsalor.sgcraft.mod.gate.GateShape.STANDARD);
    }

    private static double halfWidth(final Stargate gate) {
        return gate.size().radius() + 0.5;
    }

    private static double distance(final Stargate gate, final Vec3 point) {
        final Vec3 local = frame(gate).toLocal(point);
        final double half = halfWidth(gate);
        final double dx = Math.max(0.0, Math.abs(local.x) - half);
        // Each axis gap is how far the point lies outside the box on that axis, or zero inside it.
        // For example, local (4, 1, 0) with half 2.5 gives dx 1.5, dy 0 and dz 0, so the distance
        // is 1.5.
        final double dy = Math.max(0.0, Math.max(-0.5 - local.y, local.y - (half * 2.0 - 0.5)));
        final double dz = Math.max(0.0, Math.abs(local.z) - 0.5);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
