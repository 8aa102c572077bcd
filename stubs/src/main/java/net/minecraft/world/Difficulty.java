// Stand-in for Minecraft's net.minecraft.world.Difficulty: only the members the game stand-in and the mod use.
package net.minecraft.world;

/** How hard the world is; the stand-in's world plays on {@link #NORMAL}. */
public enum Difficulty {
    PEACEFUL(0),
    EASY(1),
    NORMAL(2),
    HARD(3);

    private final int id;

    Difficulty(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
