package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.registry.RegistrySink;

import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * The four built-in gate types. Milky Way and Pegasus pair with their own type, Universe pairs
 * with none, and Ori is its own type.
 */
public final class SGGateTypes {

    private SGGateTypes() {}

    public static void register(RegistrySink<GateType> sink) {
        // Each built-in type is given the set of types it may connect to; Universe gets an empty
        // set.
        sink.register(GateTypes.MILKY_WAY, new BuiltInGateType(
            Component.translatable("gate_type.sgcraft.milky_way"), Set.of(GateTypes.MILKY_WAY)));
        sink.register(GateTypes.PEGASUS, new BuiltInGateType(
            Component.translatable("gate_type.sgcraft.pegasus"), Set.of(GateTypes.PEGASUS)));
        sink.register(GateTypes.UNIVERSE, new BuiltInGateType(
            Component.translatable("gate_type.sgcraft.universe"), Set.of()));
        // Ori uses its own class, which has its own connection rule and no iris.
        sink.register(GateTypes.ORI, new OriGate(Component.translatable("gate_type.sgcraft.ori")));
    }
}
