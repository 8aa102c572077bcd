package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.EventHorizonBlock;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.sound.SGSounds;
import com.valsalor.sgcraft.mod.tool.ExplorerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The crossing of a {@link SGStargate}'s plane: it watches which entities stand in the space around the
 * gate's opening, and when one passes through, moves it to the destination gate at the matching relative
 * position, facing and velocity.
 *
 * <p>An entity crosses when its leading point goes from the front to the back of the frame plane. That
 * point is at foot level, except for a face-down gate, where it is at head level.
 */
final class GateTravel {

    /** Damage from the opening wormhole, and from travelling back through a one-way wormhole. */
    static final ResourceKey<DamageType> KAWOOSH = ResourceKey.create(Registries.DAMAGE_TYPE, SGCraft.id("transient"));

    /** Crushed by a closed iris. */
    static final ResourceKey<DamageType> IRIS = ResourceKey.create(Registries.DAMAGE_TYPE, SGCraft.id("iris"));

    /** Depth of the tracked space on either side of the gate plane. */
    private static final double TRACKING_DEPTH = 1.5D;

    /** Least depth behind the plane at which a crossing still counts. */
    private static final double MAX_CROSSING_DEPTH = 5.0D;

    /** How far outside the tracked space an entity may be and still be checked for a crossing. */
    private static final double MAX_APPROACH = 4.0D;

    private final SGStargate gate;

    private List<Tracked> tracked = new ArrayList<>();

    /** Whether the kawoosh has cleared blocks yet. */
    private boolean blocksCleared;

    GateTravel(final SGStargate gate) {
        this.gate = gate;
    }

    /** An entity and its position when last seen. */
    private record Tracked(Entity entity, Vec3 last) {
    }

    /**
     * Send everything that crossed this gate's plane on to {@code other} - or, when this side does not send,
     * kill it if {@code reverseKills} - and record who is in the tracked space for the next tick.
     */
    void tick(final SGStargate other, final boolean sends, final boolean reverseKills) {
        final ServerLevel level = this.gate.level();
        if (level == null) {
            // With no level nothing can cross, so the tracked list is dropped rather than kept to
            // be checked later.
            this.tracked = new ArrayList<>();
            return;
        }
        final GateFrame frame = this.gate.frame();

        // Crossings are judged against the positions recorded last tick, so this runs before the
        // list is rebuilt from the entities present now.
        for (final Tracked tracked : this.tracked) {
            if (this.crossed(level, frame, tracked)) {
                if (sends) {
                    this.send(level, frame, tracked, other);
                } else if (reverseKills) {
                    GateTravel.reverse(tracked.entity, this.gate);
                }
            }
        }

        final List<Tracked> next = new ArrayList<>();
        // The set keeps each entity from being tracked twice if the lookup returns it more than
        // once.
        final Set<Entity> seen = new HashSet<>();
        for (final Entity entity : level.getEntities((Entity) null, GateTravel.trackingBox(frame),
                GateTravel::travels)) {
            if (seen.add(entity)) {
                next.add(new Tracked(entity, entity.position()));
            }
        }
        // Entities that leave the tracked space are dropped here; one that is sent away this tick
        // will not be seen again at this gate.
        this.tracked = next;
    }

    /** Forget everything being tracked. */
    void clear() {
        this.tracked = new ArrayList<>();
    }

    /**
     * Whether an entity can travel through the gate: alive, not riding anything (passengers travel with
     * their vehicle), and not a fishing hook.
     */
    private static boolean travels(final Entity entity) {
        return entity.isAlive() && !entity.isPassenger() && !(entity instanceof FishingHook);
    }

    /** The space across the opening, on both sides of the gate plane, in which entities are tracked. */
    private static AABB trackingBox(final GateFrame frame) {
        final GateShape shape = frame.shape();
        return frame.box(
                new Vec3(-shape.openingHalfWidth(), shape.openingFloor(), -GateTravel.TRACKING_DEPTH),
                new Vec3(shape.openingHalfWidth(), shape.openingTop(), GateTravel.TRACKING_DEPTH)
        );
    }

