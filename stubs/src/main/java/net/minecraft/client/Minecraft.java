// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members the mod uses, plus the client's start and tick loop.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The game's client. It holds state and draws nothing: the window is a size, screens lay out and
 * take input, renderers accept what they are given. Once in a world it ticks 20 times a second on
 * its own thread ("Render thread"), where payload receivers, screens and block entity client
 * tickers run; other threads hand it work through {@link #execute}.
 */
public class Minecraft implements Executor {

    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;
    /** The window's size in pixels, and the GUI scale, the game's defaults. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int GUI_SCALE = 2;

    private static volatile @Nullable Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    /** The open screen, or null while playing; {@link #setScreen} changes it. */
    public @Nullable Screen screen;
    /** What the crosshair points at. */
    public @Nullable HitResult hitResult;
    public @Nullable Entity crosshairPickEntity;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final TextInputManager textInputManager = new TextInputManager();
    private final Window window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile @Nullable ClientPacketListener connection;
    private @Nullable MinecraftServer singleplayerServer;
    private volatile @Nullable Thread renderThread;
    private volatile boolean running;

    private Minecraft(final Path gameDir) {
        this.gameDirectory = gameDir.toFile();
        this.options = new Options();
        this.gui = new Gui(this);
        this.window = new Window(WIDTH, HEIGHT, GUI_SCALE);
        this.gameRenderer = new GameRenderer(new Camera(), new RenderTarget("Main", WIDTH, HEIGHT, true));
    }

    /** The client, or null when the game runs without one. */
    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Plumbing for the launcher: makes the client, then runs every mod's {@code client}
     * entrypoint. From now on payloads and menus the server sends come to this client.
     */
    public static Minecraft start(final Path gameDir) {
        final Minecraft minecraft = new Minecraft(gameDir);
        instance = minecraft;
        // What the server sends reaches this client when it is for the player the client plays.
        ServerPlayNetworking.clientDelivery = (player, payload) -> minecraft.execute(() -> {
            final ClientPacketListener connection = minecraft.connection;
            if (connection != null && connection.serverPlayer() == player) {
                ClientPlayNetworking.handle(minecraft, payload);
            }
        });
        ServerPlayer.clientMenus = (player, menu, title) -> {
            final ClientPacketListener connection = minecraft.connection;
            if (connection != null && connection.serverPlayer() == player) {
                connection.menuOpened(menu, title);
            }
        };
        for (final ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        return minecraft;
    }

    /**
     * Plumbing for the launcher: the client joins the world of {@code server} as {@code player}
     * (its level and its player are made from the server's), Fabric's JOIN event fires, and the
     * client starts ticking.
     */
    public void joinWorld(final MinecraftServer server, final ServerPlayer player) {
        this.singleplayerServer = server;
        final ClientPacketListener listener = new ClientPacketListener(this, server, player);
        this.connection = listener;
        ServerLevel.clientBlocks = listener::blockChanged;
        listener.join();
        this.gameMode = new MultiPlayerGameMode(this, listener);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, ClientPlayNetworking::send, this);
        this.running = true;
        final Thread thread = new Thread(this::run, "Render thread");
        this.renderThread = thread;
        thread.start();
    }

    /**
     * Plumbing for the launcher: the client leaves the world. The work handed to it so far is
     * done, Fabric's DISCONNECT event fires, and the tick loop ends; returns once it has.
     */
    public void leaveWorld() {
        final Thread thread = this.renderThread;
        if (thread == null) {
            return;
        }
        this.running = false;
        LockSupport.unpark(thread);
        try {
            thread.join();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        long nextTick = System.nanoTime();
        while (this.running) {
            this.tick();
            nextTick += TICK_NANOS;
            long wait;
            while (this.running && (wait = nextTick - System.nanoTime()) > 0) {
                LockSupport.parkNanos(wait);
            }
        }
        this.runTasks();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.connection, this);
        ServerLevel.clientBlocks = null;
        this.setScreen(null);
        this.soundManager.stopAll();
        this.connection = null;
        this.gameMode = null;
        this.player = null;
        this.level = null;
    }

    /**
     * One client tick: the work handed over, the player's state from the server, the open screen,
     * the level (entities, then block entity client tickers), then the sounds.
     */
    public void tick() {
        this.runTasks();
        if (this.connection != null) {
            this.connection.tick();
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        if (this.level != null) {
            this.level.tick();
        }
        // The game places the camera before each frame; the stand-in draws none, so it does so each tick.
        if (this.level != null && this.player != null) {
            // The aspect comes from the fixed default window here; the game uses the window's
            // current size, which the player may change.
            this.gameRenderer.mainCamera().setup(this.level, this.player, (float) WIDTH / HEIGHT, 1.0F);
            this.pick(1.0F);
        }
        this.soundManager.tick();
    }

    /** Works out what the crosshair points at: the block the player looks at within reach (entities are not picked). */
    public void pick(final float partialTicks) {
        if (this.player == null || this.level == null) {
            return;
        }
        final Vec3 eye = this.player.getEyePosition(partialTicks);
        final Vec3 reach = eye.add(this.player.getViewVector(partialTicks).scale(this.player.blockInteractionRange()));
        this.hitResult = this.level.clip(new ClipContext(eye, reach, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this.player));
        this.crosshairPickEntity = null;
    }

    private void runTasks() {
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
    }

    /** Runs {@code task} on the client thread: at once when called there, else at the next tick. */
    @Override
    public void execute(final Runnable task) {
        if (Thread.currentThread() == this.renderThread) {
            task.run();
        } else {
            this.tasks.add(task);
        }
    }

    /** Runs {@code task} at the next tick, even when called on the client thread. */
    public void schedule(final Runnable task) {
        this.tasks.add(task);
    }

    /** Ends the client's tick loop, as quitting the game does. */
    public void stop() {
        this.running = false;
    }

    // ---------------------------------------------------------------------------------------
    // Screens

    /**
     * Opens {@code screen} (or closes the open one when null): the old screen is told it is
     * removed, the new one is laid out at the window's scaled size, and its title is printed as
     * {@code [screen] title}.
     */
    public void setScreen(final @Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // Null always just closes the screen here; the game opens the title screen instead when
        // there is no world, or the death screen when the player is dead.
        this.screen = screen;
        if (screen != null) {
            screen.init(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
            System.out.println("[screen] " + screen.getTitle().getString());
        }
    }

    /** Writes a line into chat that only this client sees: printed as {@code [chat] text}. */
    public void showDebugChat(final Component message) {
        System.out.println("[chat] " + message.getString());
    }

    /** The stand-in's world never pauses: its server ticks on whatever screen is open. */
    public boolean isPaused() {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Parts of the client

    public @Nullable ClientPacketListener getConnection() {
        return this.connection;
    }

    /** The server of the singleplayer world the client plays in. */
    public @Nullable MinecraftServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    /** What the camera follows: the client's own player. */
    public @Nullable Entity getCameraEntity() {
        // This is always the player here; in the game, spectating another entity moves the camera
        // to that entity.
        return this.player;
    }

    /** How far the game is between two ticks; see {@link DeltaTracker#ONE}. */
    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    public Window getWindow() {
        return this.window;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public AtlasManager getAtlasManager() {
        return this.atlasManager;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return this.blockEntityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public TextInputManager textInputManager() {
        return this.textInputManager;
    }
}
