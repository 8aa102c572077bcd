// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: only the members the mod calls.
package net.minecraft.world;

/** How hard the game is at one place: the world's difficulty and a number for it. */
public class DifficultyInstance {

    private final Difficulty base;
    private final float effectiveDifficulty;

    /**
     * The regional difficulty. The game also weighs day time, how long the chunk was lived in and
     * the moon; here it is the difficulty's own number.
     */
    public DifficultyInstance(final Difficulty base, final long dayTime, final long chunkInhabitedTime, final float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = base.getId();
    }

    public Difficulty getDifficulty() {
        return this.base;
    }

    public float getEffectiveDifficulty() {
        return this.effectiveDifficulty;
    }
}
