/*
 * Checks the personal dialing device, with each action sent as a payload while its screen is open.
 * ADD stores a named address in the held item's own address book, and DIAL makes the nearby gate
 * start dialing it. DISCONNECT returns that gate to idle, and a DIAL far from every gate is
 * refused with a message.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.addressbook.ItemAddressBook;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.PddAction;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The personal dialing device: its address book, kept on the item, and the gate near it that it dials. */
class PddTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void pddKeepsItsAddressesOnTheItemAndDialsTheGateNearby() {
        final SGStargate target = Play.gate(21300, 0);
        final SGStargate gate = Play.gate(21000, 0);
        Play.set(gate, "requires_power", "false");
        final String address = Play.address(target);
        Play.hold(new ItemStack(SGItems.PDD));

        Play.useItem();
        Play.screen(PddScreen.class);
        Play.send(new PddAction(PddAction.Kind.ADD, address, "Abydos", 0));
        Play.send(new PddAction(PddAction.Kind.DIAL, address, "", 0));

        // The book is read from the item in the player's main hand, so the addresses live on the
        // PDD stack itself.
        final AddressBook book = TestGame.onServer(() -> ItemAddressBook.of(TestGame.player().getMainHandItem()));
        assertEquals(1, TestGame.onServer(book::size));
        // The single entry carries the name given with ADD.
        assertEquals("Abydos", TestGame.onServer(() -> book.iterator().next().name().getString()));
        // Checked at once after the payload, so the gate is still dialing.
        assertEquals(GateState.DIALING, TestGame.onServer(gate::state));
        Play.send(new PddAction(PddAction.Kind.DISCONNECT, "", "", 0));
        // Up to 100 ticks are allowed for the gate to wind down to idle.
        assertTrue(TestGame.tickUntil(100, () -> gate.state() == GateState.IDLE));

        // Away from every gate there is nothing to dial.
        TestGame.command("tp 21600 64 0");
        // Six hundred blocks east of the dialing gate and three hundred past the target.
        final List<String> told = Play.send(new PddAction(PddAction.Kind.DIAL, address, "", 0));
        assertTrue(told.contains("[action bar] There is no gate near you"), told.toString());
    }
}
