/*
 * Runs the player and admin /sgcraft gate commands on a live server and checks the chat lines they
 * send back. Each test places its own gates far from the others', and the replies show each gate's
 * base three blocks along z from the spot given to placeGate. A selection stays with the player
 * across commands, so the tests deselect when they start and after they finish. Between them the
 * tests cover asking about, selecting, dialing and changing gates, refusals, placing, and the
 * address book.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The player's {@code /sgcraft} verbs for gates: asking, selecting, dialing, administering, placing, and the address book. */
class GateCommandsTest {

    /**
     * Runs after each test, so a selection left by one test can't steer the next test's commands
     * to a gate that may be gone.
     */
    @AfterEach
    void deselect() {
        TestGame.command("sgcraft deselect");
    }

    @Test
    void playerAsksSelectsAndDialsFromAfar() {
        // Deselects before starting as well, so any earlier selection can't affect which gate
        // answers below.
        TestGame.command("sgcraft deselect");
        TestGame.placeGate(50000, 50000, "sgcraft:milky_way");
        // The reply below names the gate at 50500, so after these placements that second gate is
        // the one the player looks at.
        TestGame.placeGate(50500, 50000, "sgcraft:milky_way");

        // The gate looked at answers, with an address that can be copied and dialed.
        final List<String> address = TestGame.command("sgcraft address");
        assertEquals("[chat] Milky Way gate at 50500, 64, 50003", address.getFirst());
        // The second line gives the address that works from this world and ends in a [Dial]
        // action.
        assertTrue(address.get(1).startsWith("[chat]   From this world: ") && address.get(1).endsWith("[Dial]"), address.toString());
        // The first gate's address, taken through Play, is the one dialed from the second gate
        // later.
        final String toFirst = Play.address(Play.gateAt(new BlockPos(50000, 64, 50003)));

        // Any spot in its address cell selects it, and commands then reach it from anywhere.
        assertTrue(TestGame.command("sgcraft select 50510 70 50010").getFirst()
            .startsWith("[chat] Selected the Milky Way gate at 50500, 64, 50003."));
        // About 1000 blocks away, the selected gate can't be looked at, yet the commands below
        // still reach it.
        TestGame.command("tp 50500 64 51000");
        assertEquals(List.of("[chat] The gate at 50500, 64, 50003 has 8 chevrons"), TestGame.command("sgcraft chevrons 8"));
        // Power is no longer required, so the dial can go ahead on a gate with no energy.
        TestGame.command("sgcraft property sgcraft:requires_power set false");
        assertTrue(TestGame.command("sgcraft dial " + toFirst + " --quick").getFirst().startsWith("[chat] Dialing " + toFirst));
        // 400 ticks gives the quick dial time to finish before the status is read.
        TestGame.ticks(400);
        final List<String> selected = TestGame.command("sgcraft selected");
        // Only the first two lines, the header and the state, are compared exactly; the last line
        // is checked by its start and end.
        assertEquals(List.of("[chat] Milky Way gate at 50500, 64, 50003 (selected)", "[chat]   connected, 8 chevrons"), selected.subList(0, 2));
        assertTrue(selected.getLast().startsWith("[chat]   Dialed " + toFirst) && selected.getLast().endsWith("the gate at 50000, 64, 50003"), selected.toString());
        assertEquals(List.of("[chat] The gate at 50500, 64, 50003 is shutting down"), TestGame.command("sgcraft disconnect"));
        // Lets the shutdown run its course before the gate's type is changed.
        TestGame.ticks(100);

        assertEquals(List.of("[chat] The gate at 50500, 64, 50003 is now a Pegasus gate"), TestGame.command("sgcraft type sgcraft:pegasus"));
        // The trailing space after the position leaves the rest of the line unchecked.
        assertTrue(TestGame.command("sgcraft list").stream().anyMatch(line -> line.startsWith("[chat]   Pegasus at 50500, 64, 50003 ")));
        assertEquals(List.of("[chat] Deselected the gate. Commands use the gate you look at again"), TestGame.command("sgcraft deselect"));
        // With no selection, info goes back to the gate looked at, and the player, still about
        // 1000 blocks away, has none within 64.
        assertEquals(List.of("[chat] You aren't looking at a gate within 64 blocks"), TestGame.command("sgcraft info"));
    }

