package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Holds players inside the ring volume for a transport's duration: motion, fall distance and
 * fire are cleared each tick and a player who drifts from the anchor is put back. A hold ends
 * when its time runs out, or when the player is removed, dies, disconnects or changes dimension.
 * Holds are keyed by UUID but only apply to the exact player entity they were made for.
 */
public final class RingHolds {
    /**
     * Squared in the drift check, so a player more than a tenth of a block from the anchor is
     * snapped back.
     */
    private static final double MAX_DRIFT = 0.1;

    private static final class Hold {
        private final ServerPlayer player;
        private final ResourceKey<Level> world;
        private Vec3 at;
        private int ticksLeft;

        private Hold(final ServerPlayer player, final int ticks) {
            this.player = player;
            this.world = player.level().dimension();
            this.at = player.position();
            this.ticksLeft = ticks;
        }
    }

    /**
     * Concurrent so tick can walk the values while hold or forget change the map without a
     * ConcurrentModificationException.
     */
    private static final Map<UUID, Hold> HOLDS = new ConcurrentHashMap<>();

    private RingHolds() {
    }

    /** Holds every living player inside the platform's volume for [ticksLeft] ticks. */
    static void hold(final RingPlatformBlockEntity ring, final int ticksLeft) {
        if (ring.getLevel() == null) {
            return;
        }
        for (final ServerPlayer player : ring.getLevel()
                .getEntitiesOfClass(ServerPlayer.class, ring.volume(), LivingEntity::isAlive)) {
            // A packet goes out only for a new hold; re-holding an already held player just resets
            // the anchor and timer silently.
            if (HOLDS.put(player.getUUID(), new Hold(player, ticksLeft)) == null) {
                SGNetwork.send(player, new RingPayloads.Hold(true));
            }
        }
    }

    /** Moves a held player's anchor to where the entity now is. */
    static void moved(final Entity entity) {
        final Hold hold = HOLDS.get(entity.getUUID());
        // Identity check: a respawned or reconnected player has the same UUID but a new entity,
        // and must not pick up the old hold.
        if (hold != null && hold.player == entity) {
            hold.at = entity.position();
        }
    }

    /** Whether this exact entity is currently held. */
    public static boolean held(final Entity entity) {
        final Hold hold = HOLDS.get(entity.getUUID());
        return hold != null && hold.player == entity;
    }

    /** Held players take no damage, except from generic kill damage. */
    public static boolean shields(final ServerPlayer player, final DamageSource source) {
        return held(player) && !source.is(DamageTypes.GENERIC_KILL);
    }

    public static void tick(final MinecraftServer server) {
        for (final Hold hold : HOLDS.values()) {
            final ServerPlayer player = hold.player;
            // The countdown is spent before the checks, so a hold of N ticks pins the player for
            // N-1 ticks and releases on the Nth.
            if (--hold.ticksLeft <= 0 || player.isRemoved() || !player.isAlive()
                    || player.hasDisconnected() || !player.level().dimension().equals(hold.world)) {
                release(hold);
                continue;
            }
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            player.clearFire();
            // Only teleport on real drift; otherwise the client would be sent a position packet
            // every tick.
            if (player.position().distanceToSqr(hold.at) > MAX_DRIFT * MAX_DRIFT) {
                // Rotation is relative with a zero delta, so the player keeps looking where they
                // were.
                player.connection.teleport(
                        new PositionMoveRotation(hold.at, Vec3.ZERO, 0, 0), Relative.ROTATION);
            }
        }
    }

    private static void release(final Hold hold) {
        // The two-argument remove only drops this exact hold, so a newer hold made under the same
        // UUID is left in place.
        if (HOLDS.remove(hold.player.getUUID(), hold) && !hold.player.hasDisconnected()) {
            SGNetwork.send(hold.player, new RingPayloads.Hold(false));
        }
    }

    /**
     * Drops the hold with no packet, for a player whose connection is already gone.
     */
    public static void forget(final UUID player) {
        HOLDS.remove(player);
    }

    public static void clear() {
        HOLDS.clear();
    }
}
