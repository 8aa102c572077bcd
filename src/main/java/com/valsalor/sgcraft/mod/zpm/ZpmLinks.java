/*
 * Keeps two kinds of state. The first is an in-memory map of linking sessions keyed by player
 * UUID, each holding a device position and an absolute expiry tick. The second is a saved map from
 * device position to gate position. sneakUse opens, cancels or unlinks a session. complete ends it
 * on the next gate use and calls link, which writes the saved map. gateOf and devicesOf read that
 * map, and each device has at most one gate while a gate may have many devices.
 */
package com.valsalor.sgcraft.mod.zpm;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Links from ZPM devices to Stargates in the same world, so a gate can draw on a device outside its search range.
 *
 * <p>Sneak-using a device starts a linking session; the next gate block the player uses then links that gate to it.
 * Links are saved with the server's data.
 */
public final class ZpmLinks {

    /**
     * Sessions last 1200 server ticks, which is one minute at 20 ticks a second.
     */
    private static final int PENDING_TICKS = 1200;

    /**
     * Concurrent map, not saved, so every session is lost when the server stops; forget and clear
     * empty it on demand.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private ZpmLinks() {
    }

    /** Drops one player's linking session. */
    public static void forget(final UUID player) {
        ZpmLinks.PENDING.remove(player);
    }

    /** Drops every linking session. */
    public static void clear() {
        ZpmLinks.PENDING.clear();
    }

    /**
     * until is an absolute server tick count, compared against getTickCount().
     */
    private record Pending(GlobalPos device, int until) {}

    /**
     * Handles a sneak-use on a device: toggles this player's linking session, announced over the action bar. On a
     * device already linked, a second sneak-use within the session unlinks it.
     */
    public static void sneakUse(final ServerPlayer player, final BlockPos pos) {
        final MinecraftServer server = player.level().getServer();
        final GlobalPos device = GlobalPos.of(player.level().dimension(), pos);
        // When no device block entity is at pos, the pattern fails and the negation lets the
        // session proceed; the ownership check runs only when a device is found.
        if( !(player.level().getBlockEntity(pos) instanceof ZpmDeviceBlockEntity found) || found.mayLink(player) ) {
            // Removed up front, so each path ends any earlier session and only the restart branch
            // puts a new one.
            final Pending pending = ZpmLinks.PENDING.remove(player.getUUID());
            // A second sneak-use on the same device before expiry unlinks it, or cancels if it had
            // no link. A session on another device, or an expired one, is replaced instead.
            if (pending != null && pending.device().equals(device) && pending.until() >= server.getTickCount()) {
                if (ZpmLinks.unlink(server, device))
                    ZpmLinks.tell(player, "message.sgcraft.zpm_link.unlinked", "This ZPM device is no longer linked to a gate", false);
                else
                    ZpmLinks.tell(player, "message.sgcraft.zpm_link.canceled", "Linking canceled", false);
            } else {
                ZpmLinks.PENDING.put(player.getUUID(), new Pending(device, server.getTickCount() + PENDING_TICKS));
                // The notice names the gate this device is already linked to, since finishing the
                // session would move the link.
                final Optional<GlobalPos> linked = ZpmLinks.gateOf(server, device);
                if (linked.isPresent())
                    ZpmLinks.tell(player, "message.sgcraft.zpm_link.start_linked", "Linked to the gate at %s. Use a block of another gate to link it there, or sneak-use this device again to unlink it", false, linked.get().pos().toShortString());
                else
                    ZpmLinks.tell(player, "message.sgcraft.zpm_link.start", "Now use any block of a gate to link this ZPM device to it, or sneak-use this device again to cancel", false);
            }
        } else
            ZpmLinks.tell(player, "message.sgcraft.zpm_link.not_yours", "This ZPM device isn't yours", true);
    }

