// Stand-in for Minecraft's net.minecraft.server.permissions.Permission: only the members the mod and the stand-in call.
package net.minecraft.server.permissions;

/** Something a command source or player may be allowed to do. */
public interface Permission {

    /** Held by whoever has at least this operator level. */
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
