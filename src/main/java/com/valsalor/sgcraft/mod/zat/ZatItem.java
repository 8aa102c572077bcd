package com.valsalor.sgcraft.mod.zat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The zat'nik'tel: use pulls the trigger, and the weapon then rests for the configured cooldown. */
public final class ZatItem extends Item {

    public ZatItem(final Properties properties) {
        super(properties);
    }

    /**
     * The cooldown is read from the current settings on every use, so a change applies from the
     * next shot.
     */
    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // Only the server fires; the shot itself strikes after the charge-up.
        if (player instanceof ServerPlayer serverPlayer) {
            Zat.pullTrigger(serverPlayer);
        }
        // Applied on both sides, so the client shows the cooldown too.
        player.getCooldowns().addCooldown(player.getItemInHand(hand), ZatSettings.current().cooldownTicks());
        // Client and server both report SUCCESS, though only the server pulls the trigger.
        return InteractionResult.SUCCESS;
    }
}
