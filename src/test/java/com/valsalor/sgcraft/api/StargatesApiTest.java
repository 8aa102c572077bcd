/*
 * Drives the public gate API on a running test server. Two Milky Way gates are placed 500 blocks
 * apart, then found by position, by address and by level. One dials the other, is refused a
 * rebuild while connected, is disconnected and is then rebuilt. The second test checks the reasons
 * a dial or a placement is refused. Every API call is wrapped in TestGame.onServer so it runs on
 * the server thread. Time moves only through TestGame.ticks, so each dial or shutdown is followed
 * by a wait before its outcome is read.
 */
package com.valsalor.sgcraft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GatePlacement;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.PlacementResult;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Another mod's use of the gates through {@code SGCraftApi.get().stargates()}: placing, finding, dialing and changing them. */
class StargatesApiTest {

    /** Asks for a Milky Way gate standing at the spot, on the server thread. */
    private static PlacementResult place(final int x, final int z) {
        // The result is returned whole, not unwrapped, so a caller can take the gate or read the
        // failure status. The second test does the latter for a repeat placement on an occupied
        // spot.
        return TestGame.onServer(() -> SGCraftApi.get().stargates().place(GatePlacement.builder()
            .position(GlobalPos.of(Level.OVERWORLD, new BlockPos(x, 64, z)))
            .orientation(FrontAndTop.NORTH_UP)
            .type(TestGame.server().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE).getOrThrow(GateTypes.MILKY_WAY))
            .chevrons(9)
            .build(), Cause.of(TestGame.server())));
    }

    /**
     * orElseThrow fails the test at once if the addressing service gives no address for the gate's
     * position as seen from the overworld.
     */
    private static Address addressOf(final Stargate gate) {
        return TestGame.onServer(() -> SGCraftApi.get().addressing().addressOf(gate.position(), Level.OVERWORLD).orElseThrow());
    }

    @Test
    void gatesArePlacedFoundDialedAndShut() {
        // One cause, the server itself, is passed to every gate action in this test.
        final Cause cause = Cause.of(TestGame.server());
        // orElseThrow turns a failed placement into an immediate failure here rather than a
        // confusing one later.
        final Stargate home = place(56000, 56000).gate().orElseThrow();
        final Stargate away = place(56500, 56000).gate().orElseThrow();
        final Address address = addressOf(away);

        // The three lookups (at a position, by address, and listing the level) must all lead to
        // the same placed gates.
        assertEquals(Optional.of(away.position()), TestGame.onServer(() -> SGCraftApi.get().stargates().at(away.position()).map(Stargate::position)));
        assertEquals(away.position(), TestGame.onServer(() -> SGCraftApi.get().stargates().byAddress(address, Level.OVERWORLD).orElseThrow().position()));
        assertTrue(TestGame.onServer(() -> SGCraftApi.get().stargates().in(Level.OVERWORLD).stream().anyMatch(gate -> gate.position().equals(home.position()))));

        // The power requirement is switched off first; the second test shows that a gate left as
        // placed refuses to dial with NOT_ENOUGH_ENERGY.
        assertEquals(ActionResult.DONE, TestGame.onServer(() -> home.set(GateProperties.REQUIRES_POWER, false, cause)));
        // The stage is turned into a CompletableFuture so it can be read after the server has been
        // ticked, not waited on here.
        final CompletableFuture<DialResult> dialed = TestGame.onServer(() -> home.dial(address, DialMode.QUICK, cause).toCompletableFuture());
        TestGame.ticks(400);
        // getNow(null) gives null if the dial has not finished within the 400 ticks, so a slow
        // dial fails this equality instead of hanging.
        assertEquals(DialResult.CONNECTED, dialed.getNow(null));
        assertEquals(GateState.CONNECTED, TestGame.onServer(home::state));
        // The connection is asked for the end other than home, which must be the away gate.
        assertEquals(away.position(), TestGame.onServer(() -> home.connection().orElseThrow().other(home).orElseThrow().position()));
        // A gate holding a wormhole open can't be rebuilt.
        assertEquals(ActionResult.NOT_POSSIBLE, TestGame.onServer(() -> home.setChevrons(8, cause)));

        // After disconnecting, 100 ticks let the gate wind down to IDLE before the rebuild is
        // tried again.
        assertEquals(ActionResult.DONE, TestGame.onServer(() -> home.disconnect(cause)));
        TestGame.ticks(100);
        assertEquals(GateState.IDLE, TestGame.onServer(home::state));
        // The same setChevrons(8) refused while connected now succeeds and takes effect.
        assertEquals(ActionResult.DONE, TestGame.onServer(() -> home.setChevrons(8, cause)));
        assertEquals(8, TestGame.onServer(home::chevrons));
    }

    @Test
    void dialsAndPlacementsThatCanNotBeSayWhy() {
        final Cause cause = Cause.of(TestGame.server());
        // These gates sit on their own row at z 56200, apart from the first test's row at z 56000.
        final Stargate home = place(56000, 56200).gate().orElseThrow();
        final Stargate away = place(56500, 56200).gate().orElseThrow();

        final Address own = addressOf(home);
        // No gate stands in the cell of this spot.
        final Address nowhere = TestGame.onServer(() -> SGCraftApi.get().addressing()
            .addressOf(GlobalPos.of(Level.OVERWORLD, new BlockPos(59500, 64, 59500)), Level.OVERWORLD).orElseThrow());
        final Address other = addressOf(away);
        // join blocks the test thread until the refusal arrives; the test advances no ticks for
        // these three dials.
        assertEquals(DialResult.SAME_GATE, TestGame.onServer(() -> home.dial(own, DialMode.QUICK, cause).toCompletableFuture()).join());
        assertEquals(DialResult.NO_GATE, TestGame.onServer(() -> home.dial(nowhere, DialMode.QUICK, cause).toCompletableFuture()).join());
        // Gates need power unless told otherwise, and this one holds none.
        assertEquals(DialResult.NOT_ENOUGH_ENERGY, TestGame.onServer(() -> home.dial(other, DialMode.QUICK, cause).toCompletableFuture()).join());
        // Placing again at home's own spot returns a status rather than a gate, because home
        // already stands there.
        assertEquals(PlacementResult.Status.GATE_IN_THE_WAY, place(56000, 56200).status());
    }
}
