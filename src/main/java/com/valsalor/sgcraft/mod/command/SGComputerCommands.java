/*
 * Builds the computers command tree, which shows and edits the dialing computer settings. The
 * integer settings go through set(source, name, value), which applies ComputerSettings.with(name,
 * value) to the current settings. The boolean and double settings build their changed copy
 * directly with withRequiresPower or withEnergyPerTick. Both paths end in set(source, settings),
 * which hands the copy to stargates().setComputers and then reprints every value through show.
 */
package com.valsalor.sgcraft.mod.command;

import static com.mojang.brigadier.arguments.BoolArgumentType.getBool;
import static com.mojang.brigadier.arguments.DoubleArgumentType.getDouble;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.computer.ComputerSettings;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * The {@code computers} command tree: shows and changes the dialing computer settings.
 */
final class SGComputerCommands {

    private SGComputerCommands() {
    }

    /**
     * Brigadier enforces the ranges before anything executes. history_size accepts 0, the other
     * integers start at 1, and energy_per_tick only requires at least 0, with no upper limit.
     */
    static ArgumentBuilder<CommandSourceStack, ?> computers() {
        return literal("computers").requires(SGPermissions.commandCheck("computers"))
                .executes(ctx -> show(ctx.getSource()))
                .then(literal("link_range")
                        .then(argument("blocks", integer(1, ComputerSettings.MAX_LINK_RANGE))
                                .executes(ctx -> set(ctx.getSource(), "link_range", getInteger(ctx, "blocks")))))
                .then(literal("chair_reach")
                        .then(argument("blocks", integer(1, ComputerSettings.MAX_CHAIR_REACH))
                                .executes(ctx -> set(ctx.getSource(), "chair_reach", getInteger(ctx, "blocks")))))
                .then(literal("requires_power")
                        .then(argument("value", BoolArgumentType.bool())
                                .executes(ctx -> set(ctx.getSource(), ComputerSettings.current().withRequiresPower(getBool(ctx, "value"))))))
                .then(literal("energy_per_tick")
                        .then(argument("energy", DoubleArgumentType.doubleArg(0))
                                .executes(ctx -> set(ctx.getSource(), ComputerSettings.current().withEnergyPerTick(getDouble(ctx, "energy"))))))
                .then(literal("power_reach")
                        .then(argument("blocks", integer(1, ComputerSettings.MAX_POWER_REACH))
                                .executes(ctx -> set(ctx.getSource(), "power_reach", getInteger(ctx, "blocks")))))
                .then(literal("history_size")
                        .then(argument("addresses", integer(0, ComputerSettings.MAX_HISTORY_SIZE))
                                .executes(ctx -> set(ctx.getSource(), "history_size", getInteger(ctx, "addresses")))));
    }

    /**
     * Reads ComputerSettings.current() once and prints the six settings in a fixed order, so each
     * line shows the same snapshot.
     */
    private static int show(CommandSourceStack source) {
        ComputerSettings settings = ComputerSettings.current();
        source.sendSuccess(() -> SGCommands.text("computers.header", "The server's dialing computer settings:"), false);
        source.sendSuccess(() -> line("link_range", settings.linkRange()), false);
        source.sendSuccess(() -> line("chair_reach", settings.chairReach()), false);
        source.sendSuccess(() -> line("requires_power", settings.requiresPower()), false);
        source.sendSuccess(() -> line("energy_per_tick", settings.energyPerTick()), false);
        source.sendSuccess(() -> line("power_reach", settings.powerReach()), false);
        source.sendSuccess(() -> line("history_size", settings.historySize()), false);
        return 1;
    }

    /**
     * The name string must be one that ComputerSettings.with understands. Here it repeats the
     * literal that led to this call, such as "link_range".
     */
    private static int set(CommandSourceStack source, String name, int value) {
        return set(source, ComputerSettings.current().with(name, value));
    }

    /**
     * setComputers reports whether the settings file was written. The new values are printed first
     * and the failure warning after them. The result is 1 either way, because the message states
     * the change still applies until the server stops.
     */
    private static int set(CommandSourceStack source, ComputerSettings settings) {
        boolean saved = SGServer.require().stargates().setComputers(settings);
        show(source);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved",
                    "The change applies until the server stops, but the settings file couldn't be written"));
        }
        return 1;
    }

    /**
     * Produces a line such as "  link_range = 16", with the key in aqua. The value is appended by
     * string concatenation, so a double prints in Java's default form, for example "0.5".
     */
    private static Component line(String name, Object value) {
        return Component.literal("  ")
                .append(Component.literal(name).withStyle(ChatFormatting.AQUA)).append(" = " + value);
    }
}
