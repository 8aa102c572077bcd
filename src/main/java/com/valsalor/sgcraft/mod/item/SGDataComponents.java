/*
 * Declares the mod's item data component types, each with a persistent codec for saving and a
 * network codec for syncing stacks to clients. The address book and tablet gate lists sync through
 * registry-aware codecs, while the others use plain codecs or stream codecs. The types are built
 * when the class loads, and register hands each one to the given sink under an id in the mod's
 * namespace.
 */
package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.addressbook.ListAddressBook;
import com.valsalor.sgcraft.mod.malp.MalpOptions;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.tool.TabletGate;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;

/** Data component types contributed by SGCraft. */
public final class SGDataComponents {

    /** The address book an item carries. */
    public static final DataComponentType<List<AddressBookEntry>> ADDRESSES = DataComponentType.<List<AddressBookEntry>>builder()
        .persistent(ListAddressBook.ENTRY_CODEC.listOf())
        .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(ListAddressBook.ENTRY_CODEC.listOf()))
        .build();

    /** The locked addresses an item carries. */
    public static final DataComponentType<List<Address>> LOCKED_ADDRESSES = DataComponentType.<List<Address>>builder()
        .persistent(Address.CODEC.listOf())
        .networkSynchronized(ByteBufCodecs.fromCodec(Address.CODEC.listOf()))
        .build();

    /** The gates stored on a tablet. */
    public static final DataComponentType<List<TabletGate>> TABLET_GATES = DataComponentType.<List<TabletGate>>builder()
        .persistent(TabletGate.CODEC.listOf())
        .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(TabletGate.CODEC.listOf()))
        .build();

    /** The charge an item is carrying. */
    public static final DataComponentType<Double> ENERGY = DataComponentType.<Double>builder()
        .persistent(Codec.DOUBLE)
        .networkSynchronized(ByteBufCodecs.DOUBLE)
        .build();

    /** Which console a MALP is paired with, by dimension and position. */
    public static final DataComponentType<GlobalPos> MALP_CONSOLE = DataComponentType.<GlobalPos>builder()
        .persistent(GlobalPos.CODEC)
        .networkSynchronized(GlobalPos.STREAM_CODEC)
        .build();

    /** Who owns a MALP. */
    public static final DataComponentType<UUID> MALP_OWNER = DataComponentType.<UUID>builder()
        .persistent(UUIDUtil.CODEC)
        .networkSynchronized(UUIDUtil.STREAM_CODEC)
        .build();

    /** The MALP's options, carried on the item so they survive pickup and re-placement. */
    public static final DataComponentType<MalpOptions> MALP_OPTIONS =
        DataComponentType.<MalpOptions>builder()
        .persistent(MalpOptions.CODEC)
        .networkSynchronized(ByteBufCodecs.fromCodec(MalpOptions.CODEC))
        .build();

    /** The MALPs paired with this tablet — a cache; pairing authority lives in {@link com.valsalor.sgcraft.mod.malp.TabletPairings}. */
    public static final DataComponentType<List<UUID>> TABLET_MALPS = DataComponentType.<List<UUID>>builder()
        .persistent(UUIDUtil.CODEC.listOf())
        .networkSynchronized(UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()))
        .build();

    /** The tablet's pairing identity — minted when it first pairs; the {@code TabletPairings} key. */
    public static final DataComponentType<UUID> TABLET_ID = DataComponentType.<UUID>builder()
        .persistent(UUIDUtil.CODEC)
        .networkSynchronized(UUIDUtil.STREAM_CODEC)
        .build();

    /** The charge a ZPM is carrying. */
    public static final DataComponentType<Double> ZPM_ENERGY = DataComponentType.<Double>builder()
        .persistent(Codec.DOUBLE)
        .networkSynchronized(ByteBufCodecs.DOUBLE)
        .build();

    /** Marks a ZPM as tainted. */
    public static final DataComponentType<Unit> ZPM_TAINTED = DataComponentType.<Unit>builder()
        .persistent(Unit.CODEC)
        .networkSynchronized(Unit.STREAM_CODEC)
        .build();

    /**
     * The class only holds constants, so no instances are made.
     */
    private SGDataComponents() {
    }

    /**
     * Every declared component type is registered here once; the sink decides which registry
     * actually receives them.
     */
    public static void register(final RegistrySink<DataComponentType<?>> sink) {
        // Each id is the key a component is saved under, so a changed id leaves data written under
        // the old one unread.
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("addresses")), SGDataComponents.ADDRESSES);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("energy")), SGDataComponents.ENERGY);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("locked_addresses")), SGDataComponents.LOCKED_ADDRESSES);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("tablet_gates")), SGDataComponents.TABLET_GATES);
        // The console, owner and options components are the ones MalpItem moves between the MALP
        // entity and its item.
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("malp_console")), SGDataComponents.MALP_CONSOLE);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("malp_owner")), SGDataComponents.MALP_OWNER);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("malp_options")), SGDataComponents.MALP_OPTIONS);
        // The cached MALP list and the tablet identity are registered as two separate types, so a
        // tablet can carry its identity with no cached MALPs.
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("tablet_malps")), SGDataComponents.TABLET_MALPS);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("tablet_id")), SGDataComponents.TABLET_ID);
        // ZPM charge has its own type apart from ENERGY, although both use the same double codecs,
        // so a stack can hold each one independently.
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("zpm_energy")), SGDataComponents.ZPM_ENERGY);
        sink.register(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, SGCraft.id("zpm_tainted")), SGDataComponents.ZPM_TAINTED);
    }
}
