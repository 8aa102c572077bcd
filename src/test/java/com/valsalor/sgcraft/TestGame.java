package com.valsalor.sgcraft;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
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
 * singleplayer world with one operator player, whom the client joins. Work runs on the server's
 * or the client's thread as the game's own does, and waits for either end in time rather than hang.
 */
public final class TestGame {

    /** How long the client or the server gets to show an outcome before the test fails. */
    private static final long WAIT_SECONDS = 20;
    /** How long a batch of work on the server thread (a few hundred ticks) may take. */
    private static final long SERVER_WORK_SECONDS = 120;
    /** A client tick, between two looks at what is awaited, so the client gets to tick in between. */
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    /**
     * Both are set once, together, inside server() under the class lock. Other methods read them
     * only after calling server().
     */
    private static MinecraftServer server;
    private static ServerPlayer player;

    private TestGame() {
    }

    /** The running server, started on first use. */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            // Bootstrap, then the mod's main entrypoints, then the client, then the world it
            // joins: the order the launcher uses.
            Bootstrap.bootStrap();
            final FabricLoader loader = FabricLoader.getInstance();
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            final Minecraft minecraft = Minecraft.start(loader.getGameDir());
            // One world folder per process id, so runs at the same time in one game folder don't
            // share a world.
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
        return told(() -> server.runCommand(player, line));
    }

    /**
     * Runs {@code action} and gives back the lines printed meanwhile: what the player was told
     * ("[chat] ...", "[action bar] ...") and the screens the client opened ("[screen] ...").
     * Run inside another, it passes the lines on to that one too.
     */
    public static List<String> told(final Runnable action) {
        final PrintStream out = System.out;
        final ByteArrayOutputStream told = new ByteArrayOutputStream();
        // Inside another told, standard output is already a Told. Each byte then goes both to this
        // capture and to the outer one, so the outer caller sees these lines too.
        System.setOut(new Told(out instanceof Told ? new OutputStream() {
            @Override
            public void write(final int b) {
                told.write(b);
                out.write(b);
            }
        } : told));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action doesn't leave later output captured.
            System.setOut(out);
        }
        // Decoded as UTF-8, the charset Told prints in.
        return told.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Runs {@code ticks} server ticks at once, on the server thread, between its own ticks. */
    public static void ticks(final int ticks) {
        onServer(() -> {
            for (int i = 0; i < ticks; i++) {
                // All the ticks run in one task, so the server's own loop gets no tick in between.
                server.tickServer();
            }
            return null;
        });
    }

    /** Runs server ticks one at a time until {@code done} holds, asked on the server thread; whether it came in {@code most}. */
    public static boolean tickUntil(final int most, final BooleanSupplier done) {
        for (int tick = 0; tick < most; tick++) {
            // Asked before each tick, so a condition that already holds costs no tick. The ask
            // after the loop counts the last tick; with most 0 it is the only ask.
            if (onServer(done::getAsBoolean)) {
                return true;
            }
            ticks(1);
        }
        return onServer(done::getAsBoolean);
    }

    /** Runs {@code work} on the server thread, as the game's own code runs, and gives back its result. */
    public static <T> T onServer(final Supplier<T> work) {
        // On timeout, join throws instead of leaving the test hanging.
        return server().submit(work).orTimeout(SERVER_WORK_SECONDS, TimeUnit.SECONDS).join();
    }

    /** Runs {@code work} on the client's render thread, after what the client was handed before, and gives back its result. */
    public static <T> T onClient(final Supplier<T> work) {
        // The client must exist before it can take work. Minecraft serves as the executor, so work
        // runs on its thread after what was queued earlier.
        server();
        return CompletableFuture.supplyAsync(work, Minecraft.getInstance()).orTimeout(WAIT_SECONDS, TimeUnit.SECONDS).join();
    }

    /** Waits until {@code condition}, asked on the client's thread, holds; fails, saying it never saw {@code what}, if it doesn't. */
    public static void awaitClient(final String what, final BooleanSupplier condition) {
        await(what, () -> onClient(condition::getAsBoolean));
    }

    /** Waits, while the server ticks on its own, until {@code condition}, asked on the server thread, holds. */
    public static void awaitServer(final String what, final BooleanSupplier condition) {
        await(what, () -> onServer(condition::getAsBoolean));
    }

    /**
     * Places a gate by command ({@code sgcraft place <arguments>}) as the player standing at
     * (x, 64, z) does, turned south first since the gate is built in front of him: it faces north
     * with its base at (x, 64, z + 3). Gives back what the player was told; he is left standing there.
     */
    public static List<String> placeGate(final int x, final int z, final String arguments) {
        onServer(() -> {
            // Yaw 0 faces south and pitch 0 looks level, so the gate is built in front of him.
            player.setYRot(0.0F);
            player.setYHeadRot(0.0F);
            player.setXRot(0.0F);
            return null;
        });
        command("tp " + x + " 64 " + z);
        return command("sgcraft place " + arguments);
    }

    /** Where the running game keeps its world and config. */
    public static Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    /** Checks {@code condition} a tick apart: work handed over back to back would keep a thread in its task queue, never ticking. */
    private static void await(final String what, final Supplier<Boolean> condition) {
        // nanoTime is used because it doesn't move with changes to the wall clock.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(WAIT_SECONDS);
        while (!condition.get()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("The game never got to " + what + " in " + WAIT_SECONDS + " seconds");
            }
            LockSupport.parkNanos(TICK_NANOS);
        }
    }

    /** Standard output while {@link #told} catches what is printed. */
    private static final class Told extends PrintStream {

        Told(final OutputStream into) {
            // Autoflush, so each printed line reaches the capture as it is printed.
            super(into, true, StandardCharsets.UTF_8);
        }
    }
}