    @Test
    void badAddressesAndAVanishedSelectionAreRefused() {
        TestGame.placeGate(50000, 50100, "sgcraft:milky_way");
        // Selects by the base position the gate was placed with.
        TestGame.command("sgcraft select 50000 64 50103");

        // "!!" holds none of the characters an address is made of.
        assertEquals(List.of("[chat] That isn't an address. Use letters, digits and @, such as AB12-CDE"), TestGame.command("sgcraft dial !!"));
        // Only the last line is checked, so any lines before the refusal don't matter.
        assertEquals("[chat] There is no gate at that address", TestGame.command("sgcraft dial ZZZZ-ZZZ").getLast());
        // The message is Brigadier's bound check on the integer argument, so 10 is refused before
        // the command itself runs.
        assertEquals("[chat] Integer must not be more than 9, found 10", TestGame.command("sgcraft chevrons 10").getFirst());

        // Breaking the selected gate's base drops the selection, so the next command looks again.
        TestGame.command("setblock 50000 64 50103 minecraft:air");
        // The first query finds the selected gate gone, drops the selection and says so once; the
        // second then finds nothing selected.
        assertEquals(List.of("[chat] Your selected gate is gone, so it's no longer selected"), TestGame.command("sgcraft selected"));
        assertEquals(List.of("[chat] You have no gate selected. Look at one and use /sgcraft select"), TestGame.command("sgcraft selected"));
    }

    @Test
    void adminVerbsChangeTheGateAtAPosition() {
        TestGame.placeGate(50000, 50200, "sgcraft:milky_way");
        // Every admin verb here names the gate by its base position, so no selection or looking is
        // needed.
        final String gate = "sgcraft gate 50000 64 50203 ";

        assertEquals(List.of("[chat] Fitted an iris to the gate at 50000, 64, 50203"), TestGame.command(gate + "iris fit"));
        assertEquals(List.of("[chat] The iris is closing"), TestGame.command(gate + "iris close"));
        // Waits 100 ticks so the iris reads as closed rather than still closing.
        TestGame.ticks(100);
        assertEquals(List.of("[chat] The gate at 50000, 64, 50203 has an iris, closed"), TestGame.command(gate + "iris"));

        assertEquals(List.of("[chat] The gate holds 500 energy"), TestGame.command(gate + "energy set 500"));
        assertEquals(List.of("[chat] Set it to 200"), TestGame.command(gate + "property sgcraft:open_ticks set 200"));
        assertEquals(List.of("[chat]   sgcraft:open_ticks = 200"), TestGame.command(gate + "property sgcraft:open_ticks"));
        // Values are parsed as JSON, so the string "soon" is refused where 200 was taken.
        assertEquals(List.of("[chat] That isn't a valid value for the property, written as JSON"),
            TestGame.command(gate + "property sgcraft:open_ticks set \"soon\""));

        TestGame.command(gate + "rights default use");
        assertTrue(TestGame.command(gate + "rights").contains("[chat] Everyone not listed: use"));
        assertEquals(List.of("[chat] The gate at 50000, 64, 50203 no longer has an owner"), TestGame.command(gate + "owner --none"));
        assertEquals(List.of("[chat] The gate at 50000, 64, 50203 has no owner, so operators manage it"), TestGame.command(gate + "owner"));
        // The two booleans are incoming then outgoing, as the listing shows: false refuses
        // incoming and true allows outgoing for ABCD-EFG.
        TestGame.command(gate + "rule set false true ABCD-EFG");
        assertTrue(TestGame.command(gate + "rule").contains("[chat]   ABCD-EFG: incoming refused, outgoing allowed"));

        assertEquals(List.of("[chat] Camouflaged block 2 of the gate at 50000, 64, 50203 with Block of Naquadah"),
            TestGame.command(gate + "camouflage set 2 sgcraft:naquadah_block"));
        // The fourth line of the camouflage listing is the entry for block 2.
        assertEquals("[chat]   2: Block of Naquadah", TestGame.command(gate + "camouflage").get(3));
        TestGame.command(gate + "camouflage clear");
        assertEquals("[chat]   2: nothing", TestGame.command(gate + "camouflage").get(3));

        // The gate was placed upright, and only a flat gate can be turned, so face_up is refused.
        assertEquals(List.of("[chat] The gate at 50000, 64, 50203 stands upright; only a gate lying flat can be turned"),
            TestGame.command(gate + "orientation face_up"));
    }

