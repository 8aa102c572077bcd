package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.address.SGAddressing;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;
import com.valsalor.sgcraft.mod.addressbook.SGAddressBooks;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.gate.LockDials;
import com.valsalor.sgcraft.mod.gate.SGStargates;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.obelisk.Obelisks;
import com.valsalor.sgcraft.mod.rings.RingHolds;
import com.valsalor.sgcraft.mod.rings.Rings;
import com.valsalor.sgcraft.mod.settings.SettingsActions;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.valsalor.sgcraft.mod.tool.ActionThrottle;
import com.valsalor.sgcraft.mod.tool.ToolActions;
import com.valsalor.sgcraft.mod.view.RemoteViews;
import com.valsalor.sgcraft.mod.zat.Zat;
import com.valsalor.sgcraft.mod.zpm.ZpmLinks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The running integrated/dedicated server. One exists per {@link MinecraftServer}; it owns the
 * server-lifetime subsystems and per-player ephemeral state such as tablet selections. Reached from
 * common code via {@link #current()} and from the loader lifecycle events via
 * {@link #starting(MinecraftServer)} / {@link #stopped}.
 */
public final class SGServer {

    /**
     * Period of the dialling-computer sweep: it runs when the server tick count is a multiple of
     * 20.
     */
    private static final int SWEEP_TICKS = 20;

    /** The nil UUID, standing in for the console. */
    public static final UUID CONSOLE = new UUID(0L, 0L);

    /**
     * Set by starting and cleared by stopped; tick and stopped do nothing for any other
     * MinecraftServer than the one it was built for.
     */
    private static @Nullable SGServer current;

    private final MinecraftServer server;
    private final SGAddressing addressing;
    private final SGStargates stargates;
    private final SGConfig config;
    private final SGAddressBooks addressBooks;
    private List<DefaultAddresses.Entry> defaultAddresses;

    /** The gate each player has selected with the dialling tablet. */
    private final Map<UUID, GlobalPos> selections = new HashMap<>();

    /**
     * Touched only from the server thread; ArrayDeque is not thread-safe.
     */
    private final Queue<Runnable> nextTick = new ArrayDeque<>();

    private SGServer(final MinecraftServer server) {
        this.server = server;
        // Config loads first because addressing and the stargates are both built from it.
        this.config = SGConfig.load();
        this.addressing = new SGAddressing(server, this.config);
        this.stargates = new SGStargates(server, this.addressing, this.config);
        this.addressBooks = new SGAddressBooks(server);
        this.defaultAddresses = DefaultAddresses.load();
    }

    /** The running server, or empty when none is running. */
    public static Optional<SGServer> current() {
        return Optional.ofNullable(current);
    }

    /**
     * The running server.
     *
     * @throws IllegalStateException if none is running
     */
    public static SGServer require() {
        if (current == null) {
            throw new IllegalStateException("No server is running");
        }
        return current;
    }

    /** Queues {@code task} to run at the start of the next server tick, on the server thread. */
    public void nextTick(final Runnable task) {
        this.nextTick.add(task);
    }

    /** Started a server: builds the subsystems and restores every stored gate. */
    public static void starting(final MinecraftServer server) {
        // Published before restore runs, so code reached from restoring can already see current.
        current = new SGServer(server);
        current.stargates.restore();
        SGCraft.LOG.info("{} knows of {} gates", SGCraft.MOD_NAME, current.stargates.store().gates().size());
    }

    /** A server tick: runs queued work, then the effects, then the 20-tick dialling-computer sweep. */
    public static void tick(final MinecraftServer server) {
        final SGServer serverInstance = current;
        if (serverInstance == null || serverInstance.server != server) {
            return;
        }
        // Only tasks queued before this tick run now; tasks they queue wait for the next tick.
        for (int pending = serverInstance.nextTick.size(); pending > 0; pending--) {
            serverInstance.nextTick.remove().run();
        }
        serverInstance.stargates.tick();
        SharedSettings.tick(serverInstance);
        RemoteViews.tick(server);
        MalpLinks.tick(server);
        Zat.tick(server);
        RingHolds.tick(server);
        ToolActions.tickGdo(server);
        LockDials.tick();

        // With a tick count of 40 the sweep runs; at 41 it does not.
        if (server.getTickCount() % SWEEP_TICKS == 0) {
            DialingComputers.sweep(server);
        }
    }

    /**
     * A player joined. Shares the settings with them, then shows the addressing notices, but only to
     * admins (see {@link SGPermissions#isAdmin}).
     */
    public static void joined(final ServerPlayer player) {
        final SGServer serverInstance = current;
        if (serverInstance == null) {
            return;
        }
        SharedSettings.joined(serverInstance, player);
        if (!SGPermissions.isAdmin(player)) {
            return;
        }
        for (final Component notice : serverInstance.addressing.notices()) {
            player.sendSystemMessage(Component.literal("[SGCraft] ").append(notice).withStyle(ChatFormatting.RED));
        }
    }

    /** A player logged out: drops their per-player state. */
    public static void left(final ServerPlayer player) {
        // Unlike the other hooks this does not check which server is current; it only needs one to
        // be running.
        if (current == null) {
            return;
        }
        DialingComputers.left(player);
        ActionThrottle.forget(player.getUUID());
        Obelisks.forget(player.getUUID());
        ZpmLinks.forget(player.getUUID());
        Rings.forget(player.getUUID());
        RingHolds.forget(player.getUUID());
        SettingsActions.forget(player.getUUID());
        ToolActions.forget(player.getUUID());
    }

    /** The server is stopping: tears the subsystems down and clears every per-server map. */
    public static void stopped(final MinecraftServer server) {
        final SGServer serverInstance = current;
        if (serverInstance == null || serverInstance.server != server) {
            return;
        }
        // The gates stop before the maps clear, and current is nulled last, so stopping still sees
        // a live instance.
        serverInstance.stargates.stop();
        RemoteViews.clear();
        LockDials.clear();
        MalpLinks.clear();
        SharedSettings.stopped();
        DialingComputers.clear();
        ActionThrottle.clear();
        Obelisks.clear();
        ZpmLinks.clear();
        Rings.clear();
        RingHolds.clear();
        SettingsActions.clear();
        ToolActions.clear();
        Zat.clear();
        current = null;
    }

    public MinecraftServer server() {
        return this.server;
    }

    public SGAddressing addressing() {
        return this.addressing;
    }

    public SGStargates stargates() {
        return this.stargates;
    }

    public SGAddressBooks addressBooks() {
        return this.addressBooks;
    }

    public SGConfig config() {
        // Reads the config through the stargates, which hold the same instance built in the
        // constructor.
        return this.stargates.config();
    }

    /** The server's default addresses. */
    public List<DefaultAddresses.Entry> defaultAddresses() {
        return this.defaultAddresses;
    }

    /** Replaces the default addresses and persists them; returns whether they were saved. */
    public boolean setDefaultAddresses(final List<DefaultAddresses.Entry> addresses) {
        // The in-memory list is replaced even when saving fails; the return value reports only the
        // save.
        this.defaultAddresses = List.copyOf(addresses);
        return DefaultAddresses.save(this.defaultAddresses);
    }

    /** The gate {@code player} has selected with the dialling tablet, if any. */
    public Optional<GlobalPos> selection(final UUID player) {
        return Optional.ofNullable(this.selections.get(player));
    }

    public void select(final UUID player, final GlobalPos gate) {
        this.selections.put(player, gate);
    }

    /** Clears a selection, returning the gate it pointed at. */
    public Optional<GlobalPos> deselect(final UUID player) {
        return Optional.ofNullable(this.selections.remove(player));
    }
}
