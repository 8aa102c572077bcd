// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: only the members the mod calls.
package net.minecraft.world.entity;

/** The spawning group of an entity type, with the distances at which its mobs despawn. */
public enum MobCategory {
    MONSTER(128, 32),
    CREATURE(128, 32),
    AMBIENT(128, 32),
    WATER_CREATURE(128, 32),
    MISC(128, 32);

    private final int despawnDistance;
    private final int noDespawnDistance;

    MobCategory(final int despawnDistance, final int noDespawnDistance) {
        this.despawnDistance = despawnDistance;
        this.noDespawnDistance = noDespawnDistance;
    }

    /** Beyond this from every player a mob despawns at once. */
    public int getDespawnDistance() {
        return this.despawnDistance;
    }

    /** Within this a mob never despawns at random. */
    public int getNoDespawnDistance() {
        return this.noDespawnDistance;
    }
}