    @Test
    void placeBuildsTheGateAsAskedOrSaysWhyNot() {
        // Of the extra arguments, 7 shows up below as the chevron count and face_up as the
        // orientation.
        assertEquals(List.of("[chat] Placed a Milky Way gate at 50000, 64, 50303"), TestGame.placeGate(50000, 50300, "sgcraft:milky_way 7 5 face_up"));
        assertEquals("[chat]   idle, 7 chevrons", TestGame.command("sgcraft gate 50000 64 50303 info").get(1));
        assertEquals(List.of("[chat] The gate at 50000, 64, 50303 lies flat, face up, its base facing north"),
            TestGame.command("sgcraft gate 50000 64 50303 orientation"));

        // A type with no standard size is built as a supergate instead.
        assertEquals(List.of("[chat] Placed a Ori gate at 50100, 64, 50303"), TestGame.placeGate(50100, 50300, "sgcraft:ori"));
        // A radius of 3 falls between the standard 2 and the supergate range of 4 to 30, so it is
        // refused.
        assertEquals(List.of("[chat] A gate's radius is 2, or from 4 to 30 for a supergate"), TestGame.placeGate(50100, 50300, "sgcraft:milky_way 9 3"));
        assertEquals(List.of("[chat] There is no gate type by that name"), TestGame.placeGate(50100, 50300, "sgcraft:nope"));
    }

    @Test
    void addressBookKeepsWhatThePlayerAdds() {
        TestGame.placeGate(50000, 50400, "sgcraft:milky_way");
        final List<String> address = TestGame.command("sgcraft address");
        // Each address is the text after ": " up to the next space: the second line's address is
        // the one typed, the third line's the lasting one.
        final String typed = address.get(1).split(": ")[1].split(" ")[0];
        final String lasting = address.get(2).split(": ")[1].split(" ")[0];

        // The book keeps the address that reaches the gate from any world of its group.
        assertEquals(List.of("[chat] Added " + lasting + " to your book"), TestGame.command("sgcraft book add \"Home Base\" " + typed));
        final String entry = "[chat]   Home Base " + lasting + " ";
        // startsWith with a trailing space after the address matches this entry without checking
        // the rest of the line.
        assertTrue(TestGame.command("sgcraft book").stream().anyMatch(line -> line.startsWith(entry)));
        assertEquals(List.of("[chat] Removed " + lasting + " from your book"), TestGame.command("sgcraft book remove " + lasting));
        assertTrue(TestGame.command("sgcraft book").stream().noneMatch(line -> line.startsWith(entry)));
        // Typed as it was added, the address is taken in its lasting form too.
        TestGame.command("sgcraft book add Home " + typed);
        // Removing by the typed form still finds the entry stored in its lasting form.
        assertEquals(List.of("[chat] Removed " + lasting + " from your book"), TestGame.command("sgcraft book remove " + typed));
        assertEquals(List.of("[chat] That isn't an address. Use letters, digits and @, such as AB12-CDE"), TestGame.command("sgcraft book add Home !!"));
    }
}
