package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/**
 * Redstone at a gate's base: an active gate's base gives off a signal, and a powered base works its
 * gate's iris. The stand-in has no redstone blocks, so one gate's base powers another's built right
 * behind it.
 */
class GateRedstoneTest {

    @Test
    void anActiveGatesBasePowersTheBaseBehindItWhichShutsItsIris() {
        final SGStargate active = Play.gate(14000, 0);
        // One block south, so the new base touches the active gate's base and takes its signal.
        final BlockPos behind = active.position().pos().offset(0, 0, 1);
        Ring.build(behind);
        final String address = Play.address(Play.gate(14000, 1000));
        // Lets the dialing gate dial with no power source.
        Play.set(active, "requires_power", "false");
        final SGStargate gate = Play.gateAt(behind);
        Play.verb(gate, "iris fit metal");

        // With its redstone input off, the powered gate keeps its iris open.
        Play.set(gate, "redstone_input", "false");
        Play.dial(active, address);
        TestGame.ticks(5);
        // The active base is checked as giving off a signal at the base behind it.
        assertTrue(TestGame.onServer(() -> TestGame.server().overworld().hasNeighborSignal(behind)), "the active base gives off a signal");
        assertEquals(IrisState.OPEN, TestGame.onServer(() -> gate.iris().orElseThrow().state()));
        Play.verb(active, "disconnect");
        // 200 ticks gives the wormhole time to shut before the next dial.
        TestGame.ticks(200);

        // Back to its default, under which a powered base shuts its gate's iris.
        Play.verb(gate, "property sgcraft:redstone_input reset");
        Play.dial(active, address);
        TestGame.ticks(80);
        assertEquals(IrisState.CLOSED, TestGame.onServer(() -> gate.iris().orElseThrow().state()));
        Play.verb(active, "disconnect");
        TestGame.ticks(200);
        // Once the dialer is idle its base gives no signal, and the iris opens again.
        assertEquals(IrisState.OPEN, TestGame.onServer(() -> gate.iris().orElseThrow().state()));
    }
}
