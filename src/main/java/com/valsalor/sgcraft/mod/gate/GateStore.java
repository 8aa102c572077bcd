/*
 * Keeps the world's persistent gate data: gate records keyed by position, per-dimension symbols,
 * groups and address layouts, group symbols, raw connection tags, and one Base64 address key.
 * CODEC writes all of it and, through the private loading constructor, rebuilds the maps from
 * their saved lists by keying each gate by its position and each connection tag by its "dialer"
 * entry. Mutators other than putConnection mark the data dirty only when a stored value really
 * changes, so repeated identical writes do not force a save. GateRecord is an immutable value
 * whose tag components are copied on the way in and on the way out.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.address.AddressLayout;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class GateStore extends SavedData {

    /**
     * Accepts only one-character strings that Symbol.of turns into a symbol, so "", "AB" or an
     * unknown character fail decoding with "Not a symbol". Encoding writes the symbol's character
     * back as a one-character string.
     */
    private static final Codec<Symbol> SYMBOL_CODEC = Codec.STRING.comapFlatMap(
            text -> text.length() == 1
                    ? Symbol.of(text.charAt(0)).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a symbol: " + text))
                    : DataResult.error(() -> "Not a symbol: " + text),
            symbol -> String.valueOf(symbol.character()));

    /**
     * Gates and connections are saved as lists of map values in insertion order. Every field is
     * optional on load, so a missing key yields an empty list, an empty map or an empty Optional.
     * point_of_origin is read and written unchanged, so old data keeps its legacy origin until
     * dropLegacyOrigin clears it.
     */
    private static final Codec<GateStore> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    GateRecord.CODEC.listOf().optionalFieldOf("gates", List.of()).forGetter(store -> List.copyOf(store.gates.values())),
                    Codec.unboundedMap(ResourceKey.codec(Registries.DIMENSION), SYMBOL_CODEC).optionalFieldOf("world_symbols", Map.of()).forGetter(
                            store -> store.worldSymbols),
                    CompoundTag.CODEC.listOf().optionalFieldOf("connections", List.of()).forGetter(store -> List.copyOf(store.connections
                            .values())),
                    Codec.STRING.optionalFieldOf("point_of_origin").forGetter(store -> store.legacyOrigin),
                    Codec.unboundedMap(ResourceKey.codec(Registries.DIMENSION), AddressLayout.CODEC).optionalFieldOf("address_layouts", Map.of())
                            .forGetter(store -> store.layouts),
                    Codec.unboundedMap(ResourceKey.codec(Registries.DIMENSION), Codec.STRING).optionalFieldOf("world_groups", Map.of())
                            .forGetter(store -> store.worldGroups),
                    Codec.unboundedMap(Codec.STRING, SYMBOL_CODEC).optionalFieldOf("group_symbols", Map.of()).forGetter(store -> store.groupSymbols),
                    Codec.STRING.optionalFieldOf("address_key").forGetter(store -> store.addressKey))
            .apply(instance, (gates, worldSymbols, connections, legacyOrigin, layouts, worldGroups, groupSymbols, addressKey) ->
                    new GateStore(gates, worldSymbols, connections, legacyOrigin, layouts, worldGroups, groupSymbols, addressKey)));

    /**
     * Fresh data comes from the private no-arg constructor, and saved data is read and written
     * through CODEC under the id built from "gates".
     */
    public static final SavedDataType<GateStore> TYPE = new SavedDataType<>(SGCraft.id("gates"), GateStore::new, CODEC, null);

    /**
     * The map keeps insertion order, so the saved gate list and gates() follow the order in which
     * gates were first put. Replacing a gate keeps its place in that order.
     */
    private final Map<GlobalPos, GateRecord> gates = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, Symbol> worldSymbols = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, String> worldGroups = new LinkedHashMap<>();
    private final Map<String, Symbol> groupSymbols = new LinkedHashMap<>();
    /**
     * Raw connection tags, keyed by the "dialer" position read from each tag on load, or by the
     * key passed to putConnection.
     */
    private final Map<GlobalPos, CompoundTag> connections = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, AddressLayout> layouts = new LinkedHashMap<>();
    /**
     * Read only by layout(), as a fallback for worlds that have no stored layout.
     */
    private java.util.Optional<String> legacyOrigin = java.util.Optional.empty();
    /**
     * Base64 text of the key, decoded and length-checked on every addressKey() call.
     */
    private java.util.Optional<String> addressKey = java.util.Optional.empty();

    private GateStore() {
    }

    private GateStore(final List<GateRecord> gates, final Map<ResourceKey<Level>, Symbol> worldSymbols, final List<CompoundTag> connections,
                      final java.util.Optional<String> legacyOrigin, final Map<ResourceKey<Level>, AddressLayout> layouts,
                      final Map<ResourceKey<Level>, String> worldGroups, final Map<String, Symbol> groupSymbols,
                      final java.util.Optional<String> addressKey) {
        this.legacyOrigin = legacyOrigin;
        this.addressKey = addressKey;
        this.worldGroups.putAll(worldGroups);
        this.groupSymbols.putAll(groupSymbols);
        this.layouts.putAll(layouts);
        // A later record with the same position replaces an earlier one, so a save with duplicate
        // positions loads one gate per position.
        gates.forEach(gate -> this.gates.put(gate.position(), gate));
        this.worldSymbols.putAll(worldSymbols);
        // Tags whose "dialer" entry is missing or unreadable are dropped here, so they are gone
        // after the next save.
        connections.forEach(tag -> tag.read("dialer", GlobalPos.CODEC).ifPresent(dialer -> this.connections.put(dialer, tag)));
    }

    public java.util.Collection<CompoundTag> connections() {
        // Snapshot list: later puts and removes do not show in it, but the tags inside it are the
        // stored ones.
        return List.copyOf(this.connections.values());
    }

    public void putConnection(final GlobalPos dialer, final CompoundTag connection) {
        // Marks the data dirty on every call, even when the same tag is stored again. A stored tag
        // that is changed in place is only saved when something marks the data dirty.
        this.connections.put(dialer, connection);
        this.setDirty();
    }

    public void removeConnection(final GlobalPos dialer) {
        if (this.connections.remove(dialer) != null) {
            this.setDirty();
        }
    }

    public Collection<GateRecord> gates() {
        // Read-only live view that reflects later put and remove calls.
        return Collections.unmodifiableCollection(this.gates.values());
    }

    public Optional<GateRecord> gate(final GlobalPos position) {
        return Optional.ofNullable(this.gates.get(position));
    }

    public void put(final GateRecord gate) {
        // Map.put returns the replaced record, or null if there was none. The data is marked dirty
        // unless the new record equals the old one, so a first put always marks it.
        if (!gate.equals(this.gates.put(gate.position(), gate))) {
            this.setDirty();
        }
    }

    public void remove(final GlobalPos position) {
        if (this.gates.remove(position) != null) {
            this.setDirty();
        }
    }

    public Optional<AddressLayout> layout(final ResourceKey<Level> world) {
        final AddressLayout layout = this.layouts.get(world);
        if (layout != null) {
            return Optional.of(layout);
        }
        // Every world without its own layout gets one built from 1 and the legacy origin string.
        // The result is empty when neither a layout nor a legacy origin exists.
        return this.legacyOrigin.map(origin -> new AddressLayout(1, origin));
    }

    public void putLayout(final ResourceKey<Level> world, final AddressLayout layout) {
        if (!layout.equals(this.layouts.put(world, layout))) {
            this.setDirty();
        }
    }

    public void dropLegacyOrigin() {
        if (this.legacyOrigin.isPresent()) {
            this.legacyOrigin = Optional.empty();
            this.setDirty();
        }
    }

    public long gateCount(final ResourceKey<Level> world) {
        // Scans every stored gate position, so the cost grows with the total gate count across all
        // dimensions.
        return this.gates.keySet().stream().filter(position -> position.dimension().equals(world)).count();
    }

    public Map<ResourceKey<Level>, Symbol> worldSymbols() {
        return Collections.unmodifiableMap(this.worldSymbols);
    }

    /**
     * The explicit world-to-group assignments, with any world that has a symbol but no explicit group
     * put in the "default" group.
     */
    public Map<ResourceKey<Level>, String> worldGroups() {
        final Map<ResourceKey<Level>, String> groups = new LinkedHashMap<>(this.worldGroups);
        // Example: with symbols for the overworld and the nether and only the nether assigned to
        // "x", the result is {nether=x, overworld=default}. Explicit entries come first, in their
        // stored order, and worlds that have a group but no symbol stay listed.
        this.worldSymbols.keySet().forEach(world -> groups.putIfAbsent(world, "default"));
        return Collections.unmodifiableMap(groups);
    }

    public void putWorldSymbol(final ResourceKey<Level> world, final String group, final Optional<Symbol> symbol) {
        // The group is stored on every call. changed records whether either map really changed,
        // and an empty symbol removes the world's symbol.
        boolean changed = !group.equals(this.worldGroups.put(world, group));
        if (symbol.isPresent()) {
            changed |= !symbol.get().equals(this.worldSymbols.put(world, symbol.get()));
        } else {
            changed |= this.worldSymbols.remove(world) != null;
        }
        if (changed) {
            this.setDirty();
        }
    }

    /**
     * The persistent 32-byte address key. A missing or malformed stored key is replaced by a newly
     * generated random one, which is then stored.
     */
    public byte[] addressKey() {
        // Base64 text that fails to decode becomes an empty array. The length filter rejects it
        // like any other key that is not exactly 32 bytes, so both cases go on to generate a new
        // key.
        final Optional<byte[]> kept = this.addressKey.map(text -> {
            try {
                return Base64.getDecoder().decode(text);
            } catch (final IllegalArgumentException ignored) {
                return new byte[0];
            }
        }).filter(key -> key.length == 32);
        if (kept.isPresent()) {
            // The key is decoded again on each call, so the caller gets its own array and writing
            // to it leaves the stored text unchanged.
            return kept.get();
        }
        final byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        // Storing the text and marking the data dirty makes the new key persist, so later calls
        // return the same bytes.
        this.addressKey = Optional.of(Base64.getEncoder().encodeToString(key));
        this.setDirty();
        return key;
    }

    public Map<String, Symbol> groupSymbols() {
        return Collections.unmodifiableMap(this.groupSymbols);
    }

    /** Replaces all group-symbol entries at once, so entries missing from the given map are removed. */
    public void putGroupSymbols(final Map<String, Symbol> symbols) {
        // Map equality ignores entry order, so passing the same contents skips both the rewrite
        // and the save.
        if (!this.groupSymbols.equals(symbols)) {
            this.groupSymbols.clear();
            this.groupSymbols.putAll(symbols);
            this.setDirty();
        }
    }

    /** A stored gate; the owner is absent when none was recorded. */
    public record GateRecord(
            GlobalPos position,
            ResourceKey<com.valsalor.sgcraft.api.gate.GateType> type,
            Direction facing,
            int chevrons,
            CompoundTag properties,
            CompoundTag state,
            int radius,
            GateOrientation orientation,
            Optional<UUID> owner) {

        /**
         * position, type, facing and chevrons are required. When missing, properties and state
         * load as empty tags, radius as the standard shape's radius, orientation as standing, and
         * owner as absent.
         */
        static final Codec<GateRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                GlobalPos.CODEC.fieldOf("position").forGetter(GateRecord::position),
                ResourceKey.codec(SGCraftRegistries.GATE_TYPE).fieldOf("type").forGetter(GateRecord::type),
                Direction.CODEC.fieldOf("facing").forGetter(GateRecord::facing),
                Codec.INT.fieldOf("chevrons").forGetter(GateRecord::chevrons),
                CompoundTag.CODEC.optionalFieldOf("properties", new CompoundTag()).forGetter(GateRecord::properties),
                CompoundTag.CODEC.optionalFieldOf("state", new CompoundTag()).forGetter(GateRecord::state),
                Codec.INT.optionalFieldOf("radius", GateShape.STANDARD.radius()).forGetter(GateRecord::radius),
                GateOrientation.CODEC.optionalFieldOf("orientation", GateOrientation.STANDING).forGetter(GateRecord::orientation),
                UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(GateRecord::owner))
                .apply(instance, GateRecord::new));

        /** A standing gate of standard size with empty state and no owner. */
        public GateRecord(final GlobalPos position, final ResourceKey<com.valsalor.sgcraft.api.gate.GateType> type, final Direction facing,
                          final int chevrons, final CompoundTag properties) {
            this(position, type, facing, chevrons, properties, new CompoundTag(), GateShape.STANDARD.radius(),
                    GateOrientation.STANDING, Optional.empty());
        }

        public GateRecord {
            // Copying makes the record independent of the caller's tags, so later edits to those
            // tags cannot change a stored record or its equality.
            properties = properties.copy();
            state = state.copy();
        }

        /** A copy of the gate's stored state. */
        public CompoundTag state() {
            // Returning a copy keeps callers from editing the record's tag in place. To change it,
            // build a new record with withState and put that into the store.
            return this.state.copy();
        }

        public CompoundTag properties() {
            return this.properties.copy();
        }

        /** The gate shape for the stored {@link #radius()}. */
        public GateShape shape() {
            // Any change to radius is seen here, since the shape is looked up from radius each
            // time.
            return GateShape.ofRadius(this.radius);
        }

        /** The gate's frame, built from its position, facing, orientation and shape. */
        public GateFrame frame() {
            return new GateFrame(this.position.pos(), this.facing, this.orientation, this.shape());
        }

        /*
         * Copying updaters, each returning a record with one component replaced.
         */

        public GateRecord withChevrons(final int chevrons) {
            // The canonical constructor copies the tags passed to it, so the new record shares no
            // tag with this one.
            return new GateRecord(this.position, this.type, this.facing, chevrons, this.properties, this.state,
                    this.radius, this.orientation, this.owner);
        }

        public GateRecord withType(final ResourceKey<com.valsalor.sgcraft.api.gate.GateType> type) {
            return new GateRecord(this.position, type, this.facing, this.chevrons, this.properties, this.state,
                    this.radius, this.orientation, this.owner);
        }

        public GateRecord withProperties(final CompoundTag properties) {
            return new GateRecord(this.position, this.type, this.facing, this.chevrons, properties, this.state,
                    this.radius, this.orientation, this.owner);
        }

        public GateRecord withState(final CompoundTag state) {
            return new GateRecord(this.position, this.type, this.facing, this.chevrons, this.properties, state,
                    this.radius, this.orientation, this.owner);
        }

        public GateRecord withOrientation(final GateOrientation orientation) {
            return new GateRecord(this.position, this.type, this.facing, this.chevrons, this.properties, this.state,
                    this.radius, orientation, this.owner);
        }

        public GateRecord withOwner(final Optional<UUID> owner) {
            return new GateRecord(this.position, this.type, this.facing, this.chevrons, this.properties, this.state,
                    this.radius, this.orientation, owner);
        }
    }
}
