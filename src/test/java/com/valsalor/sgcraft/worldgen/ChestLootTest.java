/*
 * Rolls loot tables on the server many times and checks the results. The game's desert pyramid
 * table should still give its own loot and should sometimes add naquadah. The mod's pyramid table
 * should, at some point, give a written book whose last line is the address of a generated gate.
 */
package com.valsalor.sgcraft.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

/** Chest loot: the game's desert pyramid chests get naquadah on top of their own loot, and a book naming a generated gate. */
class ChestLootTest {

    @Test
    void desertPyramidChestsGetNaquadahBesideTheirOwnLoot() {
        // A hundred rolls, so that a naquadah drop that comes only by chance has room to show up
        // at least once.
        final List<List<ItemStack>> chests = roll(Identifier.withDefaultNamespace("chests/desert_pyramid"), 100);
        // The name tag in every chest is the check that the game's own loot is still rolled.
        assertTrue(chests.stream().allMatch(chest -> chest.stream().anyMatch(stack -> stack.is(Items.NAME_TAG))));
        assertTrue(chests.stream().anyMatch(chest -> chest.stream().anyMatch(stack -> stack.is(SGItems.NAQUADAH))));
    }

    @Test
    void addressBookNamesAGeneratedGate() {
        // This sets up a gate marked as generated, so the book has a gate it can name.
        Play.set(Play.gate(43800, 0), "generated", "true");

        // One roll in eight of the mod's pyramid table is the book.
        final ItemStack book = roll(Identifier.fromNamespaceAndPath("sgcraft", "chests/desert_pyramid"), 200).stream()
                .flatMap(List::stream).filter(stack -> stack.is(Items.WRITTEN_BOOK)).findFirst().orElseThrow();
        // Only the first page's plain text is used.
        final String page = book.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().getFirst().raw().getString();
        // The address is the page's last line. If the page has no newline, lastIndexOf gives -1,
        // so the whole page is parsed.
        final Address address = Address.parse(page.substring(page.lastIndexOf('\n') + 1)).orElseThrow();
        // The page text is the failure message, so a failed lookup shows what the book said.
        assertTrue(TestGame.onServer(() -> SGCraftApi.get().stargates().byAddress(address, Level.OVERWORLD)
                .flatMap(gate -> gate.get(GateProperties.GENERATED)).orElse(false)), page);
    }

    /** What {@code times} chests filled from the loot table {@code id} hold, each rolled as the game fills a chest. */
    private static List<List<ItemStack>> roll(final Identifier id, final int times) {
        // The registry lookup and the rolls run on the server thread.
        return TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            final LootTable table = level.registryAccess().lookupOrThrow(Registries.LOOT_TABLE)
                    .getValue(ResourceKey.create(Registries.LOOT_TABLE, id));
            final List<List<ItemStack>> chests = new ArrayList<>();
            for (int i = 0; i < times; i++) {
                // Each chest gets its own table roll. When times is zero, the list comes back
                // empty.
                chests.add(table.getRandomItems(new LootParams(level)));
            }
            return chests;
        });
    }
}