    /**
     * Whether a tracked entity went from the front to the back of the plane since last tick, within the
     * opening.
     */
    private boolean crossed(final ServerLevel level, final GateFrame frame, final Tracked tracked) {
        final Entity entity = tracked.entity;
        // The wider box catches entities that moved fast enough to pass the tracked space between
        // two ticks.
        final AABB near = GateTravel.trackingBox(frame).inflate(MAX_APPROACH);
        // Entities that died, changed level or boarded a vehicle since last tick are not moved; a
        // passenger goes with its vehicle instead.
        if (!entity.isAlive() || entity.level() != level || entity.isPassenger() || !near.intersects(entity.getBoundingBox())) {
            return false;
        }
        final var now = entity.position();
        final var lead = new Vec3(0.0D, GateTravel.leadingHeight(entity, frame), 0.0D);
        // The last position stepped back by the motion since then.
        final var before = tracked.last.scale(2.0D).subtract(now);

        final var startLocal = frame.toLocal(before.add(lead));
        final var endLocal = frame.toLocal(now.add(lead));
        // The opening test uses the centre of the body, not the leading point, so a tall entity
        // counts by its middle.
        final var middle = frame.toLocal(now.add(0.0D, entity.getBbHeight() / 2.0F, 0.0D));

        final GateShape shape = frame.shape();
        final double half = entity.getBbWidth() / 2.0D;

        final boolean inOpening;
        if (shape.isSupergate()) {
            // The supergate's opening has its own outline.
            inOpening = shape.inOpening(middle.x, middle.y);
        } else {
            // Half the entity's width may stick out; the height only matters for flat gates.
            inOpening = Math.abs(middle.x) <= shape.openingHalfWidth() + half
                    && (!frame.orientation().isFlat()
                    || (middle.y >= shape.openingFloor() - half && middle.y <= shape.openingTop() + half));
        }
        // Crossings further behind the plane than this are ignored.
        final double deepest = Math.max(MAX_CROSSING_DEPTH, frame.shape().height());
        // The start must be on or in front of the plane (z at least 0) and the end strictly behind
        // it, so an entity resting on the plane is not sent.
        return inOpening && startLocal.z >= 0.0D && endLocal.z < 0.0D && endLocal.z > -deepest;
    }

    /** Where the leading point sits on the bounding box: the feet, or the head for a face-down gate. */
    private static double leadingHeight(final Entity entity, final GateFrame frame) {
        return frame.orientation() == GateOrientation.FACE_DOWN ? entity.getBbHeight() : 0.0D;
    }

    /**
     * Where an arrival begins, in the destination's frame: the leading point turned round to face out of
     * the destination. Between different shapes or orientations it is rescaled to the destination's opening
     * and kept inside it.
     */
    private static Vec3 arrival(final Entity entity, final Vec3 lead, final GateFrame near, final GateFrame far) {
        final GateShape from = near.shape();
        final GateShape to = far.shape();
        final boolean fromFlat = near.orientation().isFlat();
        final boolean toFlat = far.orientation().isFlat();

        // Mirroring x and z turns the entity round, so it leaves out of the front of the far gate.
        double x = -lead.x;
        double y = lead.y;
        double z = -lead.z;

        // Identical non-super shapes with the same flatness keep the mirrored offset unchanged.
        if (from != to || to.isSupergate() || fromFlat != toFlat) {
            // Coming from a flat gate, or walking, into an upright one lands on the opening's floor; anything
            // else keeps its height, scaled to the destination's opening.
            final boolean onFoot = !toFlat && (fromFlat
                    || (entity instanceof final Player player && !player.getAbilities().flying));
            // For a flat destination the entity lies across the opening, so its width fills the
            // opening's height axis.
            final double size = toFlat ? entity.getBbWidth() : entity.getBbHeight();
            final double half = size / 2.0D;
            final double middle = fromFlat ? lead.y : lead.y + entity.getBbHeight() / 2.0F;

            // Example: a radius 3 opening feeding a radius 6 one doubles the height offset from
            // the centre.
            final double scale = to.openingRadius() / from.openingRadius();
            final double floor = to.openingFloor();
            y = onFoot ? floor : to.centerY() + (middle - from.centerY()) * scale - half;
            // Keep the whole entity inside the opening.
            y = Mth.clamp(y, floor, Math.max(floor, to.openingTop() - size));

            // The half-width is taken at the entity's middle height, so round openings narrow the
            // allowed x near the top and bottom.
            final double across = Math.max(0.0D, to.openingHalfWidthAt(y + half) - entity.getBbWidth() / 2.0F);
            x = Mth.clamp(x * (onFoot ? 1.0D : scale), -across, across);

            if (toFlat) {
                // Place the entity's centre rather than its edge.
                y += half;
            }
        }

        if (toFlat) {
            // Keep arrivals at a flat gate just off its plane.
            z = Math.max(z, 0.1D);
        }
        return new Vec3(x, y, z);
    }

