package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Server-side handlers for the MALP config screen: opening it for an entity the player can
 * affect, applying edits from it, and the permission rules they share.
 */
public final class MalpConfigurator {

    /** Extra range beyond the entity interaction range within which edits are accepted. */
    private static final double SLACK = 4.0;

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private MalpConfigurator() {
    }

    /** Whether {@code player} may configure {@code malp}: an admin can, the owner can. */
    public static boolean mayConfigure(final Player player, final MalpEntity malp) {
        return SGPermissions.isAdmin(player) || player.getUUID().equals(malp.owner());
    }

    /**
     * Whether {@code player} may drive {@code malp} at all: it has no owner yet, or it may be
     * configured.
     */
    public static boolean mayHandle(final Player player, final MalpEntity malp) {
        return malp.owner() == null || mayConfigure(player, malp);
    }

    /** Tells the player this MALP isn't theirs. */
    public static void refuseHandling(final ServerPlayer player) {
        player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.malp.not_yours",
                "This MALP isn't yours").withStyle(ChatFormatting.RED));
    }

    /**
     * Opens the screen only for a player who may configure the MALP; anyone else gets the refusal
     * overlay and nothing is sent.
     */
    public static void open(final ServerPlayer player, final MalpEntity malp) {
        if (!mayConfigure(player, malp)) {
            refuse(player);
            return;
        }
        send(player, malp, true, false);
    }

    /**
     * A refresh request only resends the current state; otherwise the options are stored and the
     * name applied, and the reply is flagged as saved.
     */
    public static void apply(final ServerPlayer player, final MalpPayloads.ConfigApply apply) {
        final MalpEntity malp = target(player, apply.malp());
        if (malp == null) {
            return;
        }
        if (!apply.refresh()) {
            malp.setOptions(apply.options());
            // A name that matches the current display name once stripped is skipped, so an
            // unchanged name never triggers a rename.
            apply.name()
                    .filter(name -> !name.strip().equals(malp.displayName()))
                    .ifPresent(malp::rename);
        }
        send(player, malp, false, !apply.refresh());
    }

    /**
     * Unpairing goes through the same nearness and permission checks as editing, then sends the
     * updated state back.
     */
    public static void unpair(final ServerPlayer player, final MalpPayloads.ConfigUnpair unpair) {
        final MalpEntity malp = target(player, unpair.malp());
        if (malp == null) {
            return;
        }
        MalpLinks.unpair(malp);
        send(player, malp, false, false);
    }

    /**
     * Resolves a MALP id sent by the client and rejects it unless it is alive, in the player's
     * level, within interaction range plus SLACK, and configurable by the player. Returns null
     * after telling the player why.
     */
    private static @Nullable MalpEntity target(final ServerPlayer player, final UUID id) {
        final MalpEntity malp = MalpRegistry.find(player.level().getServer(), id);
        // Existence and distance are checked before permission, so a distant or unknown MALP
        // reports "not near" rather than "not allowed".
        if (malp == null || !malp.isAlive() || malp.level() != player.level()
                || !player.isWithinEntityInteractionRange(malp, SLACK)) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.malp.not_near",
                    "That MALP isn't near you").withStyle(ChatFormatting.RED));
            return null;
        }
        if (!mayConfigure(player, malp)) {
            refuse(player);
            return null;
        }
        return malp;
    }

    /** A username for display, falling back to the uuid when the name isn't cached. */
    public static String ownerName(final MinecraftServer server, final UUID owner) {
        // The lookup goes through the server's name cache only, so an owner who is not cached
        // shows as the raw uuid string.
        return server.services().nameToIdCache().get(owner).map(NameAndId::name).orElse(owner.toString());
    }

    private static void refuse(final ServerPlayer player) {
        player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.malp.cannot_configure",
                "You aren't allowed to configure this MALP").withStyle(ChatFormatting.RED));
    }

    /**
     * open tells the client to show the screen rather than update one already open; saved marks a
     * reply to an applied edit.
     */
    private static void send(final ServerPlayer player, final MalpEntity malp, final boolean open, final boolean saved) {
        final Optional<String> owner = Optional.ofNullable(malp.owner())
                .map(id -> ownerName(player.level().getServer(), id));
        SGNetwork.send(player, new MalpPayloads.ConfigState(open, malp.getUUID(), malp.displayName(), owner,
                Optional.ofNullable(malp.console()), malp.options(), saved));
    }
}
