/*
 * Connects the platform-independent mod to the Fabric loader, all from one onInitialize call.
 * After the common init, it creates the mod's own registries and fills them, then registers
 * content into the game's built-in registries. It also attaches energy lookups, registers packets,
 * and hooks block breaking, loot, biomes, server lifecycle, ticks, chunk loads, connections,
 * entity tracking and commands. The common classes never touch a registry themselves; each gets a
 * callback that forwards a key and value into the matching registry. Order matters: the custom
 * registries exist before anything is put in them, and the energy lookups come after the block
 * entity types and items they name.
 */
package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.AddressReach;
import com.valsalor.sgcraft.api.addressbook.AddressBookProvider;
import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.IrisType;
import com.valsalor.sgcraft.mod.SGBuiltIns;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.command.SGCommands;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.entity.SGEntityTypes;
import com.valsalor.sgcraft.mod.gate.GateProtection;
import com.valsalor.sgcraft.mod.gate.SGGateTypes;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.registry.SGRegistries;
import com.valsalor.sgcraft.mod.sound.SGSounds;
import com.valsalor.sgcraft.mod.villager.SGVillagers;
import com.valsalor.sgcraft.mod.worldgen.ChestLoot;
import com.valsalor.sgcraft.mod.worldgen.GateAddressBookFunction;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOre;
import com.valsalor.sgcraft.mod.worldgen.StructureGates;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.registry.FabricRegistryBuilder;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.GenerationStep;

import team.reborn.energy.api.EnergyStorage;

/**
 * Holds no state; the loader instantiates it and calls onInitialize once.
 */
