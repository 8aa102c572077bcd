package com.valsalor.sgcraft;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game with the mod, started once for all tests the way the launcher starts it: the mod's
 * {@code main} entrypoints run, then the client with its {@code client} entrypoints, then a
 * singleplayer world with one operator player, whom the client joins.
 */
public final class TestGame {

    private static MinecraftServer server;
    private static ServerPlayer player;

    private TestGame() {
    }

    /** The running server, started on first use. */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            Bootstrap.bootStrap();
            final FabricLoader loader = FabricLoader.getInstance();
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            final Minecraft minecraft = Minecraft.start(loader.getGameDir());
            server = MinecraftServer.startSingleplayer(loader.getGameDir().resolve("world-" + ProcessHandle.current().pid()));
            player = server.addPlayer("Player");
            minecraft.joinWorld(server, player);
        }
        return server;
    }

    /** The operator player. */
    public static ServerPlayer player() {
        server();
        return player;
    }

    /** Runs a line as the player's chat command and gives back what the player was told. */
    public static List<String> command(final String line) {
        server();
        final PrintStream out = System.out;
        final ByteArrayOutputStream told = new ByteArrayOutputStream();
        System.setOut(new PrintStream(told, true, StandardCharsets.UTF_8));
        try {
            server.runCommand(player, line);
        } finally {
            System.setOut(out);
        }
        return told.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Runs {@code ticks} server ticks at once, on the server thread, between its own ticks. */
    public static void ticks(final int ticks) {
        onServer(() -> {
            for (int i = 0; i < ticks; i++) {
                server.tickServer();
            }
            return null;
        });
    }

    /** Runs {@code work} on the server thread, as the game's own code runs, and gives back its result. */
    public static <T> T onServer(final Supplier<T> work) {
        return CompletableFuture.supplyAsync(work, server()).join();
    }

    /** Where the running game keeps its world and config. */
    public static Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }
}
