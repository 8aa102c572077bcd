/*
 * Works a stargate only through tablet action payloads sent while the player stands far from it.
 * Two gates are placed, and the near one is set to need no power and to lock chevrons as it dials,
 * and is fitted with an iris. Using the held tablet opens its screen. ADD_GATE stores an entry
 * named Home, and later actions name that entry by index 0. The checks read the entry back from
 * the held stack's data component and read the gate's iris and gate states on the server.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.tool.TabletScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.TabletGate;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.TabletAction;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The gate control tablet: gates added to it are worked from anywhere. */
class TabletTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void tabletWorksTheGatesAddedToItFromAfar() {
        final SGStargate target = Play.gate(21300, 2000);
        final SGStargate gate = Play.gate(21000, 2000);
        // Without power needed, the later dial can go through with nothing set up to feed the
        // gate.
        Play.set(gate, "requires_power", "false");
        Play.set(gate, "chevrons_lock_on_dial", "true");
        // The iris must be fitted here, or the CLOSE_IRIS action further down would have no iris
        // to move.
        Play.verb(gate, "iris fit");
        final String address = Play.address(target);
        Play.hold(new ItemStack(SGItems.GATE_CONTROL_TABLET));

        Play.useItem();
        Play.screen(TabletScreen.class);
        // The entry made here is checked below to be named Home at gate's position, and it is the
        // first in the list, which is why later actions use index 0.
        Play.send(new TabletAction(TabletAction.Kind.ADD_GATE, -1, "", "Home", 0));
        // This puts the player 600 blocks from the gate, so every action after it is sent from
        // afar.
        TestGame.command("tp 21600 64 2000");
        Play.send(new TabletAction(TabletAction.Kind.CLOSE_IRIS, 0, "", "", 0));
        Play.send(new TabletAction(TabletAction.Kind.DIAL, 0, address, "", 0));

        final List<TabletGate> gates = TestGame.onServer(
                () -> TestGame.player().getMainHandItem().get(SGDataComponents.TABLET_GATES));
        assertEquals("Home", gates.getFirst().name());
        assertEquals(gate.position(), gates.getFirst().position());
        // The state is read while the iris is still moving, so the test expects CLOSING rather
        // than a closed iris.
        assertEquals(IrisState.CLOSING, TestGame.onServer(() -> gate.irisState().state()));
        assertTrue(Play.awaitOpen(gate));
        Play.send(new TabletAction(TabletAction.Kind.DISCONNECT, 0, "", "", 0));
        // Disconnecting through the tablet leaves the gate CLOSING, not yet idle.
        assertEquals(GateState.CLOSING, TestGame.onServer(gate::state));
        Play.disconnect(gate);
    }
}
