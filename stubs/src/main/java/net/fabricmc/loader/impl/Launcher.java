// Stand-in for the Fabric Loader's game launch: starts the host game stand-in with the mods on the class path.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts a singleplayer world with one operator player: runs the mods' {@code main} entrypoints,
 * makes the client (which runs the {@code client} ones), starts the server (which ticks itself on
 * its own thread) and the client joins it, then runs each line read from standard input as that
 * player's command. {@code stop} or the end of input saves and stops.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(final String[] args) throws IOException {
        Bootstrap.bootStrap();
        final FabricLoader loader = FabricLoader.getInstance();
        for (final ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        // CLIENT ENTRYPOINTS: the client is made and runs the "client" entrypoints.
        final Minecraft minecraft = Minecraft.start(loader.getGameDir());

        // In the game the client starts its singleplayer server itself; here the launcher starts
        // it and hands it to the client.
        final MinecraftServer server = MinecraftServer.startSingleplayer(loader.getGameDir().resolve("world"));
        final ServerPlayer player = server.addPlayer("Player");
        minecraft.joinWorld(server, player);
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.strip().equals("stop")) {
            // Blank lines are no commands; skipping them spares an error message for an empty command.
            if (!line.isBlank()) {
                server.runCommand(player, line.strip());
            }
        }
        // As in the game, the client leaves the world before its server stops.
        minecraft.leaveWorld();
        server.stop();
    }
}
