// Stand-in for Minecraft's net.minecraft.server.Services: only the members the mod calls.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

/** The outside services a server uses; the stand-in's only one is its name cache. */
public record Services(UserNameToIdResolver nameToIdCache) {
}
