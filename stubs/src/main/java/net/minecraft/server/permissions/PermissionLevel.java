// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionLevel: only the members the mod and the stand-in call.
package net.minecraft.server.permissions;

/** The operator levels, 0 (everyone) to 4 (the server's owner). */
public enum PermissionLevel {
    ALL,
    MODERATORS,
    GAMEMASTERS,
    ADMINS,
    OWNERS;

    public boolean isEqualOrHigherThan(final PermissionLevel other) {
        return this.ordinal() >= other.ordinal();
    }
}
