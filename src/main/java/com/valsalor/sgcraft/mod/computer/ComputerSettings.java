/*
 * Holds the server's limits for computers and their power pricing as an immutable record. CODEC
 * decodes it with every field optional and range-checked, and any missing field takes its DEFAULTS
 * value. current() returns the running server's configured settings, or DEFAULTS when no server is
 * available. The with methods return modified copies, and the integer and energy setters clamp
 * values into the ranges the codec accepts.
 */
package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record ComputerSettings(int linkRange, int chairReach, boolean requiresPower, double energyPerTick, int powerReach, int historySize) {

    public static final int MAX_LINK_RANGE = 64;
    public static final int MAX_CHAIR_REACH = 4;
    public static final int MAX_POWER_REACH = 16;
    public static final int MAX_HISTORY_SIZE = 10;
    /**
     * Every default lies inside its codec range, so a missing field never decodes to an
     * out-of-range value.
     */
    public static final ComputerSettings DEFAULTS = new ComputerSettings(32, 2, true, 0.05D, 6, MAX_HISTORY_SIZE);

    /**
     * A value that is present but out of range, such as link_range 100, fails decoding instead of
     * being clamped. history_size is the only field that allows 0.
     */
    public static final Codec<ComputerSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.intRange(1, MAX_LINK_RANGE).optionalFieldOf("link_range", DEFAULTS.linkRange).forGetter(ComputerSettings::linkRange),
        Codec.intRange(1, MAX_CHAIR_REACH).optionalFieldOf("chair_reach", DEFAULTS.chairReach).forGetter(ComputerSettings::chairReach),
        Codec.BOOL.optionalFieldOf("requires_power", DEFAULTS.requiresPower).forGetter(ComputerSettings::requiresPower),
        Codec.doubleRange(0D, Double.MAX_VALUE).optionalFieldOf("energy_per_tick", DEFAULTS.energyPerTick).forGetter(ComputerSettings::energyPerTick),
        Codec.intRange(1, MAX_POWER_REACH).optionalFieldOf("power_reach", DEFAULTS.powerReach).forGetter(ComputerSettings::powerReach),
        Codec.intRange(0, MAX_HISTORY_SIZE).optionalFieldOf("history_size", DEFAULTS.historySize).forGetter(ComputerSettings::historySize))
        .apply(i, ComputerSettings::new));

    public static ComputerSettings current() {
        return SGServer.current().map(server -> server.config().options().computers()).orElse(DEFAULTS);
    }

    /**
     * Only the field named by key changes, and its value is clamped into range. For example,
     * with("link_range", 100) gives 64 and with("history_size", -3) gives 0. An unknown key
     * returns an equal copy.
     */
    public ComputerSettings with(final String key, final int value) {
        return new ComputerSettings(
            key.equals("link_range") ? Math.max(1, Math.min(MAX_LINK_RANGE, value)) : this.linkRange,
            key.equals("chair_reach") ? Math.max(1, Math.min(MAX_CHAIR_REACH, value)) : this.chairReach,
            this.requiresPower, this.energyPerTick,
            key.equals("power_reach") ? Math.max(1, Math.min(MAX_POWER_REACH, value)) : this.powerReach,
            key.equals("history_size") ? Math.max(0, Math.min(MAX_HISTORY_SIZE, value)) : this.historySize);
    }

    public ComputerSettings withRequiresPower(final boolean requiresPower) {
        return new ComputerSettings(this.linkRange, this.chairReach, requiresPower, this.energyPerTick, this.powerReach, this.historySize);
    }

    /**
     * A negative value is raised to 0, and pay treats a price of 0 as running without drawing
     * power.
     */
    public ComputerSettings withEnergyPerTick(final double energyPerTick) {
        return new ComputerSettings(this.linkRange, this.chairReach, this.requiresPower, Math.max(0D, energyPerTick), this.powerReach, this.historySize);
    }
}
