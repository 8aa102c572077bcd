/*
 * Builds the item for each mod block and each standalone mod item, registers them through a
 * caller-supplied sink, and keeps a record of them for the mod's creative tab. `register` must run
 * once, after the blocks exist in the block registry, before anything reads the public fields or
 * calls `tabItems`. Every item registered goes through one of two private helpers. Both helpers
 * add the item to a shared list in call order, and `tabItems` later turns that list into stacks.
 * The file also registers the battery recharge recipe serializer and supplies the tab's key and
 * title.
 */
package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.rings.RingRemoteItem;
import com.valsalor.sgcraft.mod.tool.ExplorerDialer;
import com.valsalor.sgcraft.mod.tool.ToolActions;
import com.valsalor.sgcraft.mod.zat.ZatItem;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

/**
 * Holds no instances; all state lives in static fields that `register` fills in.
 */
public final class SGItems {

    /**
     * Shared by both registration helpers and read by `tabItems`, so tab order is exactly the
     * order of the `register...` calls. Calling `register` a second time would append every item
     * again.
     */
    private static final List<Item> TAB_ITEMS = new ArrayList<>();

    /**
     * These public handles stay null until `register` has run, so code that reads them earlier
     * sees null.
     */
    public static BlockItem STARGATE_RING;
    public static BlockItem STARGATE_CHEVRON;
    public static BlockItem STARGATE_BASE;
    public static BlockItem STARGATE_BASE_PEGASUS;
    public static BlockItem STARGATE_BASE_UNIVERSE;
    public static BlockItem SUPERGATE_RING;
    public static BlockItem SUPERGATE_CHEVRON;
    public static BlockItem SUPERGATE_BASE;
    public static BlockItem DHD;
    public static BlockItem DHD_PEGASUS;
    public static BlockItem NAQUADAH_ORE;
    public static BlockItem NAQUADAH_BLOCK;
    public static BlockItem POWER_UNIT;
    public static BlockItem NAQUADAH_GENERATOR_MK1;
    public static BlockItem ASGARD_OBELISK;
    public static BlockItem ASGARD_OBELISK_KNOTWORK;
    public static BlockItem RING_PLATFORM;
    public static BlockItem RING_PLATFORM_CEILING;
    public static BlockItem RING_PANEL;
    public static BlockItem NAQUADAH_GENERATOR_MK2;
    public static Item NAQUADAH;
    public static Item NAQUADAH_INGOT;
    public static Item CORE_CRYSTAL;
    public static Item CONTROLLER_CRYSTAL;
    public static Item IRIS_BLADE;
    public static Item IRIS_UPGRADE;
    public static Item SHIELD_UPGRADE;
    public static Item ZPM;
    public static Item CHEVRON_UPGRADE;
    public static Item INVULNERABILITY_UPGRADE;
    public static Item ZAT;
    public static Item RING_REMOTE;
    public static Item PEGASUS_UPGRADE;
    public static Item UNIVERSE_UPGRADE;
    public static Item TOLLAN_PHASE_SHIFT_DEVICE;
    public static Item PDD;
    public static Item GATE_CONTROL_TABLET;
    public static Item EDD;
    public static Item GDO;
    public static Item CONFIGURATOR;
    public static Item MALP;
    public static Item PUDDLE_JUMPER;
    public static BlockItem MALP_CONSOLE;
    public static BlockItem DIALING_COMPUTER;
    public static BlockItem OFFICE_CHAIR;
    public static Item MALP_TABLET;
    public static Item BATTERY;
    public static BlockItem BATTERY_CHARGER;
    public static BlockItem ENERGY_CONVERTER;
    public static BlockItem SHIELD_CONSOLE;
    public static BlockItem CITY_SHIELD_GENERATOR;
    public static BlockItem ZPM_CONSOLE;
    public static BlockItem ZPM_INTERFACE_CART;
    public static BlockItem ZPM_HUB;

    private SGItems() {
    }

