/*
 * Describes a gate type through a display name and an immutable set of accepted DHD style keys. A
 * size is supported exactly when GateShape knows a shape for it. Every call to fixtures hands back
 * a new, empty buffer.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.FixtureBuffer;
import com.valsalor.sgcraft.api.gate.GateSize;
import com.valsalor.sgcraft.api.gate.GateType;

import java.util.Objects;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/** A gate type built into the mod; it supports every size with a known shape and places no fixtures. */
public final class BuiltInGateType implements GateType {

    private final Component name;
    private final Set<ResourceKey<GateType>> dhds;

    public BuiltInGateType(final Component name, final Set<ResourceKey<GateType>> dhds) {
        this.name = Objects.requireNonNull(name, "name");
        // Set.copyOf throws on a null set or null element, collapses duplicates, and keeps later
        // changes to the caller's set from reaching this type.
        this.dhds = Set.copyOf(dhds);
    }

    @Override
    public boolean acceptsDhd(final ResourceKey<GateType> style) {
        return this.dhds.contains(style);
    }

    @Override
    public Component name() {
        return this.name;
    }

    @Override
    public boolean supports(final GateSize size) {
        return GateShape.of(size).isPresent();
    }

    @Override
    public FixtureBuffer fixtures(final GateSize size) {
        return new FixtureBuffer();
    }
}
