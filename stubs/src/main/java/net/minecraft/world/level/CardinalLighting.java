// Stand-in for Minecraft's net.minecraft.world.level.CardinalLighting: only the members the mod and the stand-in use.
package net.minecraft.world.level;

/** How much the sides of blocks are shaded, facing each way. */
public final class CardinalLighting {

    private CardinalLighting() {
    }

    /** The kinds of shading a dimension type picks from. */
    public enum Type {
        DEFAULT,
        NETHER;

        private final CardinalLighting lighting = new CardinalLighting();

        /** The shading of this kind. */
        public CardinalLighting get() {
            return this.lighting;
        }
    }
}
