// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** The ender dragon. Only its head part is modelled; the stand-in never makes one. */
public abstract class EnderDragon extends Mob implements Enemy {

    public final EnderDragonPart head;

    protected EnderDragon(final EntityType<? extends EnderDragon> type, final Level level) {
        super(type, level);
        this.head = new EnderDragonPart(this, "head");
    }
}