    /**
     * Bring a crossing entity out at the destination gate, or let its iris crush it. Passengers travel with
     * their vehicle.
     */
    private void send(final ServerLevel level, final GateFrame frame, final Tracked tracked, final SGStargate other) {
        final Entity entity = tracked.entity;
        // An unloaded destination or a refused rider stops the trip; the entity stays tracked and
        // is checked again next tick.
        if (other.level() == null || !this.allowed(entity, other)) {
            return;
        }

        final Cause cause = Cause.of(entity);
        final SGEvents.TravelPre pre = SGEventBus.get().post(new SGEvents.TravelPre(cause, this.gate, entity, other));
        if (pre.isCanceled()) {
            return;
        }

        // Event listeners may redirect the travel to another gate.
        final SGStargate to = pre.destination() == other ? other
                : this.gate.stargates().gate(pre.destination().position()).orElse(null);
        final ServerLevel destination = to == null ? null : to.level();
        if (to == null || destination == null) {
            return;
        }

        if (entity instanceof final ServerPlayer player) {
            ExplorerData.visit(player, this.gate.position());
        }

        // A closed iris stops travellers, unless they carry a phase shift device the destination lets through.
        if (to.irisBlocks() && !GateTravel.phases(entity, to)) {
            GateTravel.splat(level, entity, to);
            return;
        }

        final GateFrame there = to.frame();

        // The leading point and the motion since last tick, in this gate's frame.
        final Vec3 p = frame.toLocal(entity.position().add(0.0D, GateTravel.leadingHeight(entity, frame), 0.0D));
        // The velocity is the motion since last tick, not the entity's own delta, so it matches
        // what the crossing test saw.
        final Vec3 v = frame.directionToLocal(entity.position().subtract(tracked.last));

        final Vec3 position = there.toWorld(GateTravel.arrival(entity, p, frame, there))
                                   .subtract(0.0D, GateTravel.leadingHeight(entity, there), 0.0D);
        final Vec3 motion = there.directionToWorld(new Vec3(-v.x, v.y, -v.z));

        // The facing, turned the same way as the position.
        final Vec3 look = frame.upright().directionToLocal(Vec3.directionFromRotation(0.0F, entity.getYRot()));
        final Vec3 facing = there.upright().directionToWorld(new Vec3(-look.x, 0.0D, -look.z));
        // 57.2957763671875 converts radians to degrees; the atan2 arguments follow the game's yaw
        // convention.
        final float yaw = (float) (Mth.atan2(-facing.x, facing.z) * 57.2957763671875D);

        // The sound plays at the departure point before the teleport moves the entity.
        GateTravel.playTeleport(level, entity, entity.position());

        final Entity arrived = entity.teleport(new TeleportTransition(
                destination, position, motion, yaw, entity.getXRot(), TeleportTransition.DO_NOTHING));

        // A null result means the teleport did not happen, so no arrival sound or event follows.
        if (arrived != null) {
            if (arrived instanceof final ServerPlayer arrivedPlayer) {
                ExplorerData.visit(arrivedPlayer, to.position());
            }

            // Update chunk tracking for players riding along.
            for (final var rider : arrived.getIndirectPassengers()) {
                if (rider instanceof final ServerPlayer sender && sender.level() == destination) {
                    // A rider that has already arrived in the new level has its tracked chunks
                    // updated to the new position.
                    destination.getChunkSource().move(sender);
                }
            }

            GateTravel.playTeleport(destination, arrived, position);
            SGEventBus.get().post(new SGEvents.TravelPost(cause, this.gate, arrived, to));
        }
    }

