/*
 * Checks that dialing is paid for from the dialer's stored energy. With no energy set up, the dial
 * is refused with a chat reply. Once capacity and stored energy are raised to 100000, the dial
 * opens and drains more than the flat 700 + 4000. Setting the store to zero then starts closing
 * the open wormhole within one tick.
 */
package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import org.junit.jupiter.api.Test;

/** Paying for dialing from the gate's energy. */
class DialEnergyTest {

    @Test
    void dialIsRefusedWithoutEnergyPaidWithItAndCutWhenItRunsOut() {
        final SGStargate target = Play.gate(20300, 6000);
        final SGStargate dialer = Play.gate(20000, 6000);
        final String address = Play.address(target);

        // The refusal is the second line of the dial's reply, because nothing has yet been done to
        // give the dialer energy.
        assertEquals("[chat] This gate doesn't have the energy", Play.dial(dialer, address).get(1));

        // The capacity is raised in its own step, before the stored amount is set on the next
        // line.
        Play.set(dialer, "energy_capacity", "100000");
        Play.verb(dialer, "energy set 100000");
        Play.dial(dialer, address);
        // The cost is read only once the wormhole is open, so every chevron and the opening have
        // been charged.
        assertTrue(Play.awaitOpen(dialer));
        // Seven chevrons at 100 and the opening at 4000, each scaled up for the distance.
        assertTrue(TestGame.onServer(() -> dialer.energy().stored()) < 100000 - 7 * 100 - 4000);

        // With the store emptied, the open wormhole has nothing left to draw on.
        Play.verb(dialer, "energy set 0");
        TestGame.ticks(1);
        // A single tick is enough for the gate to leave CONNECTED, so the cut happens on the first
        // tick without energy.
        assertEquals(GateState.CLOSING, TestGame.onServer(dialer::state));
        Play.disconnect(dialer);
    }
}
