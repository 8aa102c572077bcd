// Stand-in for the Strata UI library's SlotRendering: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.minecraft;

/** How a Strata container screen draws its menu's item slots. */
public enum SlotRendering {
    /** Minecraft's own slot drawing, at the slots' places in the menu panel. */
    VANILLA
}
