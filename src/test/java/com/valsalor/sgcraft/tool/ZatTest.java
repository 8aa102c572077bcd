/*
 * Shoots a villager twice with the zat and checks that the first shot only stuns it and the
 * second, fired while it is stunned, kills it.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.zat.Zat;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The zat'nik'tel: one shot stuns, a second while stunned kills. */
class ZatTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void firstShotStunsAndSecondKills() {
        // Yaw 0 and pitch 0 face the player level toward positive Z, where the villager stands
        // five blocks away.
        Play.look(0.0F, 0.0F);
        TestGame.command("tp 21000.5 64 10000.5");
        final Villager villager = Play.villager(new Vec3(21000.5D, 64.0D, 10005.5D));
        Play.hold(new ItemStack(SGItems.ZAT));

        Play.useItem();
        // One tick past the charge time lets the shot land before the check.
        TestGame.ticks(Zat.CHARGE_TICKS + 1);
        assertTrue(TestGame.onServer(() -> Zat.stunned(villager) && villager.isAlive()));
        // The second shot comes twenty ticks later and must still find the villager stunned.
        TestGame.ticks(20);
        Play.useItem();
        TestGame.ticks(Zat.CHARGE_TICKS + 1);

        assertFalse(TestGame.onServer(villager::isAlive));
    }
}
