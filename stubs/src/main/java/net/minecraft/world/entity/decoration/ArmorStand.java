// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand: only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An armour stand: a decoration with a body. The stand-in has no armour stand type, so none is made. */
public abstract class ArmorStand extends LivingEntity {

    protected ArmorStand(final EntityType<? extends ArmorStand> type, final Level level) {
        super(type, level);
    }

    /**
     * Reads nothing, unlike the game's armour stand, which loads its pose and flags.
     */
    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
