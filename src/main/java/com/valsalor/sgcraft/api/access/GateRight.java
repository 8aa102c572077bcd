package com.valsalor.sgcraft.api.access;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.mojang.serialization.Codec;

import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * A permission held over a single {@code Stargate}.
 *
 * <p>A right is an identifier rather than a value drawn from a fixed list, so that other mods can
 * define rights of their own.
 */
public record GateRight(Identifier id) {

    /** The codec describing a right by its identifier. */
    public static final Codec<GateRight> CODEC = Identifier.CODEC.xmap(GateRight::new, GateRight::id);

    /** The right to use the gate. */
    public static final GateRight USE = of("use");

    /** The right to operate the iris of the gate. */
    public static final GateRight IRIS = of("iris");

    /** The right to configure the gate. */
    public static final GateRight CONFIGURE = of("configure");

    /**
     * The identifier is the whole value of a right, so two rights with equal identifiers are
     * equal.
     */
    public GateRight {
        Objects.requireNonNull(id, "id");
    }

    /**
     * Built-in rights go in the sgcraft namespace, for example sgcraft:use. Other mods build their
     * own with the public constructor.
     */
    private static GateRight of(final String name) {
        return new GateRight(Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, name));
    }
}
