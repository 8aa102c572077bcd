// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragonPart: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** One body part of the ender dragon; hits on it go to the dragon. */
public class EnderDragonPart extends Entity {

    public final EnderDragon parentMob;
    public final String name;

    public EnderDragonPart(final EnderDragon parentMob, final String name) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        // Minecraft first refuses hits the part is invulnerable to, then passes the part to the
        // dragon's hurt; this stub forwards straight to hurtServer.
        return this.parentMob.hurtServer(level, source, amount);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
