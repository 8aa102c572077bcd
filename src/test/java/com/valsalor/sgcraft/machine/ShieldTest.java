package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.shield.CityShieldScreen;
import com.valsalor.sgcraft.mod.client.shield.ShieldConsoleScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.shield.CityShields;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Shields: a console raises and lowers the shield of the gate near it; a city shield generator keeps out what walks up to it. */
class ShieldTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void consoleRaisesAndLowersTheNearbyGateShield() {
        // Each test builds at its own x, away from the others.
        final int x = 41800;
        final SGStargate gate = Play.gate(x, 0);
        Play.verb(gate, "iris fit shield");
        final BlockPos console = new BlockPos(x + 3, 64, -2);
        Play.setblock(console, "sgcraft:shield_console");
        Play.tp(console.offset(0, 0, -2));

        Play.use(console);
        Play.screen(ShieldConsoleScreen.class);
        // A gate with no energy can't raise its shield.
        Play.click("Activate Shield");
        TestGame.ticks(40);
        // The click is refused while the gate has no energy.
        assertEquals(IrisState.OPEN, iris(gate));

        // 1,000 is enough to raise the shield.
        Play.verb(gate, "energy set 1000");
        Play.click("Activate Shield");
        TestGame.ticks(40);
        assertEquals(IrisState.CLOSED, iris(gate));
        Play.click("Deactivate Shield");
        TestGame.ticks(40);
        assertEquals(IrisState.OPEN, iris(gate));
    }

    @Test
    void raisedCityShieldTurnsBackWhoWalksIn() {
        final int x = 42000;
        final BlockPos pos = new BlockPos(x, 64, 0);
        Play.tp(pos.offset(0, 0, -2));
        Play.useWith(new ItemStack(SGItems.CITY_SHIELD_GENERATOR), pos);
        final CityShieldBlockEntity shield = Play.blockEntity(pos);

        Play.use(pos);
        Play.screen(CityShieldScreen.class);
        // Nothing around the generator to power it.
        Play.click("Activate");
        TestGame.ticks(5);
        assertFalse(TestGame.onServer(shield::active));
        // A full ZPM in its screen powers it.
        Play.shiftIn(ZpmItem.full(false));
        Play.click("Activate");
        TestGame.awaitServer("the shield raised", shield::active);
        Play.closeScreen();

        // 32 blocks across by default: standing just outside, then stepping in, the player is put back.
        Play.tp(pos.offset(34, 0, 0));
        // A tick at each place, so the server sees the player outside before inside.
        TestGame.ticks(1);
        Play.tp(pos.offset(31, 0, 0));
        TestGame.ticks(1);
        // Put back to where he stood outside, block 34's centre, x + 34.5.
        assertEquals(x + 34.5, TestGame.player().getX(), 1e-6);
    }

    @Test
    void raisedCityShieldSparesWhatItCoversFromABlastOutside() {
        final BlockPos pos = new BlockPos(42200, 64, 0);
        Play.tp(pos.offset(0, 0, -2));
        Play.useWith(new ItemStack(SGItems.CITY_SHIELD_GENERATOR), pos);
        final CityShieldBlockEntity shield = Play.blockEntity(pos);
        Play.use(pos);
        Play.screen(CityShieldScreen.class);
        Play.shiftIn(ZpmItem.full(false));
        Play.click("Activate");
        TestGame.awaitServer("the shield raised", shield::active);

        // Asked as an explosion asks for each block it would break: a blast 40 out, blocks 20 and 36 out.
        final Vec3 blast = Vec3.atCenterOf(pos.offset(40, 0, 0));
        assertTrue(spared(blast, pos.offset(20, 0, 0)));
        assertFalse(spared(blast, pos.offset(36, 0, 0)));
        Play.click("Deactivate");
        TestGame.awaitServer("the shield lowered", () -> !shield.active());
        // Once lowered, the same block is no longer spared.
        assertFalse(spared(blast, pos.offset(20, 0, 0)));
    }

    /** The rule the explosion hook applies to a block the blast would break. */
    private static boolean spared(final Vec3 blast, final BlockPos block) {
        // Short-circuits: protects is only asked while some shield is up.
        return TestGame.onServer(() -> CityShields.any() && CityShields.protects(TestGame.server().overworld(), blast, Vec3.atCenterOf(block)));
    }

    private static IrisState iris(final SGStargate gate) {
        // Throws if the gate has no iris; the shield is fitted first for this.
        return TestGame.onServer(() -> gate.iris().map(Iris::state).orElseThrow());
    }
}
