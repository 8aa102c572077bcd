// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An experience orb. Only its kind matters here; the stand-in never makes one. */
public abstract class ExperienceOrb extends Entity {

    protected ExperienceOrb(final EntityType<? extends ExperienceOrb> type, final Level level) {
        super(type, level);
    }

    /** A player touching the orb picks it up: the orb is gone (the stand-in's orbs carry no experience). */
    public void playerTouch(final Player player) {
        this.discard();
    }
}
