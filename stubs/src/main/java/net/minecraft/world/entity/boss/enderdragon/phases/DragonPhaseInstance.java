// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

/** One phase of the dragon's fight: what it is doing now. */
public interface DragonPhaseInstance {

    /** Whether the dragon is perched on the portal in this phase rather than flying. */
    boolean isSitting();
}
