package com.valsalor.sgcraft.mod.energy;

import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/// The energy a dial costs: how much each chevron costs, what opening takes, and how much it
/// burns for every tick it stays open. Each part can be switched off.
///
/// @param chevron what each chevron of the address costs to encode
/// @param open what opening the wormlink costs, paid as one up-front sum
/// @param tick what the open wormlink costs each tick it stays open
public record DialCosts(Cost chevron, Cost open, Cost tick) {

    /**
     * Every part is on by default: 100 per chevron, 4,000 to open and 1 per tick, before any gate
     * override or scaling.
     */
    public static final DialCosts DEFAULTS = new DialCosts(new Cost(true, 100), new Cost(true, 4_000), new Cost(true, 1));

    /**
     * A config may leave out any part and it takes the default; a part that is given needs its
     * energy, while its enabled flag defaults to true.
     */
    public static final Codec<DialCosts> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Cost.CODEC.optionalFieldOf("per_chevron", DEFAULTS.chevron).forGetter(DialCosts::chevron),
            Cost.CODEC.optionalFieldOf("open", DEFAULTS.open).forGetter(DialCosts::open),
            Cost.CODEC.optionalFieldOf("per_tick", DEFAULTS.tick).forGetter(DialCosts::tick)
    ).apply(instance, DialCosts::new));

    /// These costs with whatever the gate overrides merged in. Any part the gate leaves unset
    /// keeps the value from these costs.
    ///
    /// @param gate the gate whose overrides apply
    /// @return the merged costs
    public DialCosts forGate(final Stargate gate) {
        // Each part is merged on its own, so a gate can override one part, or only its flag, and
        // keep the rest.
        return new DialCosts(this.forGate(gate, Kind.CHEVRON), this.forGate(gate, Kind.OPEN), this.forGate(gate, Kind.TICK));
    }

    /**
     * The enabled flag and the energy fall back separately, so a gate that sets only the energy
     * still follows the server's on or off choice.
     */
    private Cost forGate(final Stargate gate, final Kind kind) {
        final Cost server = this.get(kind);
        return new Cost(
                gate.get(kind.enabledProperty()).orElse(server.enabled),
                gate.get(kind.energyProperty()).orElse(server.energy));
    }

    /// @param kind the cost to look up
    /// @return that cost
    public Cost get(final Kind kind) {
        // The switch covers every kind, so adding a kind fails to compile here until it is
        // handled.
        return switch (kind) {
            case CHEVRON -> this.chevron;
            case OPEN -> this.open;
            case TICK -> this.tick;
        };
    }

    /// A copy of these costs with one replaced.
    ///
    /// @return the resulting costs
    public DialCosts with(final Kind kind, final Cost cost) {
        // Records are immutable, so this builds a new value and leaves these costs as they were.
        return switch (kind) {
            case CHEVRON -> new DialCosts(cost, this.open, this.tick);
            case OPEN -> new DialCosts(this.chevron, cost, this.tick);
            case TICK -> new DialCosts(this.chevron, this.open, cost);
        };
    }

    /// One of the costs a dial can carry.
    public enum Kind {
        /// What each chevron of the address costs to encode.
        CHEVRON("per_chevron", GateProperties.CHEVRON_COST_ENABLED, GateProperties.CHEVRON_COST),
        /// What opening the wormlink costs, paid once.
        OPEN("open", GateProperties.OPEN_COST_ENABLED, GateProperties.OPEN_COST),
        /// What the open wormlink costs each tick it stays open.
        TICK("per_tick", GateProperties.TICK_COST_ENABLED, GateProperties.TICK_COST);

        /**
         * The id matches the config key used by the codec, such as "per_chevron".
         */
        private final String id;
        private final GateProperty<Boolean> enabledProperty;
        private final GateProperty<Double> energyProperty;

        Kind(final String id, final GateProperty<Boolean> enabledProperty, final GateProperty<Double> energyProperty) {
            this.id = id;
            this.enabledProperty = enabledProperty;
            this.energyProperty = energyProperty;
        }

        /// The gate property that switches this cost on or off.
        public GateProperty<Boolean> enabledProperty() {
            return this.enabledProperty;
        }

        /// The gate property that replaces this cost's energy.
        public GateProperty<Double> energyProperty() {
            return this.energyProperty;
        }

        /// The key this cost sits under in the config.
        public String id() {
            return this.id;
        }
    }

    /// One cost a dial carries: an energy amount, and whether that part is paid at all.
    ///
    /// @param enabled whether this part of a dial is paid at all
    /// @param energy what it costs for one of whatever it is charged against
    public record Cost(boolean enabled, double energy) {

        /**
         * Energy must be given and can't be negative; a negative value fails decoding instead of
         * being clamped.
         */
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("enabled", true).forGetter(Cost::enabled),
                Codec.DOUBLE.validate(Cost::notNegative).fieldOf("energy").forGetter(Cost::energy)
        ).apply(instance, Cost::new));

        /// What this part costs, scaled by `energy`; nothing when it is switched off.
        ///
        /// @param energy the factor to scale by
        /// @return what this part costs
        public double scaled(final double energy) {
            // A switched-off part costs 0 whatever its energy, so callers need no separate enabled
            // check.
            return this.enabled ? this.energy * energy : 0;
        }

        /// What this part costs, scaled by `energy` and rounded to whole units.
        ///
        /// @param energy the factor to scale by
        /// @return what this part costs, in units
        public long scaledWhole(final double energy) {
            // Rounds half up, so an energy of 100 scaled by 0.025 gives 2.5 and rounds to 3.
            return Math.round(this.scaled(energy));
        }

        private static DataResult<Double> notNegative(final Double energy) {
            return energy >= 0 ? DataResult.success(energy) : DataResult.error(() -> "A cost can't be negative: " + energy);
        }
    }
}
