// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: only the members the mod calls.
package net.minecraft.world.level.material;

/** The colour a block shows on maps. */
public final class MapColor {

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SAND = new MapColor(2, 16247203);
    public static final MapColor METAL = new MapColor(6, 10987431);
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor WATER = new MapColor(12, 4210943);
    public static final MapColor COLOR_BLACK = new MapColor(29, 1644825);
    public static final MapColor GOLD = new MapColor(30, 16445005);
    public static final MapColor FIRE = new MapColor(4, 16711680);

    public final int id;
    /** The colour as 0xRRGGBB. */
    public final int col;

    private MapColor(final int id, final int col) {
        this.id = id;
        this.col = col;
    }
}
