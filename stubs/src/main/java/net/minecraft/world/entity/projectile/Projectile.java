// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Something shot or thrown, remembering who let it go. */
public abstract class Projectile extends Entity {

    private @Nullable Entity owner;

    protected Projectile(final EntityType<? extends Projectile> type, final Level level) {
        super(type, level);
    }

    public void setOwner(final @Nullable Entity owner) {
        this.owner = owner;
    }

    public @Nullable Entity getOwner() {
        return this.owner;
    }

    /** Whether it may strike the entity: something alive and pickable, not riding with its owner. */
    protected boolean canHitEntity(final Entity entity) {
        if (!entity.isAlive() || !entity.isPickable() || entity.isSpectator()) {
            return false;
        }
        return this.owner == null || !this.owner.isPassengerOfSameVehicle(entity);
    }
}
