// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
}
