/*
 * Exercises the dialing paths. A whole address is dialed by command, and its chevrons are watched
 * both in the gate's view and as lit ring blocks until the wormhole connects. A PDD dial with
 * chevrons_lock_as_dialed engages one symbol at once and one more per LockDials.SYMBOL_TICKS. Bad
 * or conflicting dials are checked for their refusal messages.
 */
package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.gate.LockDials;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Dialing an address: whole, with the chevrons locking one by one; symbol by symbol; and the dials refused. */
class DialTest {

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void chevronsLockOneByOneUntilTheWormholeOpens() {
        final SGStargate dialer = Play.gate(20000, 0);
        final SGStargate target = Play.gate(20300, 0);
        // Power is switched off as a need, so this dial goes ahead without any stored energy,
        // unlike DialEnergyTest.
        Play.set(dialer, "requires_power", "false");

        final List<String> told = Play.verb(dialer, "dial " + Play.address(target));

        assertTrue(told.getFirst().startsWith("[chat] Dialing"), told.toString());
        // The far gate is already INCOMING by the time the first chevron locks, not only once the
        // wormhole connects.
        assertTrue(TestGame.tickUntil(200, () -> dialer.view().engaged() == 1));
        assertEquals(1, lit(dialer));
        assertEquals(GateState.INCOMING, TestGame.onServer(target::state));
        assertTrue(TestGame.tickUntil(1000, () -> dialer.state() == GateState.CONNECTED));
        // A fully connected dial leaves seven ring blocks lit, one per chevron counted by lit.
        assertEquals(7, lit(dialer));
        assertEquals(GateState.CONNECTED, TestGame.onServer(target::state));
        // Each test disconnects its dialer so that no wormhole is left open.
        Play.disconnect(dialer);
    }

    @Test
    void lockingAsDialedEngagesOneSymbolAtATime() {
        final SGStargate target = Play.gate(20300, 2000);
        final SGStargate dialer = Play.gate(20000, 2000);
        Play.set(dialer, "requires_power", "false");
        Play.set(dialer, "chevrons_lock_as_dialed", "true");
        final String address = Play.address(target);
        // The dial below is sent as a PDD's network action, so the player must hold a PDD for it
        // to be taken.
        Play.hold(new ItemStack(SGItems.PDD));

        Play.send(new ToolPayloads.PddAction(ToolPayloads.PddAction.Kind.DIAL, address, "", 0));

        // No tick has passed since the send, yet one symbol is already engaged, so the first lock
        // happens while the action is handled.
        assertEquals(1, TestGame.onServer(() -> dialer.engaged().size()));
        // The second symbol must follow within one symbol's time.
        assertTrue(TestGame.tickUntil(LockDials.SYMBOL_TICKS, () -> dialer.engaged().size() == 2));
        assertTrue(TestGame.tickUntil(300, () -> dialer.state() == GateState.CONNECTED));
        // The live connection records the very address that was dialed, compared as text.
        assertEquals(address, TestGame.onServer(() -> dialer.liveConnection().orElseThrow().address().toString()));
        Play.disconnect(dialer);
    }

    @Test
    void dialsThatCannotConnectAreRefused() {
        final SGStargate dialer = Play.gate(20000, 4000);
        final SGStargate target = Play.gate(20300, 4000);
        final SGStargate other = Play.gate(20600, 4000);
        Play.set(dialer, "requires_power", "false");
        Play.set(other, "requires_power", "false");
        // No gate stands at x 20900; the gates in this test are at 20000, 20300 and 20600. This
        // gives a well-formed address that leads nowhere.
        final String nowhere = TestGame.onServer(() -> SGCraftApi.get().addressing()
                .addressOf(GlobalPos.of(Level.OVERWORLD, new BlockPos(20900, 64, 4000)), Level.OVERWORLD).orElseThrow().toString());

        assertEquals("[chat] That is this gate's own address", Play.verb(dialer, "dial " + Play.address(dialer)).get(1));
        assertEquals("[chat] There is no gate at that address", Play.verb(dialer, "dial " + nowhere).get(1));
        // The first three symbols of a real address make one too short to be any address.
        assertTrue(Play.verb(dialer, "dial " + nowhere.substring(0, 3)).get(1).startsWith("[chat] No address has that many symbols"));
        // The other gate takes the target first, so the next dial finds the target busy. The other
        // gate, now engaged, then refuses to dial out itself.
        Play.verb(other, "dial " + Play.address(target));
        assertEquals("[chat] The gate at that address is busy", Play.verb(dialer, "dial " + Play.address(target)).get(1));
        assertEquals("[chat] This gate is busy", Play.verb(other, "dial " + Play.address(dialer)).get(1));
        Play.disconnect(other);
    }

    /** How many of the gate's ring blocks are lit chevrons. */
    private static int lit(final SGStargate gate) {
        // Block states are read on the server thread.
        return TestGame.onServer(() -> {
            int lit = 0;
            // The 5 by 5 grid in the gate's plane (x -2 to 2, y 0 to 4, depth 0) covers the ring.
            // Only ring blocks count, and only those whose LIT property is true.
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y < 5; y++) {
                    final BlockState state = TestGame.server().overworld().getBlockState(gate.frame().block(x, y, 0));
                    if (state.getBlock() instanceof RingBlock && state.getValue(RingBlock.LIT)) {
                        lit++;
                    }
                }
            }
            return lit;
        });
    }
}
