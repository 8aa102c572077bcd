package com.valsalor.sgcraft.mod.tool;

import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-player EDD data: the gates each player has visited and their nicknames,
 * persisted in one world-level store. A visit records a generated gate the player
 * saw; a nickname is that player's own for a gate.
 *
 * <p>An empty nickname is never stored — renaming to blank removes the nickname.
 */
public final class ExplorerData {

    /** The longest stored nickname, in characters. */
    public static final int MAX_NAME_LENGTH = 40;

    private ExplorerData() {
    }

    /**
     * Record that {@code player} sees the generated gate at {@code gate}. The check
     * goes through {@link GateProperties#GENERATED}; without the stargate service
     * nothing is recorded.
     */
    public static void visit(ServerPlayer player, GlobalPos gate) {
        // A visit to a gate that is not generated, or that the stargate service cannot find, is
        // silently dropped.
        if (!generated(gate)) return;
        var store = store(player.level().getServer());
        // The store is only marked dirty when the set actually gained the gate, so repeat visits
        // cause no save.
        if (store.of(player.getUUID()).visited.add(gate)) store.setDirty();
    }

    /** The gates {@code player} has visited. */
    public static Set<GlobalPos> visited(MinecraftServer server, UUID player) {
        // A copy is returned, so callers cannot change the stored set.
        return Set.copyOf(store(server).of(player).visited);
    }

    /** {@code player}'s nickname for the gate at {@code gate}, if any. */
    public static Optional<String> name(MinecraftServer server, UUID player, GlobalPos gate) {
        return Optional.ofNullable(store(server).of(player).names.get(gate));
    }

    public static void rename(MinecraftServer server, UUID player, GlobalPos gate, String name) {
        var store = store(server);
        var kept = name.strip();
        // A non-empty name is only accepted for a generated gate, while clearing is always
        // allowed. This lets a player drop a nickname even after the gate stops qualifying.
        if (!kept.isEmpty() && !generated(gate)) return;
        if (kept.isEmpty()) {
            store.of(player).names.remove(gate);
        } else {
            // The stripped name is cut to MAX_NAME_LENGTH characters, so a 50-character name keeps
            // its first 40.
            store.of(player).names.put(gate, kept.substring(0, Math.min(kept.length(), MAX_NAME_LENGTH)));
        }
        // The store is marked dirty even when a removal found nothing to remove.
        store.setDirty();
    }

    /** Drop a player's whole EDD data. */
    public static void forget(MinecraftServer server, UUID player) {
        var store = store(server);
        // Only an actual removal marks the store dirty.
        if (store.players.remove(player) != null) store.setDirty();
    }

    /**
     * This is false whenever there is no current server, the gate is unknown, or the property is
     * unset.
     */
    private static boolean generated(GlobalPos gate) {
        return SGServer.current()
                .flatMap(server -> server.stargates().gate(gate))
                .flatMap(found -> found.get(GateProperties.GENERATED))
                .orElse(false);
    }

    private static Store store(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(Store.TYPE);
    }

    /** One player's finds: visited gates, and nicknames as a keyed, codec-friendly list. */
    private static final class Finds {

        private static final Codec<Map.Entry<GlobalPos, String>> NAME_CODEC = RecordCodecBuilder.create(inst -> inst.group(
                GlobalPos.CODEC.fieldOf("gate").forGetter(Map.Entry::getKey),
                Codec.STRING.fieldOf("name").forGetter(Map.Entry::getValue)
        ).apply(inst, Map::entry));

        /**
         * Both fields are optional and default to empty lists, so a player entry with only visits
         * or only names still decodes. Sets and maps are written out as lists.
         */
        static final Codec<Finds> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                GlobalPos.CODEC.listOf().optionalFieldOf("visited", List.of())
                        .forGetter(finds -> new ArrayList<>(finds.visited)),
                NAME_CODEC.listOf().optionalFieldOf("names", List.of())
                        .forGetter(finds -> new ArrayList<>(finds.names.entrySet()))
        ).apply(inst, Finds::new));

        private final Set<GlobalPos> visited = new HashSet<>();
        private final Map<GlobalPos, String> names = new HashMap<>();

        Finds() {
        }

        /**
         * Duplicate gates in the decoded lists collapse: the set drops repeat visits, and a later
         * name entry overwrites an earlier one for the same gate.
         */
        Finds(List<GlobalPos> visited, List<Map.Entry<GlobalPos, String>> names) {
            this.visited.addAll(visited);
            names.forEach(entry -> this.names.put(entry.getKey(), entry.getValue()));
        }
    }

    /** The world store: every known player's finds, by UUID. */
    static final class Store extends SavedData {

        private static final Codec<Store> CODEC = Codec
                .unboundedMap(UUIDUtil.STRING_CODEC, Finds.CODEC)
                .xmap(Store::new, store -> store.players);

        static final SavedDataType<Store> TYPE = new SavedDataType<>(
                SGCraft.id("explorer"), Store::new, CODEC, null
        );

        private final Map<UUID, Finds> players = new HashMap<>();

        private Store() {
        }

        private Store(Map<UUID, Finds> players) {
            this.players.putAll(players);
        }

        /**
         * Even a read creates an empty Finds for an unknown player. That entry is only saved if
         * something else marks the store dirty.
         */
        Finds of(UUID player) {
            return players.computeIfAbsent(player, id -> new Finds());
        }
    }
}
