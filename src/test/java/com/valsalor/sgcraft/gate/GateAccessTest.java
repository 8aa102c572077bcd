package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Who and what may connect to a gate: its directions, address rules, owner and rights. */
class GateAccessTest {

    /**
     * The refusal told when rights or rules deny a dial.
     */
    private static final String DENIED = "[chat] You aren't allowed to dial that";

    /** A gate that takes no incoming wormholes refuses a dial, unless an address rule lets that caller in. */
    @Test
    void anAddressRuleLetsInWhatAGateOtherwiseRefuses() {
        final SGStargate dialer = Play.gate(16000, 0);
        final SGStargate target = Play.gate(16000, 1000);
        Play.set(dialer, "requires_power", "false");
        // The target takes no incoming wormholes.
        Play.set(target, "allow_incoming", "false");
        final String address = Play.address(target);

        final List<String> refused = Play.dial(dialer, address);
        // Sets a rule on the target naming the dialer's address.
        Play.verb(target, "rule set true true " + Play.address(dialer));
        final List<String> let = Play.dial(dialer, address);
        // Reads the state before disconnecting, since the disconnect would reset it.
        final GateState state = TestGame.onServer(dialer::state);
        Play.disconnect(dialer);

        // The refusal is the last line told for the dial.
        assertEquals(DENIED, refused.getLast());
        assertFalse(let.contains(DENIED), let.toString());
        assertNotEquals(GateState.IDLE, state);
    }

    /** A player's own rights replace the gate's default ones, even when empty; the owner holds every right. */
    @Test
    void aPlayersOwnRightsReplaceTheDefaultsAndTheOwnerHasAll() {
        final SGStargate gate = Play.gate(16000, 2000);
        final SGStargate target = Play.gate(16000, 3000);
        Play.set(gate, "requires_power", "false");
        // With no owner and an empty set of rights of their own, the player's rights replace the
        // gate's defaults and allow nothing.
        Play.verb(gate, "owner --none");
        Play.verb(gate, "rights Player none");
        final Address address = Address.parse(Play.address(target)).orElseThrow();

        assertEquals(DialResult.DENIED, Play.asPlayer(() -> dialAsPlayer(gate, address)));
        // Ownership grants every right, so the same dial is no longer denied.
        Play.verb(gate, "owner Player");
        assertNotEquals(DialResult.DENIED, Play.asPlayer(() -> dialAsPlayer(gate, address)));
        assertNotEquals(GateState.IDLE, TestGame.onServer(gate::state));
        Play.disconnect(gate);
    }

    /** The player dials through the gate's API, as a dialing device does; the result if there is one yet. */
    private static DialResult dialAsPlayer(final SGStargate gate, final Address address) {
        // getNow(null) gives null while the dial is still pending; null is not DENIED, so a
        // pending dial counts as allowed.
        return TestGame.onServer(() -> gate.dial(address, DialMode.QUICK, Cause.of(TestGame.player()))
                .toCompletableFuture().getNow(null));
    }
}
