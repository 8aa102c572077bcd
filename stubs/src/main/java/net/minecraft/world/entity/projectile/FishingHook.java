// Stand-in for Minecraft's net.minecraft.world.entity.projectile.FishingHook: only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A fishing rod's bobber. Only its kind matters here; the stand-in never makes one. */
public abstract class FishingHook extends Projectile {

    protected FishingHook(final EntityType<? extends FishingHook> type, final Level level) {
        super(type, level);
    }
}
