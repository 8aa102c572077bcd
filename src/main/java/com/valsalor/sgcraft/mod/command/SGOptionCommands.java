/*
 * Builds three subcommands, each a permission-guarded literal that shows an option when given no
 * argument and changes it when given one. Reads go through SGServer.require().config(), while
 * changes go through the stargates() manager, whose setter returns whether the settings file was
 * written. A change is broadcast to the source and logged to operators, and then saved adds a
 * warning if the write failed. Every executor returns 1.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * The flatter gate options: the chunk ring and light, and the event log.
 */
final class SGOptionCommands {

    private SGOptionCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> chunkLoadingRange() {
        // Brigadier limits the argument to 0..SGConfig.MAX_CHUNK_LOADING_RANGE, so a number
        // outside that range fails as a syntax error and setRange never runs with it.
        return Commands.literal("chunk_loading_range")
                .requires(SGPermissions.commandCheck("chunk_loading_range"))
                .executes(ctx -> showRange(ctx.getSource()))
                .then(Commands.argument("chunks", IntegerArgumentType.integer(0, SGConfig.MAX_CHUNK_LOADING_RANGE))
                        .executes(ctx -> setRange(
                                ctx.getSource(), IntegerArgumentType.getInteger(ctx, "chunks"))));
    }

    static ArgumentBuilder<CommandSourceStack, ?> eventHorizonLight() {
        // As with the chunk range, the level is bounded to 0..SGConfig.MAX_LIGHT before setLight
        // can see it.
        return Commands.literal("event_horizon_light")
                .requires(SGPermissions.commandCheck("event_horizon_light"))
                .executes(ctx -> showLight(ctx.getSource()))
                .then(Commands.argument("level", IntegerArgumentType.integer(0, SGConfig.MAX_LIGHT))
                        .executes(ctx -> setLight(
                                ctx.getSource(), IntegerArgumentType.getInteger(ctx, "level"))));
    }

    static ArgumentBuilder<CommandSourceStack, ?> logEvents() {
        // The bool argument accepts only true or false, so setLog has no third case to handle.
        return Commands.literal("log_events")
                .requires(SGPermissions.commandCheck("log_events"))
                .executes(ctx -> showLog(ctx.getSource()))
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> setLog(
                                ctx.getSource(), BoolArgumentType.getBool(ctx, "enabled"))));
    }

    private static int showRange(CommandSourceStack source) {
        final int range = SGServer.require().config().chunkLoadingRange();
        // Passing false keeps this read-only reply with the source instead of broadcasting it to
        // other operators, as the set paths do with true.
        source.sendSuccess(() -> SGCommands.text(
                "chunk_loading_range.show", "Busy gates keep %s chunks around their own loaded", range), false);
        return 1;
    }

    private static int setRange(CommandSourceStack source, int range) {
        // The success message goes out whatever the returned flag says. The flag only decides
        // whether saved adds its warning afterwards.
        final boolean saved = SGServer.require().stargates().setChunkLoadingRange(range);
        source.sendSuccess(() -> SGCommands.text(
                "chunk_loading_range.set", "Busy gates now keep %s chunks around their own loaded", range), true);
        saved(source, saved);
        return 1;
    }

    private static int showLight(CommandSourceStack source) {
        final int light = SGServer.require().config().eventHorizonLight();
        source.sendSuccess(() -> SGCommands.text(
                "event_horizon_light.show", "Open horizons light the world around them at level %s", light), false);
        return 1;
    }

    private static int setLight(CommandSourceStack source, int light) {
        final boolean saved = SGServer.require().stargates().setEventHorizonLight(light);
        source.sendSuccess(() -> SGCommands.text(
                "event_horizon_light.set", "Open horizons now light the world around them at level %s", light), true);
        saved(source, saved);
        return 1;
    }

    private static int showLog(CommandSourceStack source) {
        // Unlike showRange and showLight, the config is read inside the message supplier, not
        // stored in a local first.
        source.sendSuccess(() -> SGServer.require().config().logStargateEvents()
                ? SGCommands.text("log_events.on", "Gate events are written to the server log")
                : SGCommands.text("log_events.off", "Gate events aren't written to the server log"), false);
        return 1;
    }

    private static int setLog(CommandSourceStack source, boolean log) {
        // The reply is built from the requested value, not re-read from the config.
        final boolean saved = SGServer.require().stargates().setLogStargateEvents(log);
        source.sendSuccess(() ->
                log
                        ? SGCommands.text("log_events.on", "Gate events are written to the server log")
                        : SGCommands.text("log_events.off", "Gate events aren't written to the server log"), true);
        saved(source, saved);
        return 1;
    }

    /** Warns when an option changed but the settings file couldn't record it, so it won't outlive the server. */
    private static void saved(CommandSourceStack source, boolean saved) {
        // A successful write prints nothing more, so the success line above stands alone.
        if (!saved) {
            source.sendFailure(SGCommands.text(
                    "costs.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
    }
}
