package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the city shield dialog: opens it, carries out its buttons and sends the shield's state back.
 */
public final class CityShieldActions {

    /** How far a player may be from the generator and still work it through the dialog. */
    private static final double USE_RANGE = 8;

    private CityShieldActions() {
    }

    /**
     * Open the dialog on a generator for a player standing at it.
     *
     * @param player who asked
     * @param generator the generator they are at
     */
    public static void open(final ServerPlayer player, final BlockPos generator) {
        // Nothing is sent back when the permission check fails, so the dialog does not open.
        if (!SGPermissions.check(player, SGPermissions.CITY_SHIELD)) {
            return;
        }
        // Does nothing unless the block at the position still has a shield generator.
        if (!(player.level().getBlockEntity(generator) instanceof final CityShieldBlockEntity shield)) {
            return;
        }
        shield.open(player);
        send(player, generator, false, "");
    }

    /**
     * Carry out one of the dialog's buttons.
     *
     * @param player who pressed it
     * @param action the button
     */
    public static void action(final ServerPlayer player, final ShieldPayloads.CityAction action) {
        if (!SGPermissions.check(player, SGPermissions.CITY_SHIELD)) {
            return;
        }
        // The generator position comes from the payload. The player must be within 8 blocks of
        // that block's centre before anything else is looked at.
        if (!action.generator().closerToCenterThan(player.position(), USE_RANGE)) {
            return;
        }
        if (!(player.level().getBlockEntity(action.generator()) instanceof final CityShieldBlockEntity shield)) {
            return;
        }
        String message = "";
        // REFRESH skips the owner check and only sends the state back, so anyone with the
        // permission can watch a shield.
        if (action.kind() != ShieldPayloads.CityAction.Kind.REFRESH) {
            if (!mayWork(player, shield)) {
                message = "Only the generator's owner can work it";
            } else {
                switch (action.kind()) {
                    case RAISE -> {
                        // The new size is set before raise(), so the energy check is made against
                        // it. If the raise fails, the new size is kept anyway.
                        shield.resize(action.width(), action.above(), action.below());
                        if (!shield.raise()) {
                            message = "There isn't enough energy around the generator to raise a shield that size";
                        }
                    }
                    // On a shield that is up, resize also moves the held chunks to the new width.
                    case APPLY -> shield.resize(action.width(), action.above(), action.below());
                    case LOWER -> shield.lower();
                    default -> {
                    }
                }
            }
        }
        // The state goes back after every action, carrying the refusal or failure message, or an
        // empty one.
        send(player, action.generator(), false, message);
    }

    /**
     * Whether a player may work a shield: its owner, anyone if it has no owner, and any admin.
     *
     * @param player who is asking
     * @param shield the shield
     * @return whether they may work it
     */
    public static boolean mayWork(final ServerPlayer player, final CityShieldBlockEntity shield) {
        // A generator with no owner may be worked by anyone. Admins may always work it.
        return shield.owner().map(owner -> owner.equals(player.getUUID())).orElse(true)
                || SGPermissions.isAdmin(player);
    }

    private static void send(
            final ServerPlayer player,
            final BlockPos generator,
            final boolean open,
            final String message
    ) {
        // The generator may have gone between the call and now; then nothing is sent.
        if (!(player.level().getBlockEntity(generator) instanceof final CityShieldBlockEntity shield)) {
            return;
        }
        final ShieldSettings settings = ShieldSettings.current();
        SGNetwork.send(
                player,
                new ShieldPayloads.CityState(
                        open,
                        generator,
                        shield.active(),
                        shield.width(),
                        shield.above(),
                        shield.below(),
                        settings.cityMaxRadius(),
                        settings.cityEnergyPerMillionBlocks(),
                        shield.available(),
                        mayWork(player, shield),
                        message
                )
        );
    }

}
