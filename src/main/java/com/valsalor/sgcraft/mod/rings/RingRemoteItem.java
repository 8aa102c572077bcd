/*
 * An item that, on the server, activates the ring platform Rings.near finds around the holder
 * within Rings.REMOTE_REACH. Every use then starts a 20-tick cooldown.
 */
package com.valsalor.sgcraft.mod.rings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Activates the nearest ring platform within 8 blocks of the holder. */
public final class RingRemoteItem extends Item {
    private static final int COOLDOWN_TICKS = 20;

    public RingRemoteItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The player is passed to Rings.near, where the panel passes null.
            Rings.activate(serverPlayer, Rings.near(level, player.position(), player, Rings.REMOTE_REACH));
        }
        // Applied on both sides.
        player.getCooldowns().addCooldown(player.getItemInHand(hand), COOLDOWN_TICKS);
        return InteractionResult.SUCCESS;
    }
}
