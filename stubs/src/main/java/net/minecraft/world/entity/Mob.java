// Stand-in for Minecraft's net.minecraft.world.entity.Mob: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/** A living entity with a mind of its own, which may despawn when nobody is near. */
public abstract class Mob extends LivingEntity {

    private boolean persistenceRequired;
    private int noActionTime;

    protected Mob(final EntityType<? extends Mob> type, final Level level) {
        super(type, level);
    }

    /** Sets the mob up when it first appears; returns the data shared with the rest of its group. */
    public @Nullable SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final EntitySpawnReason reason, final @Nullable SpawnGroupData groupData)
    {
        // Hands groupData straight back. The game also rolls follow range and left-handedness
        // here.
        return groupData;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    /** The mob never despawns. */
    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    /** Whether something else keeps the mob (riding, a name...). */
    public boolean requiresCustomPersistence() {
        return this.isPassenger() || this.hasCustomName();
    }

    public boolean removeWhenFarAway(final double distanceSqr) {
        return true;
    }

    /**
     * The game's despawn rule, run for each mob as it ticks (the stand-in's levels do not run it):
     * gone at once past the category's despawn distance from the nearest player, gone at random
     * after idling beyond its no-despawn distance, and its idle count reset inside that.
     */
    public void checkDespawn() {
        if (this.isPersistenceRequired() || this.requiresCustomPersistence()) {
            this.noActionTime = 0;
            return;
        }
        final Player player = this.level().getNearestPlayer(this, -1.0);
        if (player == null) {
            return;
        }
        final double distanceSqr = player.distanceToSqr(this);
        final int despawn = this.getType().getCategory().getDespawnDistance();
        if (distanceSqr > despawn * despawn && this.removeWhenFarAway(distanceSqr)) {
            this.discard();
        }
        final int keep = this.getType().getCategory().getNoDespawnDistance();
        if (this.noActionTime > 600 && this.random.nextInt(800) == 0 && distanceSqr > keep * keep && this.removeWhenFarAway(distanceSqr)) {
            this.discard();
        } else if (distanceSqr < keep * keep) {
            this.noActionTime = 0;
        }
    }

    /** Ticks since the mob last did anything worth staying for. */
    public int getNoActionTime() {
        return this.noActionTime;
    }

    public void setNoActionTime(final int ticks) {
        this.noActionTime = ticks;
    }
}
