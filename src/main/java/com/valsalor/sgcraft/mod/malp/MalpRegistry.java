/*
 * Keeps a persistent record of every MALP in the server's saved data, keyed by entity UUID and
 * stored as a list of Entry values through a Mojang codec. update copies a live entity's position,
 * name, energy, pairing, owner and options into an entry, and marks the data dirty only when the
 * record actually changed. Lookups return the records sorted by name, filter them by paired
 * console, resolve a name or UUID prefix, or map a record back to its loaded entity.
 */
package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Saved record of every MALP, keyed by entity UUID.
 */
public final class MalpRegistry extends SavedData {

    public record Entry(
        UUID id,
        GlobalPos position,
        String name,
        double energy,
        Optional<GlobalPos> console,
        Optional<UUID> owner,
        MalpOptions options
    ) {
        /**
         * Missing energy decodes as 0, missing options as MalpOptions.DEFAULTS, and a missing
         * console or owner as an empty optional. A minimal saved entry therefore needs only id,
         * position and name.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i ->
            i
                .group(
                    UUIDUtil.CODEC.fieldOf("id").forGetter(Entry::id),
                    GlobalPos.CODEC.fieldOf("position").forGetter(Entry::position),
                    Codec.STRING.fieldOf("name").forGetter(Entry::name),
                    Codec.DOUBLE.optionalFieldOf("energy", 0D).forGetter(Entry::energy),
                    GlobalPos.CODEC.optionalFieldOf("console").forGetter(Entry::console),
                    UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(Entry::owner),
                    MalpOptions.CODEC.optionalFieldOf("options", MalpOptions.DEFAULTS).forGetter(Entry::options)
                )
                .apply(i, Entry::new)
        );
    }

    /**
     * The saved form is a plain list. Loading rebuilds the map through the list constructor, and
     * saving copies the map's values in insertion order.
     */
    private static final Codec<MalpRegistry> CODEC = Entry.CODEC.listOf().xmap(
        MalpRegistry::new,
        registry -> List.copyOf(registry.entries.values())
    );

    /**
     * The fourth argument, the data-fix type, is null, so no data fixing is applied on load. The
     * annotation silences the nullness warning this raises.
     */
    @SuppressWarnings("DataFlowIssue")
    public static final SavedDataType<MalpRegistry> TYPE = new SavedDataType<>(
        SGCraft.id("malps"),
        MalpRegistry::new,
        CODEC,
        null
    );

    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    private MalpRegistry() {}

    private MalpRegistry(List<Entry> entries) {
        // If the loaded list holds an id twice, the later entry's value replaces the earlier one
        // but keeps the earlier position in the order.
        entries.forEach(entry -> this.entries.put(entry.id, entry));
    }

    public static MalpRegistry get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Refresh an entry from its live entity; only a changed record marks the data dirty. */
    public void update(MalpEntity malp) {
        final var entry = new Entry(
            malp.getUUID(),
            GlobalPos.of(malp.level().dimension(), malp.blockPosition()),
            malp.displayName(),
            malp.energy(),
            Optional.ofNullable(malp.console()),
            Optional.ofNullable(malp.owner()),
            malp.options()
        );
        // put returns the previous entry or null. A first insert compares against null and so
        // always marks the data dirty, while a record equal in every component leaves it clean.
        if (!entry.equals(this.entries.put(entry.id, entry))) this.setDirty();
    }

    public void remove(UUID id) {
        if (this.entries.remove(id) != null) this.setDirty();
    }

    public Optional<Entry> get(UUID id) {
        return Optional.ofNullable(this.entries.get(id));
    }

    /** All records, sorted by name. */
    public List<Entry> all() {
        // String natural order is case-sensitive, so "Zeta" sorts before "alpha".
        return this.entries.values().stream().sorted(Comparator.comparing(Entry::name)).toList();
    }

    public List<Entry> pairedWith(GlobalPos console) {
        // Uses all(), so paired entries come back sorted by name. Entries with no console never
        // match.
        return this.all().stream().filter(entry -> entry.console().filter(console::equals).isPresent()).toList();
    }

    /** Resolve a record to its live entity; null when it isn't loaded in any level. */
    public static @Nullable MalpEntity find(MinecraftServer server, UUID id) {
        final Optional<Entry> entry = get(server).get(id);
        if (entry.isPresent()) {
            final ServerLevel level = server.getLevel(entry.get().position().dimension());
            if (level != null && level.getEntity(id) instanceof MalpEntity malp) {
                return malp;
            }
        }

        // not where the record says — fall back to scanning every level
        for (final ServerLevel level : server.getAllLevels()) {
            // This fallback also revisits the recorded level. A MALP that is not loaded anywhere
            // therefore costs one getEntity call per level before null is returned.
            if (level.getEntity(id) instanceof MalpEntity malp) return malp;
        }
        return null;
    }

    public Optional<Entry> byName(String name) {
        return this.all()
            .stream()
            .filter(entry -> entry.name().equalsIgnoreCase(name) || entry.id().toString().startsWith(name.toLowerCase(Locale.ROOT)))
            .findFirst();
    }
}
