/*
 * Checks the Power Unit. Its store is set to 50,000 by command, and a battery shift-clicked into
 * its screen is charged from it; the same store then pays for a dial between two gates 1000 blocks
 * apart. The client menu is polled for the battery's percent, while stored energy is read on the
 * server thread.
 */
package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.client.power.PowerUnitScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Power Unit: its store charges the battery put in its screen, and powers a gate in reach. */
class PowerUnitTest {

    private static final int X = 40200;

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void unitChargesTheBatteryInItsSlotAndPowersTheGate() {
        final String address = Play.address(Play.gate(X, 1000));
        final SGStargate gate = Play.gate(X, 0);
        final BlockPos pos = new BlockPos(X + 2, 64, 1);
        Play.setblock(pos, "sgcraft:power_unit");
        // The command's coordinates are built from pos, so they stay in step with the placed
        // block.
        TestGame.command("sgcraft power " + pos.getX() + " 64 1 set 50000");
        Play.tp(pos.offset(0, 0, -2));
        final PowerUnitBlockEntity unit = Play.blockEntity(pos);

        Play.use(pos);
        final PowerUnitScreen screen = Play.screen(PowerUnitScreen.class);
        Play.shiftIn(new ItemStack(SGItems.BATTERY));
        // 12.5 a tick: a tenth of a battery in 100 ticks.
        TestGame.ticks(100);
        // Awaited on the client, because the menu's percent arrives only after syncing.
        TestGame.awaitClient("a tenth of a battery", () -> screen.getMenu().batteryPercent() >= 10);
        // Unit plus battery must still total 50,000, so charging only moved energy and lost none.
        assertEquals(50000, TestGame.onServer(() -> unit.stored() + BatteryItem.energy(unit.battery().getItem(0))), 1e-6);
        Play.closeScreen();

        final double before = TestGame.onServer(unit::stored);
        Play.dial(gate, address);
        TestGame.ticks(100);
        assertTrue(Play.verb(gate, "info").get(1).contains("connected"));
        Play.disconnect(gate);
        // The 1000-block dial and 100 connected ticks must cost more than 10,000 from the store.
        assertTrue(TestGame.onServer(unit::stored) < before - 10000);
    }
}
