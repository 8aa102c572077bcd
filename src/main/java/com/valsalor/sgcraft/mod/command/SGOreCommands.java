/*
 * Builds the ore subcommand tree. Each branch that changes settings (the two flags, every count,
 * and the world patterns) starts from the current NaquadahOre.settings(). It derives a new
 * NaquadahOreSettings with one value replaced and hands it to set. set saves it, broadcasts,
 * prints the full settings again through show, and warns if the file wasn't written. The chunk
 * branches turn either the source's position or a column argument into a ChunkPos through a
 * ChunkFinder. They then report that chunk's ore state, run the ore feature on it once, or clear
 * its mark in OreChunks.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOre;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOreSettings;
import com.valsalor.sgcraft.mod.worldgen.OreChunks;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Makes the {@code ore} subcommand: shows and changes how naquadah ore generates, and checks or redoes it for one
 * chunk.
 */
final class SGOreCommands {

    /** Thrown for a world pattern that can't be read. */
    private static final SimpleCommandExceptionType BAD_PATTERN = new SimpleCommandExceptionType(SGCommands.text(
            "ore.bad_pattern", "Give a world's id, *, namespace:* or one of these after !"));

    /**
     * Raised by generate, which only works on chunks that are already in memory.
     */
    private static final SimpleCommandExceptionType NOT_LOADED = new SimpleCommandExceptionType(SGCommands.text(
            "ore.not_loaded", "That chunk isn't loaded"));

    private SGOreCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> ore() {
        LiteralArgumentBuilder<CommandSourceStack> ore = Commands.literal("ore")
                .requires(SGPermissions.commandCheck("ore"))
                .executes(ctx -> show(ctx.getSource()));

        // The two switches.
        ore.then(flag("enable_naquadah_ore", NaquadahOreSettings::withEnableNaquadahOre));
        // Each flag reads the settings at execution time, so changing one switch keeps every other
        // value as it stood then.
        ore.then(flag("add_ores_to_existing_worlds", NaquadahOreSettings::withAddOresToExistingWorlds));

        // One subcommand per count, each taking a non-negative value.
        for (NaquadahOreSettings.Count count : NaquadahOreSettings.Count.values()) {
            // Each Count constant gets a literal named by its id() taking a value of zero or more
            // with no upper bound. The loop variable is captured per iteration, so each executor
            // changes only its own count through count.with.
            ore.then(Commands.literal(count.id())
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                            .executes(ctx -> set(ctx.getSource(), count.with(
                                    NaquadahOre.settings(),
                                    IntegerArgumentType.getInteger(ctx, "value"))))));
        }

