/*
 * Builds the /sg view command branch, which reports and ends remote views. The list subcommand
 * reads the current entries from RemoteViews.views(). For each entry it shows who is watching,
 * which entity they watch, the world and position, and the display position when the view has one.
 * The stop subcommand ends every view held by each chosen player through RemoteViews.stopAll. When
 * a viewer is offline or the watched entity can't be found, the message falls back to raw UUID
 * text.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.view.RemoteViews;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** {@code /sg view}: see who is watching what, and end their view. */
final class SGViewCommands {

    private SGViewCommands() {}

    /**
     * The permission check sits on the view literal, so it gates both list and stop.
     */
    static ArgumentBuilder<CommandSourceStack, ?> view() {
        return Commands.literal("view")
            .requires(SGPermissions.commandCheck("view"))
            .then(Commands.literal("list")
                .executes(context -> list(context.getSource())))
            .then(Commands.literal("stop")
                .then(Commands.argument("players", EntityArgument.players())
                    .executes(context -> stop(context.getSource(), EntityArgument.getPlayers(context, "players")))));
    }

    private static int list(CommandSourceStack source) {
        final var views = RemoteViews.views();
        if (views.isEmpty()) {
            source.sendSuccess(() -> SGCommands.text("view.none", "No one is watching a remote view"), false);
            // Returning 0 marks the command as having found nothing, which matters to callers that
            // read command results.
            return 0;
        }
        for (final RemoteViews.Watch view : views) {
            // The lookup returns null when the viewer is not online, and the viewer's UUID is
            // printed instead.
            final ServerPlayer viewer = source.getServer().getPlayerList().getPlayer(view.viewer());
            // The entity is looked up only in the view's own world; if it isn't loaded there, its
            // UUID is shown and its position becomes "?".
            final Entity watched = view.world().getEntity(view.source());
            final Component who = viewer != null ? viewer.getDisplayName() : Component.literal(view.viewer().toString());
            final Component what = watched != null ? watched.getDisplayName() : Component.literal(view.source().toString());
            final String where = watched != null ? watched.blockPosition().toShortString() : "?";
            final String world = view.world().dimension().identifier().toString();
            // Views with a display position use the longer message, and all others use the plain
            // one.
            source.sendSuccess(() -> view.display()
                .map(display -> SGCommands.text("view.watching_display",
                    "%s is watching %s in %s at %s on the display at %s",
                    who, what, world, where, display.toShortString()))
                .orElseGet(() -> SGCommands.text("view.watching",
                    "%s is watching %s in %s at %s", who, what, world, where)), false);
        }
        // The result is the number of views listed, so three active views give 3.
        return views.size();
    }

    private static int stop(CommandSourceStack source, Collection<ServerPlayer> players) {
        int stopped = 0;
        for (final ServerPlayer player : players) {
            final UUID id = player.getUUID();
            // Only players with at least one view are counted. Each counts once even with several
            // views, because stopAll ends all of them.
            if (RemoteViews.views().stream().anyMatch(view -> view.viewer().equals(id))) {
                RemoteViews.stopAll(player);
                stopped++;
            }
        }
        // Copied into a final local so the message lambda can capture it.
        final int count = stopped;
        source.sendSuccess(() -> SGCommands.text("view.stopped", "Stopped %s remote views", count), true);
        return count;
    }
}