    /**
     * @return whether {@code entity} is a living entity holding a phase shift device in either hand, and
     *         {@code to} lets such devices pass its iris.
     * @see SGItems#TOLLAN_PHASE_SHIFT_DEVICE
     */
    private static boolean phases(final Entity entity, final SGStargate to) {
        if (entity instanceof final LivingEntity living && (living.getOffhandItem().is(SGItems.TOLLAN_PHASE_SHIFT_DEVICE)
                || living.getMainHandItem().is(SGItems.TOLLAN_PHASE_SHIFT_DEVICE))) {
            // With the property unset, a held device passes.
            return to.get(GateProperties.PHASE_SHIFT_PASSES_IRIS).orElse(true);
        }
        return false;
    }

    private static void splat(final ServerLevel level, final Entity entity, final SGStargate to) {
        to.play(SGSounds.IRIS_HIT);
        GateTravel.playTeleport(level, entity, entity.position());
        // The list is copied first, since killing or discarding riders can change the passengers.
        for (final Entity rider : entity.getPassengersAndSelf().toList()) {
            // Creative players are only told and are left unharmed.
            if (rider instanceof final ServerPlayer player && player.isCreative()) {
                player.sendSystemMessage(Component.translatableWithFallback("message.sgcraft.iris_at_destination", "Destination blocked by iris").withStyle(ChatFormatting.RED));
                continue;
            }
            if (rider.level() instanceof final ServerLevel riderLevel) {
                GateTravel.loseInventory(riderLevel, rider, to);

                // Float.MAX_VALUE is meant to kill through any health or armour.
                rider.hurtServer(riderLevel, new DamageSource(riderLevel.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(GateTravel.IRIS)), Float.MAX_VALUE);
                // Non-living entities survive the damage, so remove them.
                if (rider.isAlive() && !(rider instanceof LivingEntity)) {
                    rider.discard();
                }
            }
        }
    }

    /**
     * @return whether every player riding {@code entity} - or, for a thrown ender pearl, its thrower - may
     *         use both this gate and {@code other}
     * @see com.valsalor.sgcraft.api.access.GateRight#USE
     */
    private boolean allowed(final Entity entity, final SGStargate other) {
        // A pearl thrown by a player who may not use either gate is removed so its teleport never
        // lands.
        if (entity instanceof final ThrownEnderpearl pearl && pearl.getOwner() instanceof final ServerPlayer thrower && (!this.gate.access().allows(thrower.getUUID(), GateRight.USE) || !other.access().allows(thrower.getUUID(), GateRight.USE))) {
            thrower.sendSystemMessage(Component.translatableWithFallback("message.sgcraft.access_denied", "You aren't allowed to travel through this gate").withStyle(ChatFormatting.RED));
            pearl.discard();
            return false;
        }
        for (final Entity rider : entity.getPassengersAndSelf().toList()) {
            if (rider instanceof final ServerPlayer player && (!this.gate.access().allows(player.getUUID(), GateRight.USE) || !other.access().allows(player.getUUID(), GateRight.USE))) {
                player.sendSystemMessage(Component.translatableWithFallback("message.sgcraft.access_denied", "You aren't allowed to travel through this gate").withStyle(ChatFormatting.RED));
                return false;
            }
        }
        return true;
    }

    /**
     * Kill anything travelling back through a one-way wormhole; creative players are only told.
     */
    private static void reverse(final Entity entity, final SGStargate gate) {
        for (final Entity rider : entity.getPassengersAndSelf().toList()) {
            if (rider instanceof final ServerPlayer player && player.isCreative()) {
                player.sendSystemMessage(Component.translatableWithFallback("message.sgcraft.reverse_wormhole", "You can't travel backwards through a one-way wormhole").withStyle(ChatFormatting.RED));
                continue;
            }
            if (rider.level() instanceof final ServerLevel level) {
                GateTravel.loseInventory(level, rider, gate);
                rider.hurtServer(level, GateTravel.kawoosh(level), Float.MAX_VALUE);
                if (rider.isAlive() && !(rider instanceof LivingEntity)) {
                    rider.discard();
                }
            }
        }
    }

