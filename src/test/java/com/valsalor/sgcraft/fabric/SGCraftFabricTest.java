/*
 * Checks the mod as the loader starts it. A list command answers with the gate count for the End,
 * and the server config file is present in the game directory. Each of the mod's seven registries
 * exists and has entries. Its base block, base item, block entity type, menu, iris plate entity,
 * sound and recipe serializer are found in the game's registries under the mod's ids, and its
 * creative tab shows the chevron upgrade.
 */
package com.valsalor.sgcraft.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.gate.GateBaseMenu;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;

import org.junit.jupiter.api.Test;

/** The mod started as the loader starts it: its commands answer a player and its config is written. */
class SGCraftFabricTest {

    @Test
    void startedModAnswersAPlayersCommand() {
        // The End holds no gates in these tests, so the reply counts 0.
        assertEquals(java.util.List.of("[chat] 0 gates in minecraft:the_end"), TestGame.command("/sgcraft list minecraft:the_end"));
        assertTrue(Files.exists(TestGame.gameDir().resolve("config/sgcraft-server.json")));
    }

    /** The mod's own registries exist and are filled, and its content is in the game's registries and its creative tab. */
    @Test
    void startedModRegistersItsContent() {
        // The result is discarded; the call comes before any registry is read.
        TestGame.server();
        for (final ResourceKey<? extends Registry<?>> key : List.of(SGCraftRegistries.GATE_TYPE, SGCraftRegistries.IRIS_TYPE,
                SGCraftRegistries.ADDRESS_REACH, SGCraftRegistries.GATE_PROPERTY, SGCraftRegistries.ENERGY_SOURCE_PROVIDER,
                SGCraftRegistries.ENERGY_BRIDGE, SGCraftRegistries.ADDRESS_BOOK_PROVIDER)) {
            // Each registry key is looked up in the root registry, which fails the not-null check
            // if the mod never created it.
            final Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            assertNotNull(registry, key.identifier() + " exists");
            assertTrue(registry.size() > 0, key.identifier() + " is filled");
        }
        assertInstanceOf(StargateBaseBlock.class, BuiltInRegistries.BLOCK.getValue(SGCraft.id("stargate_base")));
        // assertSame checks that the item places the very block instance registered under the same
        // id, not just an equal one.
        assertSame(BuiltInRegistries.BLOCK.getValue(SGCraft.id("stargate_base")),
                ((BlockItem) BuiltInRegistries.ITEM.getValue(SGCraft.id("stargate_base"))).getBlock());
        assertSame(SGBlockEntityTypes.STARGATE_BASE, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(SGCraft.id("stargate_base")));
        assertSame(GateBaseMenu.TYPE, BuiltInRegistries.MENU.getValue(SGCraft.id("gate_base")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(SGCraft.id("iris_plate")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(SGCraft.id("milkyway.gate_open")));
        assertNotNull(BuiltInRegistries.RECIPE_SERIALIZER.getValue(SGCraft.id("battery_recharge")));
        final CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(SGItems.tabKey());
        // The tab is checked through its display items, so the chevron upgrade must be among the
        // stacks it shows.
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(SGItems.CHEVRON_UPGRADE)));
    }
}
