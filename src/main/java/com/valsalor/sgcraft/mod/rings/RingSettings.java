package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Ring platform settings, taken from the server's config when one is running and from
 * {@link #DEFAULTS} otherwise.
 */
public record RingSettings(double energyPerUse, double energyPerBlock, double capacity, int maxDistance) {
    /**
     * Default jump cost is 1000 flat plus 1 per block, so a 500-block jump costs 1500 against a
     * capacity of 50,000.
     */
    public static final RingSettings DEFAULTS = new RingSettings(1000, 1, 50_000, 2_000);

    /**
     * Each field falls back to its default when absent; out-of-range values fail to decode rather
     * than being clamped. Capacity must be at least 1, and a max distance of 0 turns the distance
     * check off.
     */
    public static final Codec<RingSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.doubleRange(0, 1_000_000_000).optionalFieldOf("energy_per_use", DEFAULTS.energyPerUse).forGetter(RingSettings::energyPerUse),
            Codec.doubleRange(0, 1_000_000).optionalFieldOf("energy_per_block", DEFAULTS.energyPerBlock).forGetter(RingSettings::energyPerBlock),
            Codec.doubleRange(1, 1_000_000_000).optionalFieldOf("capacity", DEFAULTS.capacity).forGetter(RingSettings::capacity),
            Codec.intRange(0, 30_000_000).optionalFieldOf("max_distance", DEFAULTS.maxDistance).forGetter(RingSettings::maxDistance)
    ).apply(instance, RingSettings::new));

    /** The cost of a jump of {@code distance} blocks between two linked platforms. */
    public double cost(final double distance) {
        // Distance is the straight-line block distance, so a platform 300 blocks away costs 1000 +
        // 1 * 300 = 1300 with the defaults.
        return this.energyPerUse + this.energyPerBlock * distance;
    }

    /**
     * Falls back to the defaults when no server is running, so callers never get an empty value.
     */
    public static RingSettings current() {
        return SGServer.current().map(server -> server.config().options().rings()).orElse(DEFAULTS);
    }

    /** Energy carried by one naquadah, from the server's config or the config defaults. */
    public static double naquadahEnergy() {
        return SGServer.current().map(server -> server.config().energyPerNaquadah())
                .orElse(SGConfig.DEFAULTS.energyPerNaquadah());
    }
}
