package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Server-wide shield tuning: gate shield upkeep, the console's reach, and the
 * city generator.
 *
 * @param gateEnergyPerTick    energy a raised gate shield uses per tick
 * @param consoleRange         how far from a gate's ring its console reaches, in blocks
 * @param cityEnergyPerMillionBlocks energy a raised city shield uses per million
 *                             blocks inside it
 * @param cityMaxRadius        the largest city shield a generator may raise
 * @param cityPowerReach       the generator's power reach, in blocks
 * @param cityKeepsChunksLoaded whether a raised city shield keeps its chunks loaded
 */
public record ShieldSettings(
        double gateEnergyPerTick,
        int consoleRange,
        double cityEnergyPerMillionBlocks,
        int cityMaxRadius,
        int cityPowerReach,
        boolean cityKeepsChunksLoaded
) {

    /** Smallest city shield radius the config allows. */
    public static final int CITY_MIN_RADIUS = 3;

    /** Largest city shield radius the config allows. */
    public static final int CITY_LIMIT = 256;

    /**
     * Positional order is gateEnergyPerTick 1, consoleRange 40, city energy 0.333, cityMaxRadius
     * 128, cityPowerReach 6, and keeps chunks loaded. These are also the fallbacks for any key
     * missing from the config.
     */
    public static final ShieldSettings DEFAULTS = new ShieldSettings(1, 40, 0.333, 128, 6, true);

    /**
     * Each range is enforced at decode time, so a config value outside it fails to load rather
     * than being clamped. City max radius is bounded by CITY_MIN_RADIUS and CITY_LIMIT, 3 to 256.
     */
    public static final Codec<ShieldSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.doubleRange(0, Double.MAX_VALUE).optionalFieldOf("gate_energy_per_tick", DEFAULTS.gateEnergyPerTick)
                    .forGetter(ShieldSettings::gateEnergyPerTick),
            Codec.intRange(1, 256).optionalFieldOf("console_range", DEFAULTS.consoleRange)
                    .forGetter(ShieldSettings::consoleRange),
            Codec.doubleRange(0, Double.MAX_VALUE)
                    .optionalFieldOf("city_energy_per_million_blocks", DEFAULTS.cityEnergyPerMillionBlocks)
                    .forGetter(ShieldSettings::cityEnergyPerMillionBlocks),
            Codec.intRange(CITY_MIN_RADIUS, CITY_LIMIT).optionalFieldOf("city_max_radius", DEFAULTS.cityMaxRadius)
                    .forGetter(ShieldSettings::cityMaxRadius),
            Codec.intRange(1, 16).optionalFieldOf("city_power_reach", DEFAULTS.cityPowerReach)
                    .forGetter(ShieldSettings::cityPowerReach),
            Codec.BOOL.optionalFieldOf("city_keeps_chunks_loaded", DEFAULTS.cityKeepsChunksLoaded)
                    .forGetter(ShieldSettings::cityKeepsChunksLoaded)
    ).apply(instance, ShieldSettings::new));

    /** The current server's tuning, or the defaults when no server runs. */
    public static ShieldSettings current() {
        // Callers get the defaults off-server, for example while no server runs, so they never
        // need to handle absence.
        return SGServer.current().map(server -> server.config().options().shields()).orElse(DEFAULTS);
    }

    /**
     * The with-methods return copies and skip the codec's range checks, so callers must keep
     * values in range themselves.
     */
    public ShieldSettings withGateEnergyPerTick(double value) {
        return new ShieldSettings(value, consoleRange, cityEnergyPerMillionBlocks, cityMaxRadius, cityPowerReach, cityKeepsChunksLoaded);
    }

    public ShieldSettings withConsoleRange(int value) {
        return new ShieldSettings(gateEnergyPerTick, value, cityEnergyPerMillionBlocks, cityMaxRadius, cityPowerReach, cityKeepsChunksLoaded);
    }

    public ShieldSettings withCityEnergyPerMillionBlocks(double value) {
        return new ShieldSettings(gateEnergyPerTick, consoleRange, value, cityMaxRadius, cityPowerReach, cityKeepsChunksLoaded);
    }

    public ShieldSettings withCityMaxRadius(int value) {
        return new ShieldSettings(gateEnergyPerTick, consoleRange, cityEnergyPerMillionBlocks, value, cityPowerReach, cityKeepsChunksLoaded);
    }

    public ShieldSettings withCityPowerReach(int value) {
        return new ShieldSettings(gateEnergyPerTick, consoleRange, cityEnergyPerMillionBlocks, cityMaxRadius, value, cityKeepsChunksLoaded);
    }

    public ShieldSettings withCityKeepsChunksLoaded(boolean value) {
        return new ShieldSettings(gateEnergyPerTick, consoleRange, cityEnergyPerMillionBlocks, cityMaxRadius, cityPowerReach, value);
    }
}
