// Stand-in for Minecraft's net.minecraft.server.permissions.Permissions: only the members the mod and the stand-in call.
package net.minecraft.server.permissions;

/** The game's named permissions. */
public final class Permissions {

    /** Gamemaster commands such as {@code tp} and {@code setblock} (operator level 2). */
    public static final Permission COMMANDS_GAMEMASTER = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);

    private Permissions() {
    }
}
