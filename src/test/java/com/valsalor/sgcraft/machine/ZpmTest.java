/*
 * Checks that a ZPM device's loaded modules pay for a stargate's connection. This happens once a
 * device stands in range of the dialing gate, or once it has been linked to that gate by
 * sneak-use, and it shows as the device's stored energy falling after a dial connects. A tainted
 * module instead blows the device up when the gate draws on it. Each test builds a dialing gate at
 * z 0 and a target at z 1000 on its own x, and Play.reset runs after every test, pass or fail.
 */
package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.zpm.ZpmScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlock;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** ZPM devices: the modules loaded in one power the gates in range, or a gate the device was linked to from afar. */
class ZpmTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void modulesInADeviceInRangePowerTheGate() {
        final int x = 40800;
        // The gate at z 1000 is only wanted for its address; the gate at z 0 is the one that
        // dials.
        final String address = Play.address(Play.gate(x, 1000));
        final SGStargate gate = Play.gate(x, 0);
        // Three blocks east of the gate, well inside the reach that the linking test's forty
        // blocks are beyond.
        final BlockPos pos = new BlockPos(x + 3, 64, 0);
        Play.useWith(new ItemStack(SGItems.ZPM_HUB), pos);
        Play.tp(pos.offset(0, 0, -2));

        Play.use(pos);
        final ZpmScreen screen = Play.screen(ZpmScreen.class);
        // The module is moved by shift-click into the open menu, so the slot fills only once the
        // server's change reaches the client, hence the wait.
        Play.shiftIn(ZpmItem.full(false));
        TestGame.awaitClient("the ZPM in its slot", () -> screen.getMenu().getSlot(0).getItem().is(SGItems.ZPM));
        Play.closeScreen();
        final ZpmDeviceBlockEntity hub = Play.blockEntity(pos);
        // The block state's ZPMS value counts the loaded modules, one here.
        assertEquals(1, TestGame.onServer(() -> hub.getBlockState().getValue(ZpmDeviceBlock.ZPMS)));
        assertEquals(TestGame.player().getUUID(), hub.owner());

        // Taken before dialing so the drop can be checked once the connection has drawn on it.
        final double before = TestGame.onServer(hub::stored);
        Play.dial(gate, address);
        TestGame.ticks(100);
        // The second line of the gate's info reply carries its connection state; 100 ticks are
        // given for the dial to finish.
        assertTrue(Play.verb(gate, "info").get(1).contains("connected"));
        Play.disconnect(gate);
        // A strict drop, so a store the gate never touched fails here.
        assertTrue(TestGame.onServer(hub::stored) < before);
    }

    @Test
    void taintedModuleExplodesWhenDrawnOn() {
        final int x = 41000;
        final String address = Play.address(Play.gate(x, 1000));
        final SGStargate gate = Play.gate(x, 0);
        // At the edge of the gate's reach, out of the blast's reach of the player behind the gate.
        final BlockPos pos = new BlockPos(x + 6, 64, -3);
        Play.useWith(new ItemStack(SGItems.ZPM_CONSOLE), pos);
        final ZpmDeviceBlockEntity console = Play.blockEntity(pos);
        // The module goes straight into slot 0 on the server thread, skipping the menu; the lambda
        // returns null only because onServer expects a value.
        TestGame.onServer(() -> {
            console.zpms().setItem(0, ZpmItem.full(true));
            return null;
        });
        try (SavedSettings saved = SavedSettings.take()) {
            // A blast the size of TNT's rather than the default's, which would level the test's other machines.
            TestGame.command("sgcraft zpm tainted_explosion 4");
            Play.dial(gate, address);
            TestGame.ticks(100);
            // The console's own block being air shows the blast went off where the module was
            // drawn on.
            assertTrue(TestGame.onServer(() -> TestGame.player().level().getBlockState(pos).isAir()));
        } finally {
            // Runs from finally, so the gate is disconnected even when the assertion fails.
            Play.disconnect(gate);
        }
    }

    @Test
    void deviceLinkedToAGatePowersItFromAfar() {
        final int x = 41200;
        final String address = Play.address(Play.gate(x, 1000));
        final SGStargate gate = Play.gate(x, 0);
        final BlockPos pos = new BlockPos(x + 40, 64, 0);
        Play.useWith(new ItemStack(SGItems.ZPM_CONSOLE), pos);
        final ZpmDeviceBlockEntity console = Play.blockEntity(pos);
        TestGame.onServer(() -> {
            console.zpms().setItem(0, ZpmItem.full(false));
            return null;
        });
        // Beyond the search range, the gate finds no energy.
        assertTrue(Play.dial(gate, address).get(1).contains("doesn't have the energy"));

        Play.tp(pos.offset(0, 0, -2));
        // Sneaking turns the use into the start of a linking session, as the action bar reply
        // shows.
        Play.sneak(true);
        final List<String> started = Play.use(pos);
        Play.sneak(false);
        assertTrue(started.getFirst().startsWith("[action bar] Now use any block of a gate"), started.toString());
        // Two blocks north of the gate's base, in reach of its frame.
        Play.tp(gate.position().pos().offset(0, 0, -2));
        // A ring block beside the base.
        final List<String> linked = Play.use(gate.frame().block(1, 0, 0));
        assertTrue(linked.getFirst().startsWith("[action bar] Linked."), linked.toString());
        // Sampled after linking and before dialing, so any drop comes from the linked draw.
        final double before = TestGame.onServer(console::stored);
        Play.dial(gate, address);
        TestGame.ticks(100);
        assertTrue(Play.verb(gate, "info").get(1).contains("connected"));
        Play.disconnect(gate);
        // The same strict drop as in range, now from forty blocks away.
        assertTrue(TestGame.onServer(console::stored) < before);

        // Sneak-used twice within a session, a linked device is unlinked.
        Play.tp(pos.offset(0, 0, -2));
        Play.sneak(true);
        Play.use(pos);
        final List<String> unlinked = Play.use(pos);
        Play.sneak(false);
        assertTrue(unlinked.getFirst().contains("no longer linked"), unlinked.toString());
        // What the gate drew into its own buffer is spent first.
        Play.verb(gate, "energy set 0");
        // With the gate's buffer empty and the link gone, the dial fails just as it did before
        // linking.
        assertTrue(Play.dial(gate, address).get(1).contains("doesn't have the energy"));
    }
}