    /**
     * Clear a player's inventory, unless the gate preserves inventories or the keep-inventory rule is on.
     *
     * @see GateProperties#PRESERVE_INVENTORY
     */
    private static void loseInventory(final ServerLevel level, final Entity rider, final SGStargate gate) {
        if (rider instanceof final ServerPlayer player && !gate.get(GateProperties.PRESERVE_INVENTORY).orElse(false)
                && !level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            player.getInventory().clearContent();
        }
    }

    private static void playTeleport(final ServerLevel level, final Entity entity, final Vec3 at) {
        // Quieter and higher-pitched for small entities.
        final float size = Math.min(entity.getBbWidth() * entity.getBbHeight(), 1.0f);
        level.playSound(null, at.x, at.y, at.z, SGSounds.TELEPORT, SoundSource.BLOCKS, size, 2.0f - size);
    }

    /**
     * Damage living entities and malps in the kawoosh's reach with {@link #KAWOOSH}, and clear the blocks in
     * its bore the first time.
     */
    void kawoosh() {
        final ServerLevel level = this.gate.level();
        // With the iris closed, the kawoosh neither hurts nor clears anything.
        if (level == null || !this.gate.get(GateProperties.OPENING_DAMAGE).orElse(true) || this.gate.irisBlocks()) {
            return;
        }
        final GateFrame frame = this.gate.frame();
        final AABB box = frame.box(frame.shape().kawooshMin(), frame.shape().kawooshMax());
        final DamageSource source = GateTravel.kawoosh(level);
        // With no amount set, 5000 damage applies.
        final float damage = this.gate.get(GateProperties.OPENING_DAMAGE_AMOUNT).orElse(5000.0D).floatValue();
        for (final Entity entity : level.getEntitiesOfClass(Entity.class, box,
                candidate -> candidate instanceof LivingEntity || candidate instanceof MalpEntity)) {
            entity.hurtServer(level, source, damage);
        }
        // The flag is only set here and never reset, so blocks are cleared once per instance
        // however often the kawoosh fires.
        if (!this.blocksCleared) {
            this.blocksCleared = true;
            this.clearBlocks(level, frame);
        }
    }

    /**
     * Clears the blocks in the kawoosh's bore, up to the shape's limit. Air, liquids, the gate's own blocks
     * and, unless configured, unbreakable blocks are left alone.
     */
    private void clearBlocks(final ServerLevel level, final GateFrame frame) {
        final GateShape shape = frame.shape();
        final boolean unbreakable = this.gate.stargates().config().kawooshBreaksUnbreakable();
        int cleared = 0;
        for (int z = 0; z <= shape.kawooshBlocksDeep(); z++) {
            // Skips the frame's bottom and top rows.
            for (int y = 1; y < shape.height() - 1; y++) {
                for (int x = -shape.radius(); x <= shape.radius(); x++) {
                    // Once the limit is reached the loops keep running but clear nothing more.
                    if (!shape.inKawooshBore(x, y) || cleared >= shape.maxKawooshBlocks()) {
                        continue;
                    }
                    final BlockPos pos = frame.block(x, y, z);
                    final BlockState state = level.getBlockState(pos);
                    // Should be left alone:
                    if (state.isAir() || state.getBlock() instanceof LiquidBlock
                            // Rings are the gate's, not the world's.
                            || state.getBlock() instanceof RingBlock || state.getBlock() instanceof StargateBaseBlock
                            // Nor the event horizon.
                            || state.getBlock() instanceof EventHorizonBlock
                            // Unbreakable blocks, unless configured.
                            || (!unbreakable && state.getDestroySpeed(level, pos) < 0)) {
                        continue;
                    }
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    cleared++;
                }
            }
        }
    }

    private static DamageSource kawoosh(final ServerLevel level) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(KAWOOSH));
    }
}
