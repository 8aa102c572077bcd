// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** The ender dragon. Only its head part is modelled; the stand-in never makes one. */
public abstract class EnderDragon extends Mob implements Enemy {

    public final EnderDragonPart head;
    private final EnderDragonPart[] subEntities;
    /** Its recent heights and headings, which its neck and tail follow. */
    public final DragonFlightHistory flightHistory = new DragonFlightHistory();
    /** How far its wings are through their beat, now and a tick ago. */
    public float flapTime;
    public float oFlapTime;
    private final EnderDragonPhaseManager phaseManager = new EnderDragonPhaseManager();

    protected EnderDragon(final EntityType<? extends EnderDragon> type, final Level level) {
        super(type, level);
        this.head = new EnderDragonPart(this, "head");
        // One part only. The game's dragon is hit through eight, from head to wings.
        this.subEntities = new EnderDragonPart[] {this.head};
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return this.phaseManager;
    }

    /** The parts the dragon is hit through. */
    public EnderDragonPart[] getSubEntities() {
        return this.subEntities;
    }
}
