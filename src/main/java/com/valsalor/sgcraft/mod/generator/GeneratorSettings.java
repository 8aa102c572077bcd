package com.valsalor.sgcraft.mod.generator;

import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The Naquadah Generator's tunables, from the server config: each mark's output, capacity and
 * fuel efficiency, and what a raw naquadah and an ingot are each worth.
 *
 * @param naquadahEnergy the energy one raw naquadah feeds a generator
 * @param ingotEnergy the energy one naquadah ingot feeds a generator
 * @param markOne Mark I
 * @param markTwo Mark II
 */
public record GeneratorSettings(
        double naquadahEnergy,
        double ingotEnergy,
        Mark markOne,
        Mark markTwo
) {

    /** A generator tier's tuning. */
    public record Mark(
            /** Energy generated per game tick. */
            double energyPerTick,
            /** The largest charge the generator can hold. */
            double capacity,
            /** The fraction of a fuel's worth kept. */
            double efficiency
    ) {

        static Codec<Mark> codec(final Mark defaults) {
            // Each field falls back to this tier's own default when absent, so a partial config
            // only overrides what it names.
            return RecordCodecBuilder.create(builder -> builder.group(
                    Codec.doubleRange(0, 1e6).optionalFieldOf("energy_per_tick", defaults.energyPerTick)
                            .forGetter(Mark::energyPerTick),
                    Codec.doubleRange(1, 1e9).optionalFieldOf("capacity", defaults.capacity)
                            .forGetter(Mark::capacity),
                    Codec.doubleRange(0, 100).optionalFieldOf("efficiency", defaults.efficiency)
                            .forGetter(Mark::efficiency)
            ).apply(builder, Mark::new));
        }
    }

    /** The as-shipped tuning. */
    public static final GeneratorSettings DEFAULTS = new GeneratorSettings(
            96000.0,
            384000.0,           // one ingot: four raw naquadah
            new Mark(4.0, 20000.0, 1.0),
            new Mark(24.0, 60000.0, 0.5)
    );

    /**
     * Energy values have no upper bound beyond Double.MAX_VALUE, unlike the per-mark limits.
     */
    public static final Codec<GeneratorSettings> CODEC = RecordCodecBuilder.create(builder -> builder.group(
            Codec.doubleRange(0, Double.MAX_VALUE)
                    .optionalFieldOf("naquadah_energy", DEFAULTS.naquadahEnergy)
                    .forGetter(GeneratorSettings::naquadahEnergy),
            Codec.doubleRange(0, Double.MAX_VALUE)
                    .optionalFieldOf("ingot_energy", DEFAULTS.ingotEnergy)
                    .forGetter(GeneratorSettings::ingotEnergy),
            Mark.codec(DEFAULTS.markOne).optionalFieldOf("mark_1", DEFAULTS.markOne)
                    .forGetter(GeneratorSettings::markOne),
            Mark.codec(DEFAULTS.markTwo).optionalFieldOf("mark_2", DEFAULTS.markTwo)
                    .forGetter(GeneratorSettings::markTwo)
    ).apply(builder, GeneratorSettings::new));

    /**
     * The live tuning, or {@link #DEFAULTS} when no server is running.
     *
     * @return the current settings
     */
    public static GeneratorSettings current() {
        return SGServer.current().map(server -> server.config().options().generators()).orElse(DEFAULTS);
    }
}
