/*
 * Checks the explorer dialer. Opening it in front of a gate records that gate as visited for the
 * player, a DIAL action on a listed gate's key makes the front gate dial it, and a RENAME action
 * stores the player's nickname for it.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.tool.ExplorerScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ExplorerData;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads.Action;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The explorer dialer: gates visited with it, dialed from the list and nicknamed. */
class ExplorerTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void explorerDialerRecordsTheGateInFrontAndDialsAndNamesListedGates() {
        final SGStargate listed = Play.gate(21300, 8000);
        final SGStargate gate = Play.gate(21000, 8000);
        Play.set(listed, "generated", "true");
        Play.set(gate, "generated", "true");
        Play.set(gate, "requires_power", "false");
        Play.set(gate, "chevrons_lock_on_dial", "true");
        final BlockPos pos = listed.position().pos();
        // The key names a gate by its dimension id and block coordinates, separated by spaces.
        final String key = "minecraft:overworld " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        Play.hold(new ItemStack(SGItems.EDD));

        Play.useItem();
        Play.screen(ExplorerScreen.class);
        // DIAL and RENAME both address the gate by this key; the name is left empty for DIAL.
        Play.send(new Action(Action.Kind.DIAL, key, ""));
        Play.send(new Action(Action.Kind.RENAME, key, "Chulak"));

        // Visits are kept per player, looked up by UUID.
        assertTrue(TestGame.onServer(() -> ExplorerData.visited(TestGame.server(), TestGame.player().getUUID())
                .contains(gate.position())));
        assertEquals(Optional.of("Chulak"), TestGame.onServer(
                () -> ExplorerData.name(TestGame.server(), TestGame.player().getUUID(), listed.position())));
        // The front gate opens, and the next line confirms its target is the listed gate.
        assertTrue(Play.awaitOpen(gate));
        assertEquals(listed, TestGame.onServer(() -> gate.liveConnection().orElseThrow().target()));
        // Closes the wormhole so it doesn't outlive the test.
        Play.disconnect(gate);
    }
}
