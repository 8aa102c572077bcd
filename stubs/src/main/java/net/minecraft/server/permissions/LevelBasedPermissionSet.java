// Stand-in for Minecraft's net.minecraft.server.permissions.LevelBasedPermissionSet: only the members the stand-in calls.
package net.minecraft.server.permissions;

/** The permissions that come with an operator level: every level check up to and including it. */
public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {

    /** A player who is not an operator. */
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(PermissionLevel.ALL);
    /** An operator of the highest level, as the singleplayer host and the console are. */
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(PermissionLevel.OWNERS);

    @Override
    public boolean hasPermission(final Permission permission) {
        return permission instanceof Permission.HasCommandLevel(final PermissionLevel needed)
            && this.level.isEqualOrHigherThan(needed);
    }
}
