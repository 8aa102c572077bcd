// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.VehicleEntity: only the members the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * A ridable thing that is broken by hits: each hit adds ten times its damage, and past 40 the
 * vehicle breaks and drops its item. A creative player's hit removes it at once, without a drop.
 */
public abstract class VehicleEntity extends Entity {

    private static final EntityDataAccessor<Integer> DATA_ID_HURT = SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ID_HURTDIR = SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_ID_DAMAGE = SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);

    protected VehicleEntity(final EntityType<?> type, final Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(DATA_ID_HURT, 0);
        builder.define(DATA_ID_HURTDIR, 1);
        builder.define(DATA_ID_DAMAGE, 0.0F);
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        if (this.isRemoved()) {
            return true;
        }
        if (this.isInvulnerableToBase(source)) {
            return false;
        }
        this.setHurtDir(-this.getHurtDir());
        this.setHurtTime(10);
        // Unlike the game's VehicleEntity, this stub neither marks the entity hurt nor raises a
        // damage game event, and it has no check for a source that always destroys, so outside
        // creative only stored damage above 40 breaks it: five hits of 1 reach 50 and break it,
        // while four reach just 40.
        this.setDamage(this.getDamage() + amount * 10.0F);
        final boolean creative = source.getEntity() instanceof final Player player && player.getAbilities().instabuild;
        if (creative) {
            this.discard();
        } else if (this.getDamage() > 40.0F) {
            this.destroy(level, source);
        }
        return true;
    }

    /** Breaks apart: gone, and its item dropped when the game rule allows drops. */
    protected void destroy(final ServerLevel level, final DamageSource source) {
        this.kill(level);
        if (level.getGameRules().get(GameRules.ENTITY_DROPS)) {
            this.spawnAtLocation(level, new ItemStack(this.getDropItem()));
        }
    }

    protected abstract Item getDropItem();

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(this.getDropItem());
    }

    public void setHurtTime(final int ticks) {
        this.entityData.set(DATA_ID_HURT, ticks);
    }

    public int getHurtTime() {
        return this.entityData.get(DATA_ID_HURT);
    }

    public void setHurtDir(final int dir) {
        this.entityData.set(DATA_ID_HURTDIR, dir);
    }

    public int getHurtDir() {
        return this.entityData.get(DATA_ID_HURTDIR);
    }

    public void setDamage(final float damage) {
        this.entityData.set(DATA_ID_DAMAGE, damage);
    }

    public float getDamage() {
        return this.entityData.get(DATA_ID_DAMAGE);
    }
}
