// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: only the members the mod calls.
package net.minecraft.world.entity.player;

/** What a player's game mode lets them do. */
public class Abilities {

    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative building: blocks and items are not used up. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
