// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

/**
 * Which phase of its fight a dragon is in. A dragon starts hovering; the stand-in runs no dragon
 * fight, so nothing moves it on to another phase.
 */
public class EnderDragonPhaseManager {

    /** Hovering is flying, not sitting. */
    private final DragonPhaseInstance currentPhase = () -> false;

    public DragonPhaseInstance getCurrentPhase() {
        return this.currentPhase;
    }
}
