package com.valsalor.sgcraft.mod.zpm;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Tuning for ZPMs: their {@link #capacity()}, the {@link #searchRange()} in which a gate looks for ZPM devices, the
 * strength of a tainted ZPM's explosion, and the chest and tainted chances.
 */
public record ZpmSettings(long capacity, int searchRange, float taintedExplosion, int chestChance, int taintedChance) {

    /**
     * Capacity, search range, tainted explosion strength, and the chest and tainted chances in
     * percent.
     */
    public static final ZpmSettings DEFAULTS = new ZpmSettings(26843546L, 6, 250F, 15, 10);

    public static final Codec<ZpmSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.validate(ZpmSettings::positive).optionalFieldOf("capacity", ZpmSettings.DEFAULTS.capacity).forGetter(ZpmSettings::capacity),
            Codec.intRange(1, 16).optionalFieldOf("search_range", ZpmSettings.DEFAULTS.searchRange).forGetter(ZpmSettings::searchRange),
            Codec.floatRange(0, 1000).optionalFieldOf("tainted_explosion", ZpmSettings.DEFAULTS.taintedExplosion).forGetter(ZpmSettings::taintedExplosion),
            Codec.intRange(0, 100).optionalFieldOf("chest_chance", ZpmSettings.DEFAULTS.chestChance).forGetter(ZpmSettings::chestChance),
            Codec.intRange(0, 100).optionalFieldOf("tainted_chance", ZpmSettings.DEFAULTS.taintedChance).forGetter(ZpmSettings::taintedChance)
    ).apply(i, ZpmSettings::new));

    /** The active settings: the running server's config, else the shared settings. */
    public static ZpmSettings current() {
        return SGServer.current().map(s -> s.config().options().zpm()).orElseGet(SharedSettings::zpm);
    }

    /**
     * A field name not listed here leaves every value unchanged.
     */
    public ZpmSettings with(final String field, final double value) {
        // A ZPM needs a positive capacity; the rest are clamped to their codec's range
        return new ZpmSettings(
                field.equals("capacity") ? (long) Math.max(1, value) : this.capacity,
                field.equals("search_range") ? (int) Math.max(1, Math.min(16, value)) : this.searchRange,
                field.equals("tainted_explosion") ? (float) Math.max(0, Math.min(1000, value)) : this.taintedExplosion,
                field.equals("chest_chance") ? (int) Math.max(0, Math.min(100, value)) : this.chestChance,
                field.equals("tainted_chance") ? (int) Math.max(0, Math.min(100, value)) : this.taintedChance
        );
    }

    private static DataResult<Long> positive(final Long capacity) {
        // Zero or negative capacity is rejected, since ZpmItem divides by it for the bar width.
        return capacity > 0 ? DataResult.success(capacity) : DataResult.error(() -> "A ZPM's capacity must be above 0: " + capacity);
    }
}
