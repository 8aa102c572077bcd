// Stand-in for Minecraft's net.minecraft.world.entity.MoverType: only the members the mod calls.
package net.minecraft.world.entity;

/** What moves an entity: itself, a player's input, a piston... */
public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