    /**
     * Field declaration order does not matter here; the call order below sets the creative tab
     * order. For example, the Mk2 generator is listed right after the Mk1 generator, and the
     * naquadah block after the ring panel.
     */
    public static void register(final RegistrySink<Item> sink) {
        SGItems.STARGATE_RING = SGItems.registerBlock(sink, SGBlocks.STARGATE_RING);
        SGItems.STARGATE_CHEVRON = SGItems.registerBlock(sink, SGBlocks.STARGATE_CHEVRON);
        SGItems.STARGATE_BASE = SGItems.registerBlock(sink, SGBlocks.STARGATE_BASE);
        SGItems.STARGATE_BASE_PEGASUS = SGItems.registerBlock(sink, SGBlocks.STARGATE_BASE_PEGASUS);
        SGItems.STARGATE_BASE_UNIVERSE = SGItems.registerBlock(sink, SGBlocks.STARGATE_BASE_UNIVERSE);
        SGItems.SUPERGATE_RING = SGItems.registerBlock(sink, SGBlocks.SUPERGATE_RING);
        SGItems.SUPERGATE_CHEVRON = SGItems.registerBlock(sink, SGBlocks.SUPERGATE_CHEVRON);
        SGItems.SUPERGATE_BASE = SGItems.registerBlock(sink, SGBlocks.SUPERGATE_BASE);
        // Spawner block items are not kept in fields, but `registerBlock` still adds each one to
        // the tab list at this point in the order.
        SGBlocks.SPAWNERS.forEach(spawner -> SGItems.registerBlock(sink, spawner));
        SGItems.DHD = SGItems.registerBlock(sink, SGBlocks.DHD);
        SGItems.DHD_PEGASUS = SGItems.registerBlock(sink, SGBlocks.DHD_PEGASUS);
        SGItems.NAQUADAH_ORE = SGItems.registerBlock(sink, SGBlocks.NAQUADAH_ORE);
        SGItems.POWER_UNIT = SGItems.registerBlock(sink, SGBlocks.POWER_UNIT);
        SGItems.NAQUADAH_GENERATOR_MK1 = SGItems.registerBlock(sink, SGBlocks.NAQUADAH_GENERATOR_MK1);
        SGItems.NAQUADAH_GENERATOR_MK2 = SGItems.registerBlock(sink, SGBlocks.NAQUADAH_GENERATOR_MK2);
        SGItems.ASGARD_OBELISK = SGItems.registerBlock(sink, SGBlocks.ASGARD_OBELISK);
        SGItems.ASGARD_OBELISK_KNOTWORK = SGItems.registerBlock(sink, SGBlocks.ASGARD_OBELISK_KNOTWORK);
        SGItems.RING_PLATFORM = SGItems.registerBlock(sink, SGBlocks.RING_PLATFORM);
        SGItems.RING_PLATFORM_CEILING = SGItems.registerBlock(sink, SGBlocks.RING_PLATFORM_CEILING);
        SGItems.RING_PANEL = SGItems.registerBlock(sink, SGBlocks.RING_PANEL);
        SGItems.NAQUADAH_BLOCK = SGItems.registerBlock(sink, SGBlocks.NAQUADAH_BLOCK);
        // Plain materials use the base `Item` with unchanged properties, because the settings step
        // is the identity.
        SGItems.NAQUADAH = SGItems.register(sink, "naquadah", Item::new, UnaryOperator.identity());
        SGItems.NAQUADAH_INGOT = SGItems.register(sink, "naquadah_ingot", Item::new, UnaryOperator.identity());
        SGItems.CORE_CRYSTAL = SGItems.register(sink, "core_crystal", Item::new, UnaryOperator.identity());
        SGItems.CONTROLLER_CRYSTAL = SGItems.register(sink, "controller_crystal", Item::new, UnaryOperator.identity());
        SGItems.IRIS_BLADE = SGItems.register(sink, "iris_blade", Item::new, UnaryOperator.identity());
        // One item class serves both the metal iris and the shield upgrade; only the `IrisTypes`
        // value passed to the constructor differs.
        SGItems.IRIS_UPGRADE = SGItems.register(sink, "iris_upgrade", properties -> new IrisUpgradeItem(properties, IrisTypes.METAL), UnaryOperator.identity());
        SGItems.SHIELD_UPGRADE = SGItems.register(sink, "shield_upgrade", properties -> new IrisUpgradeItem(properties, IrisTypes.SHIELD), UnaryOperator.identity());
        SGItems.SHIELD_CONSOLE = SGItems.registerBlock(sink, SGBlocks.SHIELD_CONSOLE);
        SGItems.CITY_SHIELD_GENERATOR = SGItems.registerBlock(sink, SGBlocks.CITY_SHIELD_GENERATOR);
        // Tools, devices and the ZPM stack to 1, while crafting materials keep the default stack
        // size.
        SGItems.ZPM = SGItems.register(sink, "zpm", ZpmItem::new, properties -> properties.stacksTo(1));
        SGItems.ZPM_CONSOLE = SGItems.registerBlock(sink, SGBlocks.ZPM_CONSOLE);
        SGItems.ZPM_INTERFACE_CART = SGItems.registerBlock(sink, SGBlocks.ZPM_INTERFACE_CART);
        SGItems.ZPM_HUB = SGItems.registerBlock(sink, SGBlocks.ZPM_HUB);
        SGItems.CHEVRON_UPGRADE = SGItems.register(sink, "chevron_upgrade", ChevronUpgradeItem::new, UnaryOperator.identity());
        // Epic rarity is the only property change on this upgrade.
        SGItems.INVULNERABILITY_UPGRADE = SGItems.register(sink, "invulnerability_upgrade", InvulnerabilityUpgradeItem::new, properties -> properties.rarity(Rarity.EPIC));
        SGItems.ZAT = SGItems.register(sink, "zat", ZatItem::new, properties -> properties.stacksTo(1));
        SGItems.RING_REMOTE = SGItems.register(sink, "ring_remote", RingRemoteItem::new, properties -> properties.stacksTo(1));
        // As with the iris items, one upgrade class covers both gate types, chosen by the
        // `GateTypes` value.
        SGItems.PEGASUS_UPGRADE = SGItems.register(sink, "pegasus_upgrade", properties -> new GateTypeUpgradeItem(properties, GateTypes.PEGASUS), UnaryOperator.identity());
        SGItems.UNIVERSE_UPGRADE = SGItems.register(sink, "universe_upgrade", properties -> new GateTypeUpgradeItem(properties, GateTypes.UNIVERSE), UnaryOperator.identity());
        SGItems.TOLLAN_PHASE_SHIFT_DEVICE = SGItems.register(sink, "tollan_phase_shift_device", Item::new, properties -> properties.stacksTo(1));
        // The PDD is the only tool given a separate sneak-on-block action, `openPddOnGate`. Each
        // of the other tools passes one action, which `ToolItem` uses for both cases.
        SGItems.PDD = SGItems.register(sink, "pdd", properties -> new ToolItem(properties, ToolActions::openPdd, ToolActions::openPddOnGate), properties -> properties.stacksTo(1));
        SGItems.GATE_CONTROL_TABLET = SGItems.register(sink, "gate_control_tablet", properties -> new ToolItem(properties, ToolActions::openTablet), properties -> properties.stacksTo(1));
        SGItems.EDD = SGItems.register(sink, "edd", properties -> new ToolItem(properties, ExplorerDialer::open), properties -> properties.stacksTo(1));
        SGItems.GDO = SGItems.register(sink, "gdo", properties -> new ToolItem(properties, ToolActions::openGdo), properties -> properties.stacksTo(1));
        SGItems.CONFIGURATOR = SGItems.register(sink, "configurator", properties -> new ToolItem(properties, ToolActions::openConfigurator), properties -> properties.stacksTo(1));
        SGItems.MALP = SGItems.register(sink, "malp", MalpItem::new, properties -> properties.stacksTo(1));
        SGItems.MALP_CONSOLE = SGItems.registerBlock(sink, SGBlocks.MALP_CONSOLE);
        SGItems.DIALING_COMPUTER = SGItems.registerBlock(sink, SGBlocks.DIALING_COMPUTER);
        SGItems.OFFICE_CHAIR = SGItems.registerBlock(sink, SGBlocks.OFFICE_CHAIR);
        SGItems.MALP_TABLET = SGItems.register(sink, "malp_tablet", MalpTabletItem::new, properties -> properties.stacksTo(1));
        SGItems.BATTERY = SGItems.register(sink, "battery", BatteryItem::new, properties -> properties.stacksTo(1));
        SGItems.BATTERY_CHARGER = SGItems.registerBlock(sink, SGBlocks.BATTERY_CHARGER);
        SGItems.ENERGY_CONVERTER = SGItems.registerBlock(sink, SGBlocks.ENERGY_CONVERTER);
        SGItems.PUDDLE_JUMPER = SGItems.register(sink, "puddle_jumper", PuddleJumperItem::new, properties -> properties.stacksTo(1));
    }

