// Stand-in for Minecraft's net.minecraft.world.InteractionHand: only the members the mod calls.
package net.minecraft.world;

/** Which hand does something. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
