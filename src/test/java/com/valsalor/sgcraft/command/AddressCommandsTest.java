/*
 * Exercises the address admin commands on a running server, and the AddressPlan logic on its own.
 * The layout test changes the End's chunks per cell. It checks that the saved SGConfig and the
 * listing both say 4 while the live partition still reports 8, then creates and assigns a group
 * and refuses a bad point of origin. A second test builds an AddressPlan directly and checks which
 * symbol each group gets. The last test adds, locks, reads back and removes a default address.
 * Tests that write settings run inside SavedSettings.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.address.AddressPlan;
import com.valsalor.sgcraft.mod.address.AddressSettings;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** {@code /sgcraft addresses} and {@code /sgcraft default_addresses}: the address layout for the next start, and what new PDDs hold. */
class AddressCommandsTest {

    @Test
    void layoutChangesWaitForTheNextStart() {
        try (SavedSettings saved = SavedSettings.take()) {
            // The reply repeats the End's whole planned layout, not only the chunk count that was
            // changed.
            assertEquals("[chat] minecraft:the_end will have 4 chunks per cell, point of origin @, group default (@), world symbol C when the server next starts",
                TestGame.command("sgcraft addresses cell_chunks 4 minecraft:the_end").getFirst());
            // The saved config already holds 4 for the End, keyed by its identifier, although the
            // server hasn't restarted.
            assertEquals(Optional.of(4), TestGame.onServer(() -> SGConfig.load().addresses().worlds().get(Level.END.identifier()).cellChunks()));
            final List<String> shown = TestGame.command("sgcraft addresses");
            assertTrue(shown.contains("[chat]   After a restart: 4 chunks per cell, point of origin @, group default (@), world symbol C"), shown.toString());
            // The running server keeps its cells until then.
            assertEquals(8, TestGame.onServer(() -> SGCraftApi.get().addressing().partition(Level.END).cellChunks()));

            TestGame.command("sgcraft addresses group create alpha");
            TestGame.command("sgcraft addresses group assign minecraft:the_end alpha");
            final List<String> groups = TestGame.command("sgcraft addresses groups");
            // alpha is listed with symbol A and the one world just assigned to it, and is flagged
            // as new because it exists only after a restart.
            assertTrue(groups.contains("[chat] alpha (A): 1 of 39 worlds") && groups.contains("[chat]   New. It exists after a restart"), groups.toString());

            // % is refused, and the reply lists the forms a point of origin may take.
            assertEquals(List.of("[chat] % isn't a point of origin. Give one letter, digit, + or ., giza or \"@\" for @, or none"),
                TestGame.command("sgcraft addresses point_of_origin \"%\""));
        }
    }

    /** A group added before one that already has its symbol takes another, so older addresses stay. */
    @Test
    void newGroupLeavesAnOlderGroupItsRecordedSymbol() {
        // LinkedHashMap keeps alpha before beta, and that order decides who picks a symbol first.
        final Map<String, AddressSettings.GroupSettings> groups = new LinkedHashMap<>();
        groups.put("alpha", AddressSettings.GroupSettings.AUTOMATIC);
        groups.put("beta", AddressSettings.GroupSettings.AUTOMATIC);
        // A is the symbol alpha would otherwise take first, so recording it for beta forces a
        // clash.
        final Symbol recorded = Symbol.of('A').orElseThrow();
        // Settings of 8 chunks per cell, point of origin @ and the two automatic groups; the
        // recorded state gives only beta a symbol, and the overworld is the one world.
        final AddressPlan plan = AddressPlan.of(new AddressSettings(8, "@", groups, Map.of(), false),
            new AddressPlan.Recorded(Map.of("beta", recorded), Map.of(), Map.of()), List.of(Level.OVERWORLD));
        // Traced: default keeps @; alpha would take A but finds it recorded for beta, so it takes
        // B; beta keeps its recorded A.
        assertEquals(List.of("default @", "alpha B", "beta A"),
            plan.groups().stream().map(group -> group.name() + " " + group.symbol()).toList());
    }

    @Test
    void defaultAddressesAreSavedForNewTablets() {
        try (SavedSettings saved = SavedSettings.take()) {
            assertEquals(List.of("[chat] New PDDs and tablets will start with 5DEF-ABC as Gate Room"),
                TestGame.command("sgcraft default_addresses add \"Gate Room\" 5DEF-ABC"));
            TestGame.command("sgcraft default_addresses lock 5DEF-ABC");
            assertTrue(TestGame.command("sgcraft default_addresses").contains("[chat]   5DEF-ABC Gate Room (locked)"));
            // The new entry is read back from what DefaultAddresses.load returns, as the last of
            // the list.
            final DefaultAddresses.Entry written = TestGame.onServer(DefaultAddresses::load).getLast();
            assertEquals("5DEF-ABC", written.entry().address().toString());
            assertTrue(written.locked());

            assertEquals(List.of("[chat] New PDDs and tablets won't start with 5DEF-ABC"), TestGame.command("sgcraft default_addresses remove 5DEF-ABC"));
            // Removing the same address a second time is refused, which shows the first remove
            // really took it out.
            assertEquals(List.of("[chat] That address isn't one of the default addresses"), TestGame.command("sgcraft default_addresses remove 5DEF-ABC"));
        }
    }
}
