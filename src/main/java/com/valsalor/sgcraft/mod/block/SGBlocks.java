/*
 * Holds static references to the mod's blocks, all filled by register(sink); until it runs, every
 * field except SPAWNERS is null and SPAWNERS is empty. Each block goes through the private
 * register helper. The helper builds a registry key from SGCraft.id, applies shared default
 * properties, lets the factory override them and build the block, then hands the block to the
 * sink. Factories chain calls onto the defaults, so anything they don't set stays at metal sound,
 * metal color, strength 1.5/6 and tool-required drops. SPAWNERS is appended to rather than reset,
 * so each call of register adds seven entries.
 */
package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.generator.GeneratorMark;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlock;
import com.valsalor.sgcraft.mod.obelisk.AsgardObeliskBlock;
import com.valsalor.sgcraft.mod.obelisk.ObeliskKind;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.rings.RingPanelBlock;
import com.valsalor.sgcraft.mod.rings.RingPlatformBlock;
import com.valsalor.sgcraft.mod.shield.CityShieldBlock;
import com.valsalor.sgcraft.mod.shield.ShieldConsoleBlock;
import com.valsalor.sgcraft.mod.zpm.ZpmDevice;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The mod's blocks and their registration.
 */
public final class SGBlocks {

    /**
     * Not final, because each field is assigned inside register; reading one before register has
     * run gives null.
     */
    public static RingBlock STARGATE_RING;
    public static RingBlock STARGATE_CHEVRON;
    public static StargateBaseBlock STARGATE_BASE;
    public static StargateBaseBlock STARGATE_BASE_PEGASUS;
    public static StargateBaseBlock STARGATE_BASE_UNIVERSE;

    /** Supergate components. */
    public static RingBlock SUPERGATE_RING;
    public static RingBlock SUPERGATE_CHEVRON;
    /** The Supergate base. */
    public static StargateBaseBlock SUPERGATE_BASE;

    /** The event horizon and its light block. */
    public static EventHorizonBlock EVENT_HORIZON;
    public static EventHorizonLightBlock EVENT_HORIZON_LIGHT;

    /** Per-gate spawner blocks:
     * <ul>
     *   <li>Milky Way Stargate</li>
     *   <li>Pegasus Stargate</li>
     *   <li>Universe Stargate</li>
     *   <li>Milky Way Supergate</li>
     *   <li>Pegasus Supergate</li>
     *   <li>Universe Supergate</li>
     *   <li>Ori Supergate</li>
     * </ul>
     * */
    public static final List<GateSpawnerBlock> SPAWNERS = new ArrayList<>();

    /** The Milky Way DHD. */
    public static DhdBlock DHD;
    /** The Pegasus DHD. */
    public static DhdBlock DHD_PEGASUS;

    /**
     * Typed as plain Block, because the ore is a vanilla DropExperienceBlock and the storage block
     * a plain Block.
     */
    public static Block NAQUADAH_ORE;
    public static Block NAQUADAH_BLOCK;

    public static PowerUnitBlock POWER_UNIT;
    public static NaquadahGeneratorBlock NAQUADAH_GENERATOR_MK1;
    public static AsgardObeliskBlock ASGARD_OBELISK;
    public static AsgardObeliskBlock ASGARD_OBELISK_KNOTWORK;
    public static RingPlatformBlock RING_PLATFORM;
    public static RingPlatformBlock RING_PLATFORM_CEILING;
    public static RingPanelBlock RING_PANEL;

    public static NaquadahGeneratorBlock NAQUADAH_GENERATOR_MK2;
    public static MalpConsoleBlock MALP_CONSOLE;
    public static DialingComputerBlock DIALING_COMPUTER;
    public static OfficeChairBlock OFFICE_CHAIR;
    public static BatteryChargerBlock BATTERY_CHARGER;
    public static EnergyConverterBlock ENERGY_CONVERTER;
    public static ShieldConsoleBlock SHIELD_CONSOLE;
    public static CityShieldBlock CITY_SHIELD_GENERATOR;

    /** ZPM devices.
     * <ul>
     *   <li>Console</li>
     *   <li>Interface cart</li>
     *   <li>Hub</li>
     * </ul>
     * */
    public static ZpmDeviceBlock ZPM_CONSOLE;
    public static ZpmDeviceBlock ZPM_INTERFACE_CART;
    public static ZpmDeviceBlock ZPM_HUB;

    /**
     * Static holder only, never instantiated.
     */
    private SGBlocks() {}

