// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction: only the members the mod calls.
package net.minecraft.world.level.material;

/** What a piston does to a block. */
public enum PushReaction {
    NORMAL,
    /** Broken (and dropped) when pushed. */
    POPPED,
    /** Neither pushed nor pulled. */
    IMMOVEABLE,
    IGNORE,
    PUSH_ONLY
}
