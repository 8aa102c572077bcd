// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput: only the members the mod calls.
package net.minecraft.world.inventory;

/** What kind of click a menu got. */
public enum ContainerInput {
    /** A plain click: pick up, put down or swap with the carried stack. */
    PICKUP,
    /** A shift-click: move the stack to the other part of the menu. */
    QUICK_MOVE,
    /** A number key: swap with that hotbar slot (the button is the hotbar index, 40 the offhand). */
    SWAP,
    CLONE,
    /** Drop from the slot: one, or the whole stack with button 1. */
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
