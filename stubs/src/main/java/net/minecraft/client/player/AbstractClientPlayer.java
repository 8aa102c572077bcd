// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: only the members the mod and the stand-in use.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** A player as the client has it: its own player or another one it was told of. */
public abstract class AbstractClientPlayer extends Player {

    protected AbstractClientPlayer(final ClientLevel level, final GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    /** Damage is the server's business; a client copy takes none. */
    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        return false;
    }
}