        // Adding a world pattern to the list, or removing one from it.
        ore.then(Commands.literal("worlds")
                .then(Commands.literal("add").then(Commands.argument("pattern", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Stream.concat(
                                        Stream.of("*"),
                                        ctx.getSource().getServer().levelKeys().stream()
                                                .map(world -> world.identifier().toString())
                                                .flatMap(id -> Stream.of(id, "!" + id))),
                                builder))
                        .executes(ctx -> world(ctx, true))))
                .then(Commands.literal("remove").then(Commands.argument("pattern", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                NaquadahOre.settings().worlds(), builder))
                        .executes(ctx -> world(ctx, false)))));

        // The chunk subcommands work on the source's own chunk, or on the one at a given column.
        final ChunkFinder here = ctx -> ChunkPos.containing(BlockPos.containing(ctx.getSource().getPosition()));
        // A column carries only x and z. toChunkPos shifts each right by four, so column 33, -1
        // lands in chunk 2, -1.
        final ChunkFinder at = ctx -> ColumnPosArgument.getColumnPos(ctx, "pos").toChunkPos();
        // The pos argument hangs under the chunk literal, and both get the same generate and
        // unmark children, so "chunk" alone uses the source's own chunk and "chunk <x> <z>" uses
        // the given one.
        ore.then(chunk(Commands.literal("chunk"), here)
                .then(chunk(Commands.argument("pos", ColumnPosArgument.columnPos()), at)));

        return ore;
    }

    /**
     * The setter is an unbound method such as withEnableNaquadahOre, applied to the current
     * settings and the parsed bool.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> flag(String name, FlagSetter setter) {
        return Commands.literal(name)
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> set(ctx.getSource(), setter.with(
                                NaquadahOre.settings(),
                                BoolArgumentType.getBool(ctx, "value")))));
    }

    /**
     * The self-referencing type T lets one helper fit both a literal and an argument builder and
     * return the concrete type. ore() can therefore keep calling then on the result. The finder
     * runs inside each executor, so a bad column surfaces as a command error at execution.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T chunk(T builder, ChunkFinder finder) {
        return builder
                .executes(ctx -> chunk(ctx.getSource(), finder.find(ctx)))
                .then(Commands.literal("generate")
                        .executes(ctx -> generate(ctx.getSource(), finder.find(ctx))))
                .then(Commands.literal("unmark")
                        .executes(ctx -> unmark(ctx.getSource(), finder.find(ctx))));
    }

    private static int world(CommandContext<CommandSourceStack> ctx, boolean add)
            throws CommandSyntaxException {
        // strip drops surrounding whitespace that the greedy argument keeps, so " * " is checked
        // and stored as "*".
        final String pattern = StringArgumentType.getString(ctx, "pattern").strip();
        // isPattern alone decides what is accepted. Anything it rejects stops here, before any
        // settings are built or saved.
        if (!NaquadahOreSettings.isPattern(pattern)) {
            throw BAD_PATTERN.create();
        }
        // The add flag picks the direction: true for the add literal and false for remove, both
        // through withWorld.
        return set(ctx.getSource(), NaquadahOre.settings().withWorld(pattern, add));
    }

    private static int show(CommandSourceStack source) {
        final NaquadahOreSettings settings = NaquadahOre.settings();
        // The header is followed by one indented line per setting, in the same order every time.
        source.sendSuccess(() -> SGCommands.text("ore.header", "How naquadah ore generates:"), false);
        line(source, "enable_naquadah_ore", String.valueOf(settings.enableNaquadahOre()));
        for (NaquadahOreSettings.Count count : NaquadahOreSettings.Count.values()) {
            line(source, count.id(), String.valueOf(count.get(settings)));
        }
        line(source, "worlds", worlds(settings));
        line(source, "add_ores_to_existing_worlds", String.valueOf(settings.addOresToExistingWorlds()));

        // The count of old chunks awaiting ore is printed only when it is above zero, so with none
        // pending the listing ends at the last setting.
        final int pending = NaquadahOre.pending();
        if (pending > 0) {
            source.sendSuccess(
                    () -> SGCommands.text("ore.pending", "%s old chunks are waiting for ore", pending), false);
        }
        return 1;
    }

    /** One setting, under the name its subcommand uses. */
    private static void line(CommandSourceStack source, String name, String value) {
        // A two-space indent and an aqua name make each setting read as an item under the header.
        source.sendSuccess(() -> Component.literal("  ")
                .append(Component.literal(name).withStyle(ChatFormatting.AQUA))
                .append(" " + value), false);
    }

    private static String worlds(NaquadahOreSettings settings) {
        // An empty world list prints as [] so its line is never left blank after the name.
        return settings.worlds().isEmpty() ? "[]" : String.join(", ", settings.worlds());
    }

    private static int set(CommandSourceStack source, NaquadahOreSettings settings) {
        // The new settings are saved before any message. The success line is broadcast even when
        // saving fails, and then show re-reads NaquadahOre.settings() rather than the argument
        // passed in.
        final boolean saved = NaquadahOre.save(settings);
        source.sendSuccess(
                () -> SGCommands.text("ore.set", "Naquadah ore generates with these settings from now on"), true);
        show(source);
        if (!saved) {
            source.sendFailure(SGCommands.text(
                    "ore.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    private static int chunk(CommandSourceStack source, ChunkPos chunk) {
        final ServerLevel level = source.getLevel();
        // The marked check comes before the pending check, so a chunk that is both reports only as
        // having had its ore.
        final OreChunks stamps = OreChunks.of(level);

        // Whether the chunk has had its ore, is waiting for it, or neither.
        if (stamps.marked(chunk)) {
            source.sendSuccess(() -> SGCommands.text("ore.chunk.marked",
                    "Chunk %s, %s has had its naquadah ore", chunk.x(), chunk.z()), false);
        } else if (NaquadahOre.pending(level, chunk)) {
            source.sendSuccess(() -> SGCommands.text("ore.chunk.pending",
                    "Chunk %s, %s is waiting for its naquadah ore", chunk.x(), chunk.z()), false);
        } else {
            source.sendSuccess(() -> SGCommands.text("ore.chunk.unmarked",
                    "Chunk %s, %s hasn't had its naquadah ore", chunk.x(), chunk.z()), false);
        }
        // This gray note is independent of the mark state above. It appears whenever the world
        // patterns leave out the source's current dimension.
        if (!NaquadahOre.settings().generatesIn(level.dimension())) {
            source.sendSuccess(() -> SGCommands.text("ore.chunk.not_here",
                    "Naquadah ore doesn't generate in this world").withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * Runs the naquadah ore feature once for a loaded chunk.
     */
    private static int generate(CommandSourceStack source, ChunkPos pos) throws CommandSyntaxException {
        final ServerLevel level = source.getLevel();
        // Only a chunk that is already loaded; this doesn't load one.
        final LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        // getChunkNow gives null for a chunk that isn't fully loaded. Throwing here sends
        // NOT_LOADED to the source as a command error.
        if (chunk == null) {
            throw NOT_LOADED.create();
        }

        // A freshly created random source means repeated runs on the same chunk can place ore
        // differently. The Optional holds how many blocks were turned.
        final Optional<Integer> placed = NaquadahOre.generate(level, chunk, RandomSource.create());
        if (placed.isEmpty()) {
            // A data pack made the feature another kind, so it can't run for one chunk.
            source.sendFailure(SGCommands.text("ore.generate.other_feature",
                    "A data pack made sgcraft:naquadah_ore another kind of feature, so it can't run for one chunk"));
            // Returning 0 marks the command as having done nothing.
            return 0;
        }

        source.sendSuccess(() -> SGCommands.text(
                        "ore.generate.done", "Turned %s blocks of chunk %s, %s to naquadah ore", placed.get(),
                        pos.x(), pos.z()),
                true);
        // The placed count becomes the command's result, so a run that turns 5 blocks yields 5 and
        // one that turns none yields 0.
        return placed.get();
    }

    private static int unmark(CommandSourceStack source, ChunkPos chunk) {
        // unmark reports false when the chunk carried no mark, and that case fails with result 0
        // instead of claiming success.
        if (!OreChunks.of(source.getLevel()).unmark(chunk)) {
            source.sendFailure(SGCommands.text(
                    "ore.unmark.none", "Chunk %s, %s hasn't had its naquadah ore", chunk.x(), chunk.z()));
            return 0;
        }
        source.sendSuccess(() -> SGCommands.text(
                        "ore.unmark.done",
                        "Chunk %s, %s gets naquadah ore again when it next loads, while add_ores_to_existing_worlds is on",
                        chunk.x(), chunk.z()),
                true);
        return 1;
    }

    @FunctionalInterface
    private interface ChunkFinder {

        /**
         * The finder may throw, so parsing a column or other errors propagate as ordinary command
         * errors.
         */
        ChunkPos find(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    @FunctionalInterface
    private interface FlagSetter {

        /**
         * Matches the shape of NaquadahOreSettings's boolean with-methods taken as unbound method
         * references.
         */
        NaquadahOreSettings with(NaquadahOreSettings settings, boolean value);
    }
}