    /**
     * Registered under the mod's "battery_recharge" id, apart from the item sink, so a caller must
     * invoke this separately.
     */
    public static void registerRecipeSerializers(final RegistrySink<RecipeSerializer<?>> sink) {
        sink.register(ResourceKey.create(Registries.RECIPE_SERIALIZER, SGCraft.id("battery_recharge")), BatteryRechargeRecipe.SERIALIZER);
    }

    // ==== Registration helpers ====

    private static <I extends Item> I register(final RegistrySink<Item> sink, final String name, final Function<Item.Properties, I> factory, final UnaryOperator<Item.Properties> settings) {
        // Standalone items get their id from the given name inside the mod's namespace.
        final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, SGCraft.id(name));
        // The id is set on a fresh `Properties` first, then the `settings` tweak is applied, and
        // only then does the factory build the item. This way the item is created from properties
        // that already carry its registry key.
        final I item = factory.apply(settings.apply(new Item.Properties().setId(key)));
        sink.register(key, item);
        // Adding the item after `sink.register` means every listed item has already been handed to
        // the sink.
        SGItems.TAB_ITEMS.add(item);
        return item;
    }

    /**
     * Stacks to seed the creative tab with, in registration order; the battery
     * is followed by an extra stack from {@link BatteryItem#fullAtAnyCapacity()}.
     */
    public static List<ItemStack> tabItems() {
        // A new list of new stacks is built on each call, so callers may change the result without
        // affecting later calls.
        final List<ItemStack> stacks = new ArrayList<>();
        for (final Item item : SGItems.TAB_ITEMS) {
            stacks.add(new ItemStack(item));
            // The match is by identity with the registered battery instance. If the list holds
            // battery then battery charger, the result is a plain battery stack, then the extra
            // battery stack, then the charger stack. If `register` has not run, the list is empty
            // and the result is empty.
            if (item == SGItems.BATTERY) {
                stacks.add(BatteryItem.fullAtAnyCapacity());
            }
        }
        return stacks;
    }

    /**
     * A new key is created on each call; it is equal each time because the id is fixed.
     */
    public static ResourceKey<CreativeModeTab> tabKey() {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, SGCraft.id("sgcraft"));
    }

    /**
     * Returns a translatable component, so the shown text comes from the language files under this
     * key.
     */
    public static Component tabTitle() {
        return Component.translatable("itemGroup.sgcraft");
    }

    /**
     * The item id is not passed in but read from the block registry. The block must therefore
     * already be registered, or the item will not get the block's id.
     */
    private static BlockItem registerBlock(final RegistrySink<Item> sink, final Block block) {
        final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        // `useBlockDescriptionPrefix` makes the item use the block's description key, so block and
        // item show the same name.
        final BlockItem item = new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix());
        sink.register(key, item);
        SGItems.TAB_ITEMS.add(item);
        return item;
    }
}
