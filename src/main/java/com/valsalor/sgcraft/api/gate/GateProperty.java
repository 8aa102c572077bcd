package com.valsalor.sgcraft.api.gate;

import com.mojang.serialization.Codec;

import java.util.Objects;
import java.util.Optional;

/**
 * A typed key into a Stargate's {@link com.valsalor.sgcraft.api.gate.Stargate#get(GateProperty) properties}.
 *
 * <p>A codec plus an optional default. An empty default means the property has no value unless one
 * is set.
 */
public final class GateProperty<T> {

    private final Codec<T> codec;
    private final Optional<T> defaultValue;

    public GateProperty(final Codec<T> codec) {
        // Fails fast at construction, so codec() never returns null.
        this.codec = Objects.requireNonNull(codec, "codec");
        this.defaultValue = Optional.empty();
    }

    public GateProperty(final Codec<T> codec, final T defaultValue) {
        this.codec = Objects.requireNonNull(codec, "codec");
        // Optional.of throws on null, so null cannot serve as the default; use the one-argument
        // constructor for no default.
        this.defaultValue = Optional.of(defaultValue);
    }

    public Codec<T> codec() {
        return this.codec;
    }

    public Optional<T> defaultValue() {
        return this.defaultValue;
    }
}
