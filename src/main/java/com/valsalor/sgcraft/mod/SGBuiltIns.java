/*
 * Each register method takes a RegistrySink for one registry and hands it fixed entries, keyed by
 * ResourceKeys in the mod's namespace through SGCraft.id. The methods share no state with each
 * other. registerMenus also assigns the static type fields of the menu classes, so those fields
 * stay unset until it runs. The address-book providers build their lists when called, from the
 * player they are given.
 */
package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.AddressReach;
import com.valsalor.sgcraft.api.address.AddressReaches;
import com.valsalor.sgcraft.api.addressbook.AddressBookProvider;
import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.IrisType;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.address.GridReach;
import com.valsalor.sgcraft.mod.addressbook.ItemAddressBook;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.dhd.DhdFuelMenu;
import com.valsalor.sgcraft.mod.dhd.DhdFuelProvider;
import com.valsalor.sgcraft.mod.gate.GateBaseMenu;
import com.valsalor.sgcraft.mod.generator.GeneratorPowerProvider;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorMenu;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpMenu;
import com.valsalor.sgcraft.mod.power.BatteryChargerMenu;
import com.valsalor.sgcraft.mod.power.PowerUnitMenu;
import com.valsalor.sgcraft.mod.power.PowerUnitProvider;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.rings.RingPlatformMenu;
import com.valsalor.sgcraft.mod.shield.CityShieldMenu;
import com.valsalor.sgcraft.mod.zpm.ZpmMenu;
import com.valsalor.sgcraft.mod.zpm.ZpmSources;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;

/**
 * Registration of SGCraft's built-in registry entries: address reaches, iris types, energy sources,
 * address books, energy bridges, menu types and gate properties.
 */
public final class SGBuiltIns {

    /** The Forge-Energy–compatible bridge. */
    public static final Identifier FORGE_ENERGY_BRIDGE = SGCraft.id("forge_energy");

    private SGBuiltIns() {
    }

    /**
     * Keys come from the AddressReaches constants, and each value is a GridReach built from a
     * number and the Kind of the same name.
     */
    public static void registerReaches(final RegistrySink<AddressReach> sink) {
        sink.register(AddressReaches.SAME_WORLD, new GridReach(7, GridReach.Kind.SAME_WORLD));
        sink.register(AddressReaches.SAME_GROUP, new GridReach(8, GridReach.Kind.SAME_GROUP));
        sink.register(AddressReaches.OTHER_GROUP, new GridReach(9, GridReach.Kind.OTHER_GROUP));
    }

    /**
     * Each iris type is a supplier that builds a new translatable component on every call, so the
     * display text comes from the language file.
     */
    public static void registerIrisTypes(final RegistrySink<IrisType> sink) {
        sink.register(IrisTypes.METAL, () -> Component.translatable("iris_type.sgcraft.metal"));
        sink.register(IrisTypes.SHIELD, () -> Component.translatable("iris_type.sgcraft.shield"));
    }

    /**
     * The four keys are built inline from plain string paths, so renaming one changes the registry
     * id under which that provider is found.
     */
    public static void registerEnergySources(final RegistrySink<EnergySourceProvider> sink) {
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_SOURCE_PROVIDER, SGCraft.id("dhd_fuel")), new DhdFuelProvider());
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_SOURCE_PROVIDER, SGCraft.id("power_unit")), new PowerUnitProvider());
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_SOURCE_PROVIDER, SGCraft.id("naquadah_generator")), new GeneratorPowerProvider());
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_SOURCE_PROVIDER, SGCraft.id("zpm")), new ZpmSources());
    }

    /**
     * A provider maps a player to a list of books. The pdd provider checks both hands in
     * InteractionHand order, so a PDD in the main hand and a tablet in the off hand give two
     * books, main hand first. Empty hands give an empty list.
     */
    public static void registerAddressBooks(final RegistrySink<AddressBookProvider> sink) {
        // The player provider looks up the book for the player's UUID through SGCraftApi on each
        // call. SGCraftModApi resolves that through SGServer.require, so the lookup throws
        // IllegalStateException while no server is running.
        sink.register(
                ResourceKey.create(SGCraftRegistries.ADDRESS_BOOK_PROVIDER, SGCraft.id("player")),
                player -> List.of(SGCraftApi.get().addressBooks().forPlayer(player.getUUID())));
        // Address books carried in either hand, on a PDD or a gate-control tablet.
        sink.register(
                ResourceKey.create(SGCraftRegistries.ADDRESS_BOOK_PROVIDER, SGCraft.id("pdd")),
                player -> Arrays.stream(InteractionHand.values())
                        .map(player::getItemInHand)
                        .filter(stack -> stack.is(SGItems.PDD) || stack.is(SGItems.GATE_CONTROL_TABLET))
                        .map(ItemAddressBook::of)
                        .toList());
    }

    public static void registerEnergyBridges(final RegistrySink<EnergyBridge> sink) {
        // The direct bridge is a lambda returning the constant 1.0. The Forge Energy bridge reuses
        // the instance held by PowerUnitBlockEntity, under the public FORGE_ENERGY_BRIDGE id.
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_BRIDGE, SGCraft.id("direct")), () -> 1.0d);
        sink.register(ResourceKey.create(SGCraftRegistries.ENERGY_BRIDGE, FORGE_ENERGY_BRIDGE), PowerUnitBlockEntity.FORGE_ENERGY);
    }

    /**
     * Each menu type is created through Platform, stored in its menu class's static field and then
     * registered, so code reading that field gets the same instance the registry holds.
     */
    public static void registerMenus(final RegistrySink<MenuType<?>> sink) {
        DhdFuelMenu.TYPE = Platform.get().menuType(DhdFuelMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("dhd_fuel")), DhdFuelMenu.TYPE);

        GateBaseMenu.TYPE = Platform.get().menuType(GateBaseMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("gate_base")), GateBaseMenu.TYPE);

        PowerUnitMenu.TYPE = Platform.get().menuType(PowerUnitMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("power_unit")), PowerUnitMenu.TYPE);

        NaquadahGeneratorMenu.TYPE = Platform.get().menuType(NaquadahGeneratorMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("naquadah_generator")), NaquadahGeneratorMenu.TYPE);

        RingPlatformMenu.TYPE = Platform.get().menuType(RingPlatformMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("ring_platform")), RingPlatformMenu.TYPE);

        BatteryChargerMenu.TYPE = Platform.get().menuType(BatteryChargerMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("battery_charger")), BatteryChargerMenu.TYPE);

        MalpMenu.TYPE = Platform.get().menuType(MalpMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("malp")), MalpMenu.TYPE);

        CityShieldMenu.TYPE = Platform.get().menuType(CityShieldMenu::new);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("city_shield")), CityShieldMenu.TYPE);

        // The single-slot and hub ZPMs share a menu class, so each gets its own type.
        ZpmMenu.SINGLE = Platform.get().menuType(ZpmMenu::single);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("zpm")), ZpmMenu.SINGLE);
        ZpmMenu.HUB = Platform.get().menuType(ZpmMenu::hub);
        sink.register(ResourceKey.create(Registries.MENU, SGCraft.id("zpm_hub")), ZpmMenu.HUB);
    }

    /**
     * The entries are copied from GateProperties.all(), and each id becomes a GATE_PROPERTY key,
     * so a property added there is registered without changing this method.
     */
    public static void registerProperties(final RegistrySink<GateProperty<?>> sink) {
        GateProperties.all().forEach((id, property) -> sink.register(ResourceKey.create(SGCraftRegistries.GATE_PROPERTY, id), property));
    }
}
