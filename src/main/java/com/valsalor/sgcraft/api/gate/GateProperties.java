/*
 * Defines the gate's configurable properties as typed keys. Each key pairs a codec that checks
 * values with an optional default. Each constant is built by a register overload, which wraps it
 * in a GateProperty and stores it in the shared ALL map under the "sgcraft" namespace, and all()
 * exposes that map read-only. Static fields initialize in textual order, so ALL, RIGHTS_CODEC and
 * ENERGY_CODEC must stay above every constant that uses them, or registration would hit a null
 * field. Out-of-range values come back as DataResult errors from the validating codecs rather than
 * as exceptions.
 */
package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ExtraCodecs;

/** Predefined {@link GateProperty} values, registered by id. */
public final class GateProperties {

    /**
     * Filled only by register during class initialization. Because HashMap.put replaces,
     * registering a path twice keeps just the later property here.
     */
    private static final Map<Identifier, GateProperty<?>> ALL = new HashMap<>();
    // Rights are written as a list and held as a set.
    private static final Codec<Set<GateRight>> RIGHTS_CODEC =
            GateRight.CODEC.listOf().xmap(Set::copyOf, List::copyOf);
    // Energy values must be finite and not negative.
    private static final Codec<Double> ENERGY_CODEC = Codec.DOUBLE.validate(value -> value >= 0 && Double.isFinite(value)
            ? DataResult.success(value)
            : DataResult.error(() -> "Must be a finite number, not negative: " + value));

    /** The most entries the capped map-valued properties — `address_rules` and `player_rights` — accept. */
    public static final int MAX_ENTRIES = 256;

    /**
     * Negative values fail decoding, and the default is 6000.
     */
    public static final GateProperty<Integer> OPEN_TICKS =
            register("open_ticks", ExtraCodecs.NON_NEGATIVE_INT, 6000);

    // --- energy draw ---
    public static final GateProperty<Boolean> REQUIRES_POWER = register("requires_power", Codec.BOOL, true);
    /**
     * Checked through nonNegative, so -1 is refused while 0 and the default of 1000 pass.
     */
    public static final GateProperty<Long> ENERGY_CAPACITY =
            register("energy_capacity", Codec.LONG.validate(GateProperties::nonNegative), 1000L);
    /**
     * The properties from here to INTER_WORLD_MULTIPLIER have no default, so each is empty until
     * set.
     */
    public static final GateProperty<Boolean> CHEVRON_COST_ENABLED = register("chevron_cost_enabled", Codec.BOOL);
    /**
     * ENERGY_CODEC refuses -1.0, NaN (since NaN >= 0 is false) and positive infinity (which passes
     * >= 0 but fails isFinite).
     */
    public static final GateProperty<Double> CHEVRON_COST = register("chevron_cost", ENERGY_CODEC);
    public static final GateProperty<Boolean> OPEN_COST_ENABLED = register("open_cost_enabled", Codec.BOOL);
    public static final GateProperty<Double> OPEN_COST = register("open_cost", ENERGY_CODEC);
    public static final GateProperty<Boolean> TICK_COST_ENABLED = register("tick_cost_enabled", Codec.BOOL);
    public static final GateProperty<Double> TICK_COST = register("tick_cost", ENERGY_CODEC);
    public static final GateProperty<Double> ENERGY_PER_NAQUADAH = register("energy_per_naquadah", ENERGY_CODEC);
    public static final GateProperty<Double> DISTANCE_FACTOR_MULTIPLIER =
            register("distance_factor_multiplier", ENERGY_CODEC);
    public static final GateProperty<Double> INTER_WORLD_MULTIPLIER = register("inter_world_multiplier", ENERGY_CODEC);

    public static final GateProperty<Boolean> LIGHTNING_MALFUNCTION = register("lightning_malfunction", Codec.BOOL, true);
    public static final GateProperty<Boolean> CHEVRONS_LOCK_ON_DIAL = register("chevrons_lock_on_dial", Codec.BOOL, false);
    public static final GateProperty<Boolean> CHEVRONS_LOCK_AS_DIALED = register("chevrons_lock_as_dialed", Codec.BOOL, false);
    /**
     * Has no default, and 0 is refused because the lower bound is 0.1.
     */
    public static final GateProperty<Double> RING_SPEED = register("ring_speed", between(0.1, 360.0));
    /**
     * Accepts 0 through 32 inclusive, with a default of 6.0.
     */
    public static final GateProperty<Double> DHD_RANGE = register("dhd_range", between(0.0, 32.0), 6.0);

    /**
     * Reuses ENERGY_CODEC only for its finite, not-negative check, with a default of 5000.0.
     */
    public static final GateProperty<Double> OPENING_DAMAGE_AMOUNT =
            register("opening_damage_amount", ENERGY_CODEC, 5000.0);
    public static final GateProperty<Boolean> DHD_FUEL = register("dhd_fuel", Codec.BOOL, true);
    public static final GateProperty<Boolean> HORIZON_TRANSPARENT = register("horizon_transparent", Codec.BOOL, true);
    public static final GateProperty<Boolean> PRESERVE_INVENTORY = register("preserve_inventory", Codec.BOOL, false);
    public static final GateProperty<Boolean> ONE_WAY_TRAVEL = register("one_way_travel", Codec.BOOL, true);
    public static final GateProperty<Boolean> REVERSE_TRAVEL_KILLS = register("reverse_travel_kills", Codec.BOOL, false);
    public static final GateProperty<Boolean> CLOSE_FROM_EITHER_END = register("close_from_either_end", Codec.BOOL, true);
    public static final GateProperty<Boolean> OPENING_DAMAGE = register("opening_damage", Codec.BOOL, true);
    public static final GateProperty<Boolean> SPILLS_FLUID = register("spills_fluid", Codec.BOOL, true);
    /**
     * Accepts 0 through 32 inclusive, with a default of 10.0.
     */
    public static final GateProperty<Double> BREACH_EXPLOSION = register("breach_explosion", between(0.0, 32.0), 10.0);
    public static final GateProperty<Boolean> BREACH_FIRE = register("breach_fire", Codec.BOOL, true);
    public static final GateProperty<Boolean> BREACH_BREAKS_BLOCKS = register("breach_breaks_blocks", Codec.BOOL, true);

