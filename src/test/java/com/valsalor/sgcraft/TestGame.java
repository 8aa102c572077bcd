package com.valsalor.sgcraft;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game with the mod, started once for all tests the way the launcher starts it: the mod's
 * {@code main} entrypoints run, then a singleplayer world starts with one operator player.
 */
public final class TestGame {

    private static MinecraftServer server;
    private static ServerPlayer player;

    private TestGame() {
    }

    /** The running server, started on first use. */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            final FabricLoader loader = FabricLoader.getInstance();
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            server = MinecraftServer.startSingleplayer(loader.getGameDir().resolve("world-" + ProcessHandle.current().pid()));
            player = server.addPlayer("Player");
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

    /** Where the running game keeps its world and config. */
    public static Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }
}
