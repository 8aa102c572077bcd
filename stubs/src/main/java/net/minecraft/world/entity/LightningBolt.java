// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A lightning strike. Only the flash is modelled: it lasts a moment and is gone. */
public class LightningBolt extends Entity {

    /** Ticks a strike lasts. */
    private static final int LIFE = 2;

    private boolean visualOnly;

    public LightningBolt(final EntityType<? extends LightningBolt> type, final Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** A strike that only flashes: no fire, no damage. */
    public void setVisualOnly(final boolean visualOnly) {
        // Only stored. No strike here burns or hurts, while the game's non-visual ones do.
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount >= LIFE) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