    public static final GateProperty<Boolean> IRIS_RESTORES_STATE = register("iris_restores_state", Codec.BOOL, false);
    public static final GateProperty<Boolean> REDSTONE_INPUT = register("redstone_input", Codec.BOOL, true);
    public static final GateProperty<Boolean> REDSTONE_OUTPUT = register("redstone_output", Codec.BOOL, true);
    /**
     * Has no default, and its values must be keys in the IRIS_TYPE registry.
     */
    public static final GateProperty<ResourceKey<IrisType>> IRIS = register("iris", ResourceKey.codec(SGCraftRegistries.IRIS_TYPE));
    public static final GateProperty<Boolean> PHASE_SHIFT_PASSES_IRIS = register("phase_shift_passes_iris", Codec.BOOL, true);

    // --- access ---
    public static final GateProperty<Boolean> ALLOW_INCOMING = register("allow_incoming", Codec.BOOL, true);
    public static final GateProperty<Boolean> ALLOW_OUTGOING = register("allow_outgoing", Codec.BOOL, true);
    /**
     * Wrapped in capped, so a map of 257 rules fails while 256 passes, and the default is an empty
     * map.
     */
    public static final GateProperty<Map<Address, AddressRule>> ADDRESS_RULES =
            register("address_rules", capped(Codec.unboundedMap(Address.CODEC, AddressRule.CODEC)), Map.of());
    /**
     * Duplicate entries in the stored list collapse when Set::copyOf builds the set, and the
     * default grants USE and IRIS.
     */
    public static final GateProperty<Set<GateRight>> DEFAULT_RIGHTS =
            register("default_rights", RIGHTS_CODEC, Set.of(GateRight.USE, GateRight.IRIS));
    /**
     * Keys are player UUIDs in string form, each mapped to a rights set, and the map is capped at
     * MAX_ENTRIES players.
     */
    public static final GateProperty<Map<UUID, Set<GateRight>>> PLAYER_RIGHTS = register(
            "player_rights", capped(Codec.unboundedMap(UUIDUtil.STRING_CODEC, RIGHTS_CODEC)), Map.of());

    /** Whether this gate's address is shown. */
    public static final GateProperty<Boolean> ADDRESS_VISIBLE = register("address_visible", Codec.BOOL, true);

    /** Whether this gate can be broken. */
    public static final GateProperty<Boolean> BREAKABLE = register("breakable", Codec.BOOL, false);
    public static final GateProperty<Boolean> INVULNERABLE = register("invulnerable", Codec.BOOL, false);

    /** Whether this gate was generated rather than built by a player. */
    public static final GateProperty<Boolean> GENERATED = register("generated", Codec.BOOL, false);

    /**
     * The private constructor keeps the class to its static members.
     */
    private GateProperties() {
    }

    /** Every registered property, as an unmodifiable view. */
    public static Map<Identifier, GateProperty<?>> all() {
        // Since register runs only in static initializers, the view is complete and fixed once the
        // class has loaded.
        return Collections.unmodifiableMap(ALL);
    }

    /** A double codec that accepts only values from `min` to `max`. */
    private static Codec<Double> between(final double min, final double max) {
        // Both bounds are inclusive, so between(0.1, 360.0) accepts 0.1 and 360.0 but refuses
        // 0.05, and NaN fails both comparisons.
        return Codec.DOUBLE.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Must be from " + min + " to " + max + ": " + value));
    }

    /** A map codec that refuses more than {@link #MAX_ENTRIES} entries, at both decode and encode. */
    private static <K, V> Codec<Map<K, V>> capped(final Codec<Map<K, V>> codec) {
        // Because validate checks in both directions, an oversized map also fails encoding, for
        // example with "Must have at most 256 entries: 257".
        return codec.validate(map -> map.size() <= MAX_ENTRIES ? DataResult.success(map)
                : DataResult.error(() -> "Must have at most " + MAX_ENTRIES + " entries: " + map.size()));
    }

    /** Accepts only longs that are not negative. */
    private static DataResult<Long> nonNegative(final Long value) {
        // Zero counts as valid here.
        return value >= 0 ? DataResult.success(value) : DataResult.error(() -> "Must not be negative: " + value);
    }

    /**
     * Leaves the property without a default.
     */
    private static <T> GateProperty<T> register(final String path, final Codec<T> codec) {
        return register(path, new GateProperty<>(codec));
    }

    /**
     * The given default is wrapped with Optional.of, so it must not be null.
     */
    private static <T> GateProperty<T> register(final String path, final Codec<T> codec, final T defaultValue) {
        return register(path, new GateProperty<>(codec, defaultValue));
    }

    private static <T> GateProperty<T> register(final String path, final GateProperty<T> property) {
        // Every id shares the "sgcraft" namespace, and only the path differs.
        ALL.put(Identifier.fromNamespaceAndPath("sgcraft", path), property);
        // Returns the same instance that was stored, so the constant and the map entry are
        // identical.
        return property;
    }
}
