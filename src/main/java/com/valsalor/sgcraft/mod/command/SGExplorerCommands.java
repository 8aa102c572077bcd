/*
 * Lists the generated gates known for a player and whether each was visited, and can clear that
 * record. The bare form lists the caller's own gates and needs a player source. Listing another
 * player needs the explorer.others check, and forgetting needs explorer.forget. The list comes
 * from ExplorerDialer.entries, and forgetting goes through ExplorerData.forget using the player's
 * UUID.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.tool.ExplorerData;
import com.valsalor.sgcraft.mod.tool.ExplorerDialer;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The {@code explorer} command: which generated gates a player has visited, and forgetting them. */
final class SGExplorerCommands {
    private SGExplorerCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> explorer() {
        // The root literal has no permission check, so any player can list their own gates.
        // getPlayerOrException fails for non-player sources such as the server console.
        return Commands.literal("explorer")
                .executes(context -> list(context.getSource(), context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(SGPermissions.commandCheck("explorer.others"))
                        .executes(context -> list(context.getSource(), EntityArgument.getPlayer(context, "player"))))
                .then(Commands.literal("forget").requires(SGPermissions.commandCheck("explorer.forget"))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> {
                                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                                    // The record is cleared by UUID through the server. The
                                    // confirmation is broadcast to operators.
                                    ExplorerData.forget(context.getSource().getServer(), player.getUUID());
                                    context.getSource().sendSuccess(() -> SGCommands.text("explorer.forgot",
                                            "Forgot what %s has found", player.getName()), true);
                                    return 1;
                                })));
    }

    /**
     * Returns the number of gates listed, visited or not. The header shows the visited count
     * against that total.
     */
    private static int list(CommandSourceStack source, ServerPlayer player) throws CommandSyntaxException {
        List<ExplorerPayloads.Listed> gates = ExplorerDialer.entries(player);
        long visited = gates.stream().filter(ExplorerPayloads.Listed::visited).count();
        source.sendSuccess(() -> SGCommands.text("explorer.header", "%s has visited %s of %s generated gates:",
                player.getName(), visited, gates.size()), false);
        for (ExplorerPayloads.Listed gate : gates) {
            source.sendSuccess(() -> Component.literal("  ")
                    .append(Component.literal(gate.address().isEmpty() ? "????-???-??" : gate.address())
                            .withStyle(ChatFormatting.AQUA))
                    .append(" " + gate.world())
                    .append(gate.name().isEmpty() ? "" : " \"" + gate.name() + "\"")
                    .append(" ")
                    .append(gate.visited() ? SGCommands.text("explorer.visited", "visited").withStyle(ChatFormatting.GREEN)
                            : SGCommands.text("explorer.not_visited", "not visited").withStyle(ChatFormatting.DARK_GRAY)), false);
        }
        return gates.size();
    }
}
