// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: only the members the mod and the stand-in call.
package net.minecraft.server.permissions;

/** What a player or command source is allowed to do. */
@FunctionalInterface
public interface PermissionSet {

    boolean hasPermission(Permission permission);
}