    /**
     * Fields are assigned in call order, so a factory can only use blocks registered above it in
     * this method.
     */
    public static void register(final RegistrySink<Block> sink) {
        STARGATE_RING = register(sink, "stargate_ring", p -> new RingBlock(p, false));
        STARGATE_CHEVRON = register(sink, "stargate_chevron", p -> new RingBlock(p, true));
        STARGATE_BASE = register(sink, "stargate_base", p -> new StargateBaseBlock(p, GateTypes.MILKY_WAY));
        STARGATE_BASE_PEGASUS = register(sink, "stargate_base_pegasus", p -> new StargateBaseBlock(p, GateTypes.PEGASUS));
        STARGATE_BASE_UNIVERSE = register(sink, "stargate_base_universe", p -> new StargateBaseBlock(p, GateTypes.UNIVERSE));

        SUPERGATE_RING = register(sink, "supergate_ring", p -> new RingBlock(p, false, true));
        SUPERGATE_CHEVRON = register(sink, "supergate_chevron", p -> new RingBlock(p, true, true));
        // The Supergate base uses the Milky Way gate type with the supergate flag set. Supergate
        // spawners of other types are registered separately below.
        SUPERGATE_BASE = register(sink, "supergate_base", p -> new StargateBaseBlock(p, GateTypes.MILKY_WAY, true));

        // Stargates come first, then Supergates, each in Milky Way, Pegasus, Universe order. That
        // puts SPAWNERS indices 0 to 5 in this order and Ori at 6, matching the field's list.
        for (final boolean supergate : new boolean[] {false, true}) {
            final String suffix = supergate ? "supergate" : "stargate";
            for (final ResourceKey<GateType> type : List.of(
                    GateTypes.MILKY_WAY, GateTypes.PEGASUS, GateTypes.UNIVERSE)) {
                // The name is the gate type key's path plus the suffix: for a key path P and
                // supergate true it is P_supergate_spawner.
                final String name = type.identifier().getPath() + "_" + suffix + "_spawner";
                // The factory runs at once inside register, so the loop variables type and
                // supergate it captures are the current iteration's values.
                SPAWNERS.add(register(sink, name, p -> new GateSpawnerBlock(
                        p.sound(SoundType.STONE).mapColor(MapColor.STONE).noLootTable(), type, supergate)));
            }
        }
        // Ori gets only a Supergate spawner, registered after the loop so it sits last in
        // SPAWNERS.
        SPAWNERS.add(register(sink, "ori_supergate_spawner", p -> new GateSpawnerBlock(
                p.sound(SoundType.STONE).mapColor(MapColor.STONE).noLootTable(), GateTypes.ORI, true)));
        DHD = register(sink, "dhd", p -> new DhdBlock(p.noOcclusion(), GateTypes.MILKY_WAY));
        // Hardness -1 makes the event horizon unbreakable by mining, and it cannot be pushed. It
        // has no collision, occlusion or loot.
        EVENT_HORIZON = register(sink, "event_horizon", p -> new EventHorizonBlock(p
                .noCollision().noOcclusion().noLootTable().strength(-1.0F, 3_600_000.0F)
                .pushReaction(PushReaction.IMMOVEABLE)
                .mapColor(MapColor.NONE)));
        // Unlike the event horizon, the light block is replaceable and pops when pushed, so other
        // blocks and pistons can displace it.
        EVENT_HORIZON_LIGHT = register(sink, "event_horizon_light", p -> new EventHorizonLightBlock(p
                .noCollision().noOcclusion().noLootTable().replaceable().strength(-1.0F, 3_600_000.0F)
                .pushReaction(PushReaction.POPPED)
                .mapColor(MapColor.NONE)));
        DHD_PEGASUS = register(sink, "dhd_pegasus", p -> new DhdBlock(p.noOcclusion(), GateTypes.PEGASUS));
        // Drops between 2 and 5 experience, both ends included, and overrides the metal defaults
        // with stone color and sound at strength 3/3.
        NAQUADAH_ORE = register(sink, "naquadah_ore", p -> new DropExperienceBlock(UniformInt.of(2, 5), p
                .mapColor(MapColor.STONE).sound(SoundType.STONE).strength(3.0F, 3.0F)));
        // Only the strength changes; sound, color and the tool requirement stay at the shared
        // defaults.
        NAQUADAH_BLOCK = register(sink, "naquadah_block", p -> new Block(p.strength(5.0F, 6.0F)));
        POWER_UNIT = register(sink, "power_unit", p -> new PowerUnitBlock(p.strength(1.5F, 10.0F)));
        ASGARD_OBELISK = register(sink, "asgard_obelisk", p -> new AsgardObeliskBlock(
                p.strength(3.0F, 15.0F).sound(SoundType.STONE).mapColor(MapColor.STONE).noOcclusion()
                        .pushReaction(PushReaction.IMMOVEABLE),
                ObeliskKind.HAMMER));
        ASGARD_OBELISK_KNOTWORK = register(sink, "asgard_obelisk_knotwork", p -> new AsgardObeliskBlock(
                p.strength(3.0F, 15.0F).sound(SoundType.STONE).mapColor(MapColor.SAND).noOcclusion()
                        .pushReaction(PushReaction.IMMOVEABLE),
                ObeliskKind.KNOTWORK));
        RING_PLATFORM = register(sink, "ring_platform", p -> new RingPlatformBlock(
                p.strength(5.0F, 20.0F).sound(SoundType.METAL).mapColor(MapColor.METAL)
                        .pushReaction(PushReaction.IMMOVEABLE), false));
        RING_PLATFORM_CEILING = register(sink, "ring_platform_ceiling", p -> new RingPlatformBlock(
                p.strength(5.0F, 20.0F).sound(SoundType.METAL).mapColor(MapColor.METAL)
                        .pushReaction(PushReaction.IMMOVEABLE), true));
        RING_PANEL = register(sink, "ring_panel", p -> new RingPanelBlock(
                p.strength(2.0F).sound(SoundType.METAL).mapColor(MapColor.GOLD).noOcclusion().noCollision()));
        NAQUADAH_GENERATOR_MK1 = register(sink, "naquadah_generator_mk1",
                p -> new NaquadahGeneratorBlock(p.strength(4.0F, 20.0F).noOcclusion(),
                        GeneratorMark.ONE));
        NAQUADAH_GENERATOR_MK2 = register(sink, "naquadah_generator_mk2",
                p -> new NaquadahGeneratorBlock(p.strength(4.0F, 20.0F).noOcclusion(),
                        GeneratorMark.TWO));
        MALP_CONSOLE = register(sink, "malp_console",
                p -> new MalpConsoleBlock(p.noOcclusion()
                                                    .pushReaction(PushReaction.IMMOVEABLE)));
        // A method reference passes the shared defaults through unchanged, so the charger keeps
        // metal sound and strength 1.5/6.
        BATTERY_CHARGER = register(sink, "battery_charger", BatteryChargerBlock::new);
        DIALING_COMPUTER = register(sink, "dialing_computer",
                p -> new DialingComputerBlock(p.noOcclusion()
                                                         .pushReaction(PushReaction.IMMOVEABLE)));
        OFFICE_CHAIR = register(sink, "office_chair",
                p -> new OfficeChairBlock(p.noOcclusion().strength(0.8F, 1.0F)
                                                     .sound(SoundType.WOOL).mapColor(MapColor.COLOR_BLACK)));
        ENERGY_CONVERTER = register(sink, "energy_converter",
                EnergyConverterBlock::new);
        SHIELD_CONSOLE = register(sink, "shield_console",
                p -> new ShieldConsoleBlock(p.strength(1.5F, 10.0F)));
        CITY_SHIELD_GENERATOR = register(sink, "city_shield_generator",
                p -> new CityShieldBlock(p.strength(5.0F, 2000.0F)));
        ZPM_CONSOLE = register(sink, "zpm_console",
                p -> new ZpmDeviceBlock.Single(p.noOcclusion(),
                        ZpmDevice.CONSOLE));
        ZPM_INTERFACE_CART = register(sink, "zpm_interface_cart",
                p -> new ZpmDeviceBlock.Single(p.noOcclusion(),
                        ZpmDevice.CART));
        ZPM_HUB = register(sink, "zpm_hub",
                p -> new ZpmDeviceBlock.Hub(p.noOcclusion()));
    }

    private static <B extends Block> B register(final RegistrySink<Block> sink, final String name,
                                                final Function<BlockBehaviour.Properties, B> factory) {
        // setId below gives the properties the same key the sink registers the block under.
        final var key = ResourceKey.create(Registries.BLOCK, SGCraft.id(name));
        // shared defaults; each factory overrides what it needs
        final B block = factory.apply(BlockBehaviour.Properties.of().setId(key)
                                              .mapColor(MapColor.METAL).sound(SoundType.METAL)
                                              .strength(1.5F, 6.0F).requiresCorrectToolForDrops());
        // The block is built before it is registered, and the same instance is returned to be
        // stored in the static field.
        sink.register(key, block);
        return block;
    }
}
