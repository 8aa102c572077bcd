// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

/** A world on the server. */
public class ServerLevel extends Level {
}
