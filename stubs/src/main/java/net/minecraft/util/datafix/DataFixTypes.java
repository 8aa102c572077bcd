// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: only the members the mod calls.
package net.minecraft.util.datafix;

/** The kinds of saved data the game upgrades between versions; the mod's saved data passes none (null). */
public enum DataFixTypes {
    /**
     * Empty here, so only null can be passed. The game lists many kinds.
     */
    ;
}
