package com.valsalor.sgcraft.api;

import com.valsalor.sgcraft.api.address.AddressReach;
import com.valsalor.sgcraft.api.addressbook.AddressBookProvider;
import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.IrisType;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The registry keys of SGCraft's registries.
 */
public final class SGCraftRegistries {

    /** The reaches an address can have. */
    public static final ResourceKey<Registry<AddressReach>> ADDRESS_REACH = key("address_reach");

    /** The types of gate. */
    public static final ResourceKey<Registry<GateType>> GATE_TYPE = key("gate_type");

    /** The types of iris. */
    public static final ResourceKey<Registry<IrisType>> IRIS_TYPE = key("iris_type");

    /** The providers of energy sources. */
    public static final ResourceKey<Registry<EnergySourceProvider>> ENERGY_SOURCE_PROVIDER = key("energy_source_provider");

    /** The bridges to other energy systems. */
    public static final ResourceKey<Registry<EnergyBridge>> ENERGY_BRIDGE = key("energy_bridge");

    /** The properties of a gate. */
    public static final ResourceKey<Registry<GateProperty<?>>> GATE_PROPERTY = key("gate_property");

    /** The providers of address books. */
    public static final ResourceKey<Registry<AddressBookProvider>> ADDRESS_BOOK_PROVIDER = key("address_book_provider");

    /**
     * This class holds only constants and is never instantiated.
     */
    private SGCraftRegistries() {
    }

    /**
     * Every registry lives in the sgcraft namespace, so the key for "gate_type" is
     * sgcraft:gate_type. Renaming a path changes the key that stored data and other mods refer to.
     */
    private static <T> ResourceKey<Registry<T>> key(final String name) {
        return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, name));
    }
}
