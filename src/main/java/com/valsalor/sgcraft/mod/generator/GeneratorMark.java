package com.valsalor.sgcraft.mod.generator;

/**
 * The two Naquadah Generator tiers, Mark I and Mark II.
 */
public enum GeneratorMark {

    ONE,
    TWO;

    /**
     * The live tuning of this tier.
     *
     * @return the mark's settings
     */
    public GeneratorSettings.Mark settings() {
        final GeneratorSettings settings = GeneratorSettings.current();
        // Anything but ONE reads Mark II's settings, so a new constant would silently share Mark
        // II's tuning.
        return this == ONE ? settings.markOne() : settings.markTwo();
    }
}