    /**
     * Completes a linking session on the use of any part of a gate. Handles only the player's own session; otherwise
     * the use passes through to the gate.
     *
     * @return Whether the use was consumed by this session
     */
    public static boolean complete(final ServerPlayer player, final BlockPos pos) {
        final MinecraftServer server = player.level().getServer();
        // Read without removing, so using a non-gate block leaves the session open.
        final Pending pending = ZpmLinks.PENDING.get(player.getUUID());
        if (pending == null) return false;
        // Expired sessions are dropped only when next touched here or by sneakUse.
        if (pending.until() < server.getTickCount()) {
            ZpmLinks.PENDING.remove(player.getUUID());
            return false;
        }

        // With no running SGServer, gate is empty and the use falls through to normal handling.
        final Optional<Stargate> gate = SGServer.current().flatMap(sg -> sg.stargates().at(GlobalPos.of(player.level().dimension(), pos)));
        if (gate.isEmpty()) return false;
        // The session ends before the checks below, so a refused link still needs a new sneak-use
        // to retry.
        ZpmLinks.PENDING.remove(player.getUUID());

        if (!pending.device().dimension().equals(gate.get().position().dimension()))
            ZpmLinks.tell(player, "message.sgcraft.zpm_link.other_world", "A ZPM device links only to a gate in its own world", true);
        else if (!gate.get().access().allows(Cause.of(player), GateRight.CONFIGURE))
            ZpmLinks.tell(player, "message.sgcraft.zpm_link.denied", "You aren't allowed to configure this gate", true);
        else if (!(player.level().getBlockEntity(pending.device().pos()) instanceof ZpmDeviceBlockEntity))
            ZpmLinks.tell(player, "message.sgcraft.zpm_link.device_gone", "The ZPM device is no longer there", true);
        else {
            // Overwrites any earlier gate for this device.
            ZpmLinks.link(server, pending.device(), gate.get().position());
            ZpmLinks.tell(player, "message.sgcraft.zpm_link.linked", "Linked. The gate draws on this ZPM device from anywhere in this world while it's loaded", false);
        }
        // Returns true even when a check refused the link, so the gate does not also react to this
        // use.
        return true;
    }

    /** Sends a linking notice over the action bar, in red when the link could not be made. */
    private static void tell(final ServerPlayer player, final String key, final String fallback, final boolean bad, final Object... args) {
        final Component text = Component.translatableWithFallback(key, fallback, args);
        // Red is applied to a copy, leaving the translatable component untouched.
        player.sendOverlayMessage(bad ? text.copy().withStyle(ChatFormatting.RED) : text);
    }

    public static Optional<GlobalPos> gateOf(final MinecraftServer server, final GlobalPos device) {
        return Optional.ofNullable(ZpmLinks.store(server).links.get(device));
    }

    /**
     * Scans every saved link, so the cost grows with the total number of links on the server.
     */
    public static List<GlobalPos> devicesOf(final MinecraftServer server, final GlobalPos gate) {
        final List<GlobalPos> devices = new ArrayList<>();
        ZpmLinks.store(server).links.forEach((device, linked) -> {
            if (linked.equals(gate)) devices.add(device);
        });
        return devices;
    }

    public static void link(final MinecraftServer server, final GlobalPos device, final GlobalPos gate) {
        final Store store = ZpmLinks.store(server);
        // put returns the previous gate, which is null for a new device. The data is marked dirty
        // only when the target actually changed, so relinking to the same gate does not force a
        // save.
        if (!gate.equals(store.links.put(device, gate))) store.setDirty();
    }

    public static boolean unlink(final MinecraftServer server, final GlobalPos device) {
        final Store store = ZpmLinks.store(server);
        // Returns false, without marking dirty, when the device had no link.
        if (store.links.remove(device) == null) return false;
        store.setDirty();
        return true;
    }

    private static Store store(final MinecraftServer server) {
        // Loads the saved links on first use, or creates an empty store through Store's
        // no-argument constructor.
        return server.getDataStorage().computeIfAbsent(Store.TYPE);
    }

    static final class Store extends SavedData {

        /**
         * Each link is saved as a record with "device" and "gate" fields.
         */
        private static final Codec<Map.Entry<GlobalPos, GlobalPos>> LINK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                GlobalPos.CODEC.fieldOf("device").forGetter(Map.Entry::getKey),
                GlobalPos.CODEC.fieldOf("gate").forGetter(Map.Entry::getValue)
        ).apply(instance, Map::entry));

        /**
         * Saved as a list of link records. Decoding fills a new store, and encoding copies the
         * entries into a list.
         */
        private static final Codec<Store> CODEC = Store.LINK_CODEC.listOf().xmap(Store::new, store -> new ArrayList<>(store.links.entrySet()));

        static final SavedDataType<Store> TYPE = new SavedDataType<>(SGCraft.id("zpm_links"), Store::new, Store.CODEC, null);

        /**
         * Keyed by device, so one device maps to one gate.
         */
        private final Map<GlobalPos, GlobalPos> links = new HashMap<>();

        private Store() {
        }

        private Store(final List<Map.Entry<GlobalPos, GlobalPos>> links) {
            // If a list repeats a device, the later entry wins.
            links.forEach(entry -> this.links.put(entry.getKey(), entry.getValue()));
        }
    }
}
