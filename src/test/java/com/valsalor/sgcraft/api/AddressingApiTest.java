/*
 * Checks, the way another mod would, that addresses worked out for a placed gate lead back to the
 * gate's part of the overworld, and that a player's address book can be added to, renamed,
 * reordered and emptied. Each API call is made through TestGame.onServer, so it runs on the server
 * thread as the game's own code does. The book test removes its two entries in a finally block, so
 * they don't outlive it in the game that every test class shares.
 */
package com.valsalor.sgcraft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Another mod working out gate addresses and editing a player's address book through the API. */
class AddressingApiTest {

    @Test
    void addressesAreWorkedOutAndResolvedBack() {
        // The player stands at (57000, 64, 57000), so the gate's base is at (57000, 64, 57003),
        // the position named on the next line.
        TestGame.placeGate(57000, 57000, "sgcraft:milky_way");
        final GlobalPos gate = GlobalPos.of(Level.OVERWORLD, new BlockPos(57000, 64, 57003));
        final Addressing addressing = TestGame.onServer(() -> SGCraftApi.get().addressing());

        // Seen from the overworld the address has 7 symbols and from the nether 8: the symbol
        // counts RegistriesTest checks for the same-world and same-group reaches.
        final Address here = TestGame.onServer(() -> addressing.addressOf(gate, Level.OVERWORLD).orElseThrow());
        final Address nether = TestGame.onServer(() -> addressing.addressOf(gate, Level.NETHER).orElseThrow());
        assertEquals(7, here.size());
        assertEquals(8, nether.size());

        // Either address leads back to the gate's own cell of the overworld.
        final int cell = TestGame.onServer(() -> addressing.partition(Level.OVERWORLD).cellChunks());
        final ChunkPos chunk = ChunkPos.containing(gate.pos());
        for (final AddressTarget target : List.of(
            TestGame.onServer(() -> addressing.resolve(here, Level.OVERWORLD).orElseThrow()),
            TestGame.onServer(() -> addressing.resolve(nether, Level.NETHER).orElseThrow()))) {
            assertEquals(Level.OVERWORLD, target.world());
            assertEquals(Math.floorDiv(chunk.x(), cell), Math.floorDiv(target.chunk().x(), cell));
            assertEquals(Math.floorDiv(chunk.z(), cell), Math.floorDiv(target.chunk().z(), cell));
        }
        // A two-symbol address parses but resolves to nothing, being far shorter than the 7
        // symbols a same-world address has.
        assertEquals(Optional.empty(), TestGame.onServer(() -> addressing.resolve(Address.parse("AB").orElseThrow(), Level.OVERWORLD)));
        // The nether is in the default group, which is why its address above is the 8-symbol kind.
        assertEquals(TestGame.onServer(addressing::defaultGroup), TestGame.onServer(() -> addressing.groupOf(Level.NETHER)));
    }

    @Test
    void playersBookIsEditedThroughTheApi() {
        final ServerPlayer player = TestGame.player();
        // Every edit below is made on the player's behalf.
        final Cause cause = Cause.of(player);
        final Address first = Address.parse("6ABC-DEF-A").orElseThrow();
        final Address second = Address.parse("6DEF-ABC-A").orElseThrow();
        final AddressBook book = TestGame.onServer(() -> SGCraftApi.get().addressBooks().forPlayer(player.getUUID()));
        try {
            assertEquals(ActionResult.DONE, TestGame.onServer(() -> book.add(first, Component.literal("One"), cause)));
            // Adding an address already in the book changes nothing, so the name "Again" is never
            // stored.
            assertEquals(ActionResult.NO_CHANGE, TestGame.onServer(() -> book.add(first, Component.literal("Again"), cause)));
            assertEquals(ActionResult.DONE, TestGame.onServer(() -> book.add(second, Component.literal("Two"), cause)));
            assertEquals(ActionResult.DONE, TestGame.onServer(() -> book.rename(first, Component.literal("First"), cause)));
            assertEquals("First", TestGame.onServer(() -> book.find(first).orElseThrow().name().getString()));
            // Moving the second entry to index 0 puts it ahead of the first, which the next check
            // reads from the book's order.
            assertEquals(ActionResult.DONE, TestGame.onServer(() -> book.move(second, 0, cause)));
            assertEquals(second, TestGame.onServer(() -> book.stream().findFirst().map(AddressBookEntry::address).orElseThrow()));
            // The book is among those the player has at hand.
            assertTrue(TestGame.onServer(() -> SGCraftApi.get().addressBooks().available(player).stream()
                .anyMatch(each -> each.find(second).isPresent())));
        } finally {
            // Removes both entries even when an assertion above failed.
            TestGame.onServer(() -> book.remove(first, cause));
            TestGame.onServer(() -> book.remove(second, cause));
        }
        // After the finally block the first entry must be gone.
        assertEquals(Optional.empty(), TestGame.onServer(() -> book.find(first)));
    }
}
