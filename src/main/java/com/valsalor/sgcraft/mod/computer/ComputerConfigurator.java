/*
 * Decides on the server who may view and change a powered computer's settings, and answers each
 * allowed request with a ConfigState packet. open looks up the block entity at the position and
 * sends the state with the open flag set, while apply first goes through target, which also checks
 * interaction reach. Admins may configure any computer, and other players only one whose stored
 * owner UUID matches their own. Each successful path ends in send, which reports the owner's name,
 * the computer's own power requirement and the server-wide one.
 */
package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.malp.MalpConfigurator;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Server-side authority for computer configuration. Opening and applying each check the player's permission on
 * their own.
 */
public final class ComputerConfigurator {

    // Reach allowed when applying changes to a computer.
    private static final double SLACK = 4;

    private ComputerConfigurator() {
    }

    /**
     * An ownerless computer has a null owner, which matches no player's UUID, so only admins may
     * configure it.
     */
    public static boolean mayConfigure(final Player player, final PoweredComputer computer) {
        if (SGPermissions.isAdmin(player)) {
            return true;
        }
        return player.getUUID().equals(computer.power().owner());
    }

    /** Opens the configurator for a computer, refusing outright when the player may not. */
    public static void open(final ServerPlayer player, final BlockPos computer) {
        // A position without a PoweredComputer is ignored without a message, and no reach check is
        // made here, unlike in apply.
        if (!(player.level().getBlockEntity(computer) instanceof PoweredComputer powered)) {
            return;
        }
        if (!mayConfigure(player, powered)) {
            refuse(player);
            return;
        }
        send(player, computer, powered, true, false);
    }

    /** Applies a payload's changes, re-checking range and authorization against the reported computer. */
    public static void apply(final ServerPlayer player, final ComputerPayloads.ConfigApply apply) {
        final PoweredComputer computer = target(player, apply.computer());
        if (computer == null) {
            return;
        }
        // A refresh leaves the computer untouched and only re-sends its state. Any other payload
        // stores the requested flag, and storing it also runs one pay check.
        if (!apply.refresh()) {
            computer.power().setRequiresPower(player.level(), apply.computer(), apply.requiresPower());
            // Bring the computer's on state in line with its power standing right away.
            computer.setOn(computer.power().on());
        }
        // saved is true only when something was stored, which lets a save be told apart from a
        // refresh. open stays false on this path.
        send(player, apply.computer(), computer, false, !apply.refresh());
    }

    /**
     * Returns null after telling the player why. The reasons are being beyond interaction range
     * plus SLACK, having no PoweredComputer at the position, or lacking permission.
     */
    private static @Nullable PoweredComputer target(final ServerPlayer player, final BlockPos computer) {
        if (!player.isWithinBlockInteractionRange(computer, SLACK)
            || !(player.level().getBlockEntity(computer) instanceof PoweredComputer powered)) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.computer.not_near",
                "That computer isn't near you").withStyle(ChatFormatting.RED));
            return null;
        }
        if (!mayConfigure(player, powered)) {
            refuse(player);
            return null;
        }
        return powered;
    }

    private static void refuse(final ServerPlayer player) {
        player.sendOverlayMessage(Component.translatableWithFallback(
            "message.sgcraft.computer.cannot_configure", "You aren't allowed to configure this computer")
            .withStyle(ChatFormatting.RED));
    }

    private static void send(final ServerPlayer player, final BlockPos at, final PoweredComputer computer,
                             final boolean open, final boolean saved) {
        // The name is looked up only when an owner is set, so an ownerless computer sends an empty
        // Optional.
        final java.util.Optional<String> owner = java.util.Optional
            .ofNullable(computer.power().owner())
            .map(id -> MalpConfigurator.ownerName(player.level().getServer(), id));
        // ComputerSettings.current() supplies the server-wide switch and falls back to its
        // defaults when no server is available.
        SGNetwork.send(player, new ComputerPayloads.ConfigState(open, at, owner,
            computer.power().requiresPower(), ComputerSettings.current().requiresPower(), saved));
    }
}
