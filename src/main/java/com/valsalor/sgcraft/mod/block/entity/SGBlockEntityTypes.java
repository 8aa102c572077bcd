/*
 * Builds each of the mod's block entity types from a constructor reference and the set of blocks
 * allowed to hold it, stores it in a public static field, and hands it to the given sink under a
 * key in the block entity type registry. The fields stay null until register runs, so it must run
 * before any block entity is created: MalpConsoleBlockEntity and PowerUnitBlockEntity pass
 * MALP_CONSOLE and POWER_UNIT to their super constructors.
 */
package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlockEntity;
import com.valsalor.sgcraft.mod.obelisk.AsgardObeliskBlockEntity;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.rings.RingPlatformBlockEntity;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The mod's block entity types (one {@code BlockEntityType} may serve several
 * blocks), registered through the neutral {@link RegistrySink}.
 */
public final class SGBlockEntityTypes {
    /**
     * Written once by register and read afterwards by the block entity constructors; reading any
     * of these before register returns null.
     */
    public static BlockEntityType<StargateBaseBlockEntity> STARGATE_BASE;
    public static BlockEntityType<DhdBlockEntity> DHD;
    public static BlockEntityType<GateSpawnerBlockEntity> GATE_SPAWNER;
    public static BlockEntityType<PowerUnitBlockEntity> POWER_UNIT;
    public static BlockEntityType<NaquadahGeneratorBlockEntity> NAQUADAH_GENERATOR;
    public static BlockEntityType<AsgardObeliskBlockEntity> ASGARD_OBELISK;
    public static BlockEntityType<RingPlatformBlockEntity> RING_PLATFORM;
    public static BlockEntityType<BatteryChargerBlockEntity> BATTERY_CHARGER;
    public static BlockEntityType<EnergyConverterBlockEntity> ENERGY_CONVERTER;
    public static BlockEntityType<MalpConsoleBlockEntity> MALP_CONSOLE;
    public static BlockEntityType<DialingComputerBlockEntity> DIALING_COMPUTER;
    public static BlockEntityType<CityShieldBlockEntity> CITY_SHIELD;
    public static BlockEntityType<ZpmDeviceBlockEntity> ZPM_DEVICE;

    /**
     * A static holder only, so there are no instances.
     */
    private SGBlockEntityTypes() {
    }

    /**
     * Each pair assigns a field and then registers that same object, so the field and the registry
     * entry stay identical. A second call would build and register new type objects.
     */
    public static void register(final RegistrySink<BlockEntityType<?>> sink) {
        // Set.of throws on a null element, so every listed SGBlocks field must already hold its
        // block when this runs. It also throws on duplicate elements, so listing the same block
        // twice fails here. Four gate bases share this one type.
        STARGATE_BASE = new BlockEntityType<>(StargateBaseBlockEntity::new,
                Set.of(SGBlocks.STARGATE_BASE, SGBlocks.STARGATE_BASE_PEGASUS, SGBlocks.STARGATE_BASE_UNIVERSE,
                        SGBlocks.SUPERGATE_BASE));
        // The key path, not the field name, is the id Minecraft writes into saved chunk data for
        // these block entities, so renaming it loses existing saves.
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("stargate_base")), STARGATE_BASE);
        DHD = new BlockEntityType<>(DhdBlockEntity::new, Set.of(SGBlocks.DHD, SGBlocks.DHD_PEGASUS));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("dhd")), DHD);
        // Set.copyOf takes whatever SPAWNERS holds at this moment. Unlike Set.of, it folds
        // duplicates instead of throwing, but it still rejects nulls.
        GATE_SPAWNER = new BlockEntityType<>(GateSpawnerBlockEntity::new, Set.copyOf(SGBlocks.SPAWNERS));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("gate_spawner")), GATE_SPAWNER);
        POWER_UNIT = new BlockEntityType<>(PowerUnitBlockEntity::new, Set.of(SGBlocks.POWER_UNIT));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("power_unit")), POWER_UNIT);
        NAQUADAH_GENERATOR = new BlockEntityType<>(NaquadahGeneratorBlockEntity::new,
                Set.of(SGBlocks.NAQUADAH_GENERATOR_MK1, SGBlocks.NAQUADAH_GENERATOR_MK2));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("naquadah_generator")),
                NAQUADAH_GENERATOR);
        ASGARD_OBELISK = new BlockEntityType<>(AsgardObeliskBlockEntity::new,
                Set.of(SGBlocks.ASGARD_OBELISK, SGBlocks.ASGARD_OBELISK_KNOTWORK));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("asgard_obelisk")), ASGARD_OBELISK);
        RING_PLATFORM = new BlockEntityType<>(RingPlatformBlockEntity::new,
                Set.of(SGBlocks.RING_PLATFORM, SGBlocks.RING_PLATFORM_CEILING));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("ring_platform")), RING_PLATFORM);
        BATTERY_CHARGER = new BlockEntityType<>(BatteryChargerBlockEntity::new, Set.of(SGBlocks.BATTERY_CHARGER));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("battery_charger")),
                BATTERY_CHARGER);
        ENERGY_CONVERTER = new BlockEntityType<>(EnergyConverterBlockEntity::new, Set.of(SGBlocks.ENERGY_CONVERTER));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("energy_converter")),
                ENERGY_CONVERTER);
        // MalpConsoleBlockEntity's constructor reads this field, so consoles can only be built
        // after this line has run.
        MALP_CONSOLE = new BlockEntityType<>(MalpConsoleBlockEntity::new, Set.of(SGBlocks.MALP_CONSOLE));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("malp_console")), MALP_CONSOLE);
        DIALING_COMPUTER = new BlockEntityType<>(DialingComputerBlockEntity::new, Set.of(SGBlocks.DIALING_COMPUTER));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("dialing_computer")),
                DIALING_COMPUTER);
        CITY_SHIELD = new BlockEntityType<>(CityShieldBlockEntity::new, Set.of(SGBlocks.CITY_SHIELD_GENERATOR));
        // Here the key path and the field name differ; the path is what gets persisted.
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("city_shield_generator")),
                CITY_SHIELD);
        // The console, the interface cart and the hub are three blocks served by one type, so all
        // three are built by ZpmDeviceBlockEntity::new.
        ZPM_DEVICE = new BlockEntityType<>(ZpmDeviceBlockEntity::new,
                Set.of(SGBlocks.ZPM_CONSOLE, SGBlocks.ZPM_INTERFACE_CART, SGBlocks.ZPM_HUB));
        sink.register(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, SGCraft.id("zpm_device")), ZPM_DEVICE);
    }
}