public final class SGCraftFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        SGCraft.init();

        // Create the SGCraft registries, then fill them with the built-ins.
        final Map<ResourceKey<?>, Registry<?>> created = new HashMap<>();
        // The map keeps each new registry by its key so the typed lookups below can fetch it; it
        // is used only inside this method.
        SGRegistries.createAll(new SGRegistries.Creator() {
            @Override
            public <T> void create(final ResourceKey<Registry<T>> key) {
                // buildAndRegister both builds the registry and adds it to the root registry, so
                // it can be found by this key for the rest of the game.
                created.put(key, FabricRegistryBuilder.create(key).buildAndRegister());
            }
        });

        // The casts are unchecked because the map erases the element type; they hold only if
        // SGRegistries created each key with the matching type. A key that createAll never passed
        // to create gives null here, and the first register call would then throw.
        @SuppressWarnings("unchecked") final Registry<GateType> gateTypes = (Registry<GateType>) created.get(SGCraftRegistries.GATE_TYPE);
        // The same pattern repeats for each custom registry: fetch it, then hand the built-ins a
        // callback that registers one key and value into it.
        SGGateTypes.register((key, type) -> Registry.register(gateTypes, key, type));
        @SuppressWarnings("unchecked") final Registry<AddressReach> reaches = (Registry<AddressReach>) created.get(SGCraftRegistries.ADDRESS_REACH);
        SGBuiltIns.registerReaches((key, reach) -> Registry.register(reaches, key, reach));
        @SuppressWarnings("unchecked") final Registry<GateProperty<?>> properties = (Registry<GateProperty<?>>) created.get(SGCraftRegistries.GATE_PROPERTY);
        SGBuiltIns.registerProperties((key, property) -> Registry.register(properties, key, property));
        @SuppressWarnings("unchecked") final Registry<IrisType> irisTypes = (Registry<IrisType>) created.get(SGCraftRegistries.IRIS_TYPE);
        SGBuiltIns.registerIrisTypes((key, type) -> Registry.register(irisTypes, key, type));
        @SuppressWarnings("unchecked") final Registry<EnergySourceProvider> energy = (Registry<EnergySourceProvider>) created.get(SGCraftRegistries.ENERGY_SOURCE_PROVIDER);
        SGBuiltIns.registerEnergySources((key, provider) -> Registry.register(energy, key, provider));
        @SuppressWarnings("unchecked") final Registry<AddressBookProvider> books = (Registry<AddressBookProvider>) created.get(SGCraftRegistries.ADDRESS_BOOK_PROVIDER);
        SGBuiltIns.registerAddressBooks((key, provider) -> Registry.register(books, key, provider));
        @SuppressWarnings("unchecked") final Registry<EnergyBridge> bridges = (Registry<EnergyBridge>) created.get(SGCraftRegistries.ENERGY_BRIDGE);
        SGBuiltIns.registerEnergyBridges((key, bridge) -> Registry.register(bridges, key, bridge));

        // Menus, then the content.
        SGBuiltIns.registerMenus((key, menu) -> Registry.register(BuiltInRegistries.MENU, key, menu));
        // From here each content class gets a registrar for one vanilla registry; the class picks
        // its own keys and values.
        SGBlocks.register((key, block) -> Registry.register(BuiltInRegistries.BLOCK, key, block));
        SGSounds.register((key, sound) -> Registry.register(BuiltInRegistries.SOUND_EVENT, key, sound));
        StructureGates.register((key, type) -> Registry.register(BuiltInRegistries.STRUCTURE_PIECE, key, type));
        NaquadahOre.register((key, type) -> Registry.register(BuiltInRegistries.FEATURE_TYPE, key, type));
        GateAddressBookFunction.register((key, type) -> Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, key, type));
        SGDataComponents.register((key, type) -> Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, key, type));
        SGItems.register((key, item) -> Registry.register(BuiltInRegistries.ITEM, key, item));
        SGBlockEntityTypes.register((key, type) -> Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, key, type));
        SGEntityTypes.register((key, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type));

        // Energy storages: the power unit, ring platform and charger expose one on every side;
        // batteries expose one as items.
        EnergyStorage.SIDED.registerForBlockEntity((unit, side) -> unit.handler(FeSinkEnergyFabric::new), SGBlockEntityTypes.POWER_UNIT);
        // The ring platform uses the same sink wrapper as the power unit.
        EnergyStorage.SIDED.registerForBlockEntity((platform, side) -> platform.handler(FeSinkEnergyFabric::new), SGBlockEntityTypes.RING_PLATFORM);
        // The charger gets a different wrapper type from the two sink blocks above.
        EnergyStorage.SIDED.registerForBlockEntity((charger, side) -> charger.handler(BatteryChargerEnergyFabric::new), SGBlockEntityTypes.BATTERY_CHARGER);
        // Each battery stack gets a new wrapper built only from the item context; the stack
        // argument is not used.
        EnergyStorage.ITEM.registerForItems((stack, context) -> new BatteryEnergyFabric(context), SGItems.BATTERY);

        // Recipe serializers are registered after the items.
        SGItems.registerRecipeSerializers((key, serializer) -> Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, key, serializer));
        // Chunk ticket types used by MalpLinks.
        MalpLinks.registerTickets((key, ticket) -> Registry.register(BuiltInRegistries.TICKET_TYPE, key, ticket));
        // DHD point of interest, then the villager professions.
        PoiHelper.register(SGVillagers.DHD.identifier(), 1, 1, SGVillagers.dhdStates());
        // The point of interest above uses one ticket and a search distance of 1 over the DHD
        // block states; the professions are registered after it.
        SGVillagers.registerProfessions((key, profession) -> Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, profession));

        // One creative tab holding the mod's items.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SGItems.tabKey(), FabricCreativeModeTab.builder()
                .title(SGItems.tabTitle())
                .icon(() -> new ItemStack(SGItems.STARGATE_CHEVRON))
                .displayItems((parameters, output) -> SGItems.tabItems().forEach(output::accept))
                .build());

        // Packets declared in SGNetwork get registered with Fabric.
        SGNetwork.serverbound().forEach(SGCraftFabric::serverbound);
        // Clientbound specs only get their codec registered; serverbound specs also get a
        // receiver.
        SGNetwork.clientbound().forEach(spec -> clientbound(spec));

        // Server players may only break blocks that the gate protection allows.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)
                        || GateProtection.mayBreak(serverPlayer, serverLevel, pos));

        // ChestLoot::addTo runs on the drops of every loot table as they are produced.
        LootTableEvents.MODIFY_DROPS.register(ChestLoot::addTo);
        // Every biome gets the placed feature in its underground ore step; the feature is found by
        // this key.
        BiomeModifications.addFeature(
                BiomeSelectors.all(),
                GenerationStep.Decoration.UNDERGROUND_ORES,
                ResourceKey.create(Registries.PLACED_FEATURE, SGCraft.id("naquadah_ore")));
        // The three SERVER_STARTING callbacks run in registration order: structure gates, then the
        // server state, then the ore.
        ServerLifecycleEvents.SERVER_STARTING.register((StructureGates::prepare));
        ServerLifecycleEvents.SERVER_STARTING.register((SGServer::starting));
        // The two END_SERVER_TICK handlers also run in registration order, SGServer before
        // NaquadahOre.
        ServerTickEvents.END_SERVER_TICK.register(SGServer::tick);
        ServerLifecycleEvents.SERVER_STARTING.register(NaquadahOre::prepare);
        // Runs for every chunk the server loads.
        ServerChunkEvents.CHUNK_LOAD.register(NaquadahOre::onChunkLoad);
        ServerTickEvents.END_SERVER_TICK.register(NaquadahOre::tick);
        // The counterpart of SGServer::starting, run after the server has stopped.
        ServerLifecycleEvents.SERVER_STOPPED.register((SGServer::stopped));
        // Join and disconnect pass only the player on to SGServer; the handler, sender and server
        // are dropped.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> SGServer.joined(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> SGServer.left(handler.getPlayer()));
        // A player who starts seeing another is told how that one uses a console, tablet or computer.
        EntityTrackingEvents.START_TRACKING.register((tracked, viewer) -> {
            // Only tracked players matter; any other tracked entity is ignored.
            if (tracked instanceof ServerPlayer seen) {
                // MalpLinks is told before DialingComputers.
                MalpLinks.startTracking(seen, viewer);
                DialingComputers.startTracking(seen, viewer);
            }
        });

        // The registry access and environment are not passed on, so the same commands are
        // registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> SGCommands.register(dispatcher));
    }

    /**
     * Registers the payload's codec for the serverbound play phase, then a global receiver that
     * hands the sending player and the decoded payload to the spec's handler.
     */
    private static <T extends CustomPacketPayload> void serverbound(final SGNetwork.Serverbound<T> spec) {
        PayloadTypeRegistry.serverboundPlay().register(spec.type(), spec.codec());
        ServerPlayNetworking.registerGlobalReceiver(
                spec.type(),
                (payload, context) -> spec.handler().accept(context.player(), payload));
    }

    /**
     * Only the codec is registered; no receiver is set up here for these payloads.
     */
    private static <T extends CustomPacketPayload> void clientbound(final SGNetwork.Clientbound<T> spec) {
        PayloadTypeRegistry.clientboundPlay().register(spec.type(), spec.codec());
    }
}
