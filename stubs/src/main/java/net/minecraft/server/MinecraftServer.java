// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the members the mod calls and the launcher's plumbing.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleplayer server over an in-memory world (overworld, nether and end) whose saved data
 * lives in a world folder. It runs on its own thread, ticking 20 times a second; work handed to
 * {@link #execute} (commands, packets) runs on that thread between ticks.
 */
public class MinecraftServer implements Executor {

    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    /** Nanoseconds per tick at 20 ticks a second. */
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;
    /** Where a joining or respawning player stands in the overworld: the stand-in's world spawn. */
    public static final Vec3 SPAWN = new Vec3(0.5, 64.0, 0.5);

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Services services = new Services(new UserNameToIdResolver());
    private final GameRules gameRules = new GameRules();
    private final DimensionDataStorage dataStorage;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private @Nullable Commands commands;
    private @Nullable Thread serverThread;
    private volatile boolean running = true;
    private int tickCount;

    private MinecraftServer(final Path worldDir) {
        this.worldDir = worldDir;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
    }

    /**
     * Starts a server over the world in {@code worldDir} on a new thread and returns once it has
     * started: its levels exist, commands are registered and SERVER_STARTED has fired.
     */
    public static MinecraftServer startSingleplayer(final Path worldDir) {
        final MinecraftServer server = new MinecraftServer(worldDir);
        final CompletableFuture<Void> started = new CompletableFuture<>();
        final Thread thread = new Thread(() -> server.run(started), "Server thread");
        server.serverThread = thread;
        thread.start();
        started.join();
        return server;
    }

    // ------------------------------------------------------------------ what the mod asks

    public @Nullable ServerLevel getLevel(final ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return this.levels.keySet();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public Services services() {
        return this.services;
    }

    public GameRules getGameRules() {
        return this.gameRules;
    }

    /** The world's own saved data, in {@code <world>/data}. */
    public DimensionDataStorage getDataStorage() {
        return this.dataStorage;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    /** Ticks run since the server started. */
    public int getTickCount() {
        return this.tickCount;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.serverThread;
    }

    /** Runs {@code task} on the server thread, between ticks. */
    @Override
    public void execute(final Runnable task) {
        // Always queues, even on the server thread, unlike the game, which runs a task at once
        // when called on its own thread.
        this.tasks.add(task);
    }

    /** Works out {@code work} on the server thread (at once when called there); the future holds its result. */
    public <T> CompletableFuture<T> submit(final Supplier<T> work) {
        return this.isSameThread() ? CompletableFuture.completedFuture(work.get()) : CompletableFuture.supplyAsync(work, this);
    }

    // ------------------------------------------------------------------ the launcher's plumbing

    /**
     * Plumbing: a player of this name joins, in the overworld at the spawn, as the world's
     * operator (the singleplayer host). Returns once Fabric's JOIN event has run.
     */
    public ServerPlayer addPlayer(final String name) {
        return onServerThread(() -> {
            final NameAndId id = this.services.nameToIdCache().get(name).orElseThrow();
            this.services.nameToIdCache().add(id);
            final ServerLevel level = overworld();
            final ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id.id(), id.name()));
            player.setPermissions(LevelBasedPermissionSet.OWNER);
            player.setPos(SPAWN);
            player.connection = new ServerGamePacketListenerImpl(player);
            this.playerList.add(player);
            level.addFreshEntity(player);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.getSender(player), this);
            return player;
        });
    }

    /** Plumbing: runs a line as {@code player} typed it in chat, on the server thread; returns once it ran. */
    public void runCommand(final ServerPlayer player, final String line) {
        onServerThread(() -> {
            final CommandSourceStack source = new CommandSourceStack(player.position(), new Vec2(player.getXRot(), player.getYRot()),
                    player.level(), player.permissions(), this, player);
            this.commands.performPrefixedCommand(source, line);
            return null;
        });
    }

    /** Plumbing: stops the server (saving its data) and waits until it has stopped. */
    public void stop() {
        this.running = false;
        // Wakes the server thread if it is waiting for the next tick.
        this.tasks.add(() -> { });
        try {
            this.serverThread.join();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One server tick: START_SERVER_TICK, then each level's tick (random block ticks, entities,
     * block entities), then END_SERVER_TICK.
     */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        this.tickCount++;
        for (final ServerLevel level : this.levels.values()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    // ------------------------------------------------------------------ the server thread

    private void run(final CompletableFuture<Void> started) {
        try {
            startUp();
        } catch (final Throwable e) {
            started.completeExceptionally(e);
            return;
        }
        started.complete(null);
        try {
            long nextTick = System.nanoTime();
            while (this.running) {
                tickServer();
                nextTick += TICK_NANOS;
                runTasksUntil(nextTick);
            }
        } catch (final Throwable e) {
            // As in the game, an exception in a tick ends the server; it still stops in order.
            LOGGER.error("Encountered an unexpected exception", e);
            this.running = false;
        } finally {
            shutDown();
        }
    }

    /** Makes the levels, registers the commands, then fires SERVER_STARTING and SERVER_STARTED. */
    private void startUp() {
        // A new seed on every start that is never saved, unlike the game, which keeps a world's
        // seed across starts.
        final long seed = new Random().nextLong();
        addLevel(Level.OVERWORLD, new DimensionType(-64, 384, true, 0.0F, DimensionType.Skybox.OVERWORLD,
                CardinalLighting.Type.DEFAULT), 63, seed);
        addLevel(Level.NETHER, new DimensionType(0, 256, false, 0.1F, DimensionType.Skybox.NONE,
                CardinalLighting.Type.NETHER), 32, seed);
        addLevel(Level.END, new DimensionType(0, 256, false, 0.0F, DimensionType.Skybox.END,
                CardinalLighting.Type.DEFAULT), 0, seed);
        this.commands = new Commands();
        CommandRegistrationCallback.EVENT.invoker().register(this.commands.getDispatcher(),
                CommandBuildContext.simple(registryAccess()), Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** A level whose own saved data lives in {@code <world>/dimensions/<namespace>/<path>/data}. */
    private void addLevel(final ResourceKey<Level> dimension, final DimensionType type, final int seaLevel, final long seed) {
        final Path data = this.worldDir.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                .resolve(dimension.identifier().getPath()).resolve("data");
        this.levels.put(dimension, new ServerLevel(this, dimension, type, new ChunkGenerator(seaLevel), seed, data));
    }

    /** Runs queued work until {@code deadline} (a {@link System#nanoTime} value) or until asked to stop. */
    private void runTasksUntil(final long deadline) throws InterruptedException {
        long left;
        while (this.running && (left = deadline - System.nanoTime()) > 0) {
            final Runnable task = this.tasks.poll(left, TimeUnit.NANOSECONDS);
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * As the game stops: SERVER_STOPPING, every player disconnects, the saved data is written,
     * then SERVER_STOPPED. Work still queued is dropped.
     */
    private void shutDown() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (final ServerPlayer player : List.copyOf(this.playerList.getPlayers())) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
            this.playerList.remove(player);
            player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        }
        for (final ServerLevel level : this.levels.values()) {
            level.getDataStorage().save();
        }
        this.dataStorage.save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        final Collection<Runnable> dropped = new ArrayList<>();
        this.tasks.drainTo(dropped);
        dropped.forEach(task -> {
            if (task instanceof final FutureTask<?> future) {
                future.cancel(false);
            }
        });
    }

    /** Runs {@code work} on the server thread and waits for its result; fails if the server has stopped. */
    private <T> T onServerThread(final Supplier<T> work) {
        if (!this.running) {
            throw new IllegalStateException("The server has stopped");
        }
        final FutureTask<T> task = new FutureTask<>(work::get);
        execute(task);
        try {
            while (true) {
                try {
                    return task.get(1, TimeUnit.SECONDS);
                } catch (final TimeoutException e) {
                    // Still waiting; give up only if the server thread is gone.
                    if (!this.serverThread.isAlive()) {
                        throw new IllegalStateException("The server has stopped");
                    }
                }
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (final CancellationException | ExecutionException e) {
            throw new IllegalStateException("The server could not run that", e);
        }
    }
}
