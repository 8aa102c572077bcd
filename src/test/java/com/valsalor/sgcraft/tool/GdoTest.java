/*
 * Checks the GDO's actions on an open wormhole, each sent as a payload that names the dialing
 * gate's position. CLOSE_REMOTE starts closing the iris fitted at the far gate, and DISCONNECT
 * starts closing the wormhole.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.tool.GdoScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GdoAction;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The GDO: the iris at either end of the wormhole, and cutting it. */
class GdoTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void gdoWorksTheFarIrisAndCutsTheWormhole() {
        final SGStargate target = Play.gate(21300, 4000);
        final SGStargate gate = Play.gate(21000, 4000);
        Play.set(gate, "requires_power", "false");
        // The far gate gets an iris, so the GDO has one to close.
        Play.verb(target, "iris fit");
        Play.hold(new ItemStack(SGItems.GDO));

        Play.useItem();
        Play.screen(GdoScreen.class);
        Play.dial(gate, Play.address(target));
        assertTrue(Play.awaitOpen(gate));
        Play.send(new GdoAction(gate.position().pos(), GdoAction.Kind.CLOSE_REMOTE));

        // Read straight after the payload, so the iris is mid-close rather than closed.
        assertEquals(IrisState.CLOSING, TestGame.onServer(() -> target.irisState().state()));
        Play.send(new GdoAction(gate.position().pos(), GdoAction.Kind.DISCONNECT));
        // Likewise the gate is closing and not yet idle; the disconnect below ends it.
        assertEquals(GateState.CLOSING, TestGame.onServer(gate::state));
        Play.disconnect(gate);
    }
}
