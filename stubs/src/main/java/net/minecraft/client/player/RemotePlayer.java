// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer: only the members the mod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;

/** Another player, as the client sees them. */
public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(final ClientLevel level, final GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** The client is not told other players' game modes in the stand-in. */
    @Override
    public boolean isCreative() {
        return false;
    }

    /** The client is not told other players' permissions. */
    @Override
    public PermissionSet permissions() {
        return LevelBasedPermissionSet.ALL;
    }
}
