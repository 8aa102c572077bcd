/*
 * Follows one wormhole from dial to close, and checks its kawoosh. With open_ticks at 200, both
 * horizons fill their 3 by 3 openings, still stand 60 ticks later, and then both gates return to
 * IDLE with the horizons gone. The kawoosh in front of the target clears breakable blocks in its
 * bore, leaves a light block, and kills a villager standing in it.
 */
package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.block.EventHorizonBlock;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** An established wormhole: its kawoosh, its horizon, its open time and its close. */
class WormholeTest {

    @Test
    void horizonStandsForTheOpenTimeThenTheWormholeCloses() {
        final SGStargate target = Play.gate(20300, 8000);
        final SGStargate dialer = Play.gate(20000, 8000);
        Play.set(dialer, "requires_power", "false");
        // A 200-tick open time makes the later waits add up: the horizon forms, is checked again
        // 60 ticks on, and closes within the last 250.
        Play.set(dialer, "open_ticks", "200");

        Play.dial(dialer, Play.address(target));

        assertTrue(TestGame.tickUntil(200, () -> dialer.state() == GateState.CONNECTED));
        // Nine is the full 3 by 3 opening counted by horizon, so both sides must be fully formed.
        assertTrue(TestGame.tickUntil(40, () -> horizon(dialer) == 9 && horizon(target) == 9));
        TestGame.ticks(60);
        assertEquals(GateState.CONNECTED, TestGame.onServer(dialer::state));
        assertTrue(TestGame.tickUntil(250, () -> dialer.state() == GateState.IDLE && target.state() == GateState.IDLE));
        // After the close, no horizon block remains on either gate.
        assertEquals(0, TestGame.onServer(() -> horizon(dialer) + horizon(target)));
    }

    @Test
    void kawooshClearsItsBoreButNotUnbreakableBlocksAndKillsWhatStandsInIt() {
        final SGStargate target = Play.gate(20300, 10000);
        final SGStargate dialer = Play.gate(20000, 10000);
        Play.set(dialer, "requires_power", "false");
        // Both test blocks sit two blocks in front of the target's plane, one at the centre column
        // and one beside it.
        final BlockPos stone = target.frame().block(0, 2, 2);
        final BlockPos unbreakable = target.frame().block(1, 2, 2);
        TestGame.command("setblock " + stone.getX() + " " + stone.getY() + " " + stone.getZ() + " minecraft:stone");
        TestGame.command("setblock " + unbreakable.getX() + " " + unbreakable.getY() + " " + unbreakable.getZ() + " minecraft:light");
        // The villager stands four blocks out from the target, one column off centre, where the
        // kawoosh still reaches.
        final Villager villager = Play.villager(target.frame().toWorld(new Vec3(-1.0D, 0.5D, 4.0D)));

        Play.dial(dialer, Play.address(target));
        assertTrue(Play.awaitOpen(dialer));

        final ServerLevel level = TestGame.server().overworld();
        assertTrue(TestGame.onServer(() -> level.getBlockState(stone).isAir()));
        assertTrue(TestGame.onServer(() -> level.getBlockState(unbreakable).is(Blocks.LIGHT)));
        assertFalse(TestGame.onServer(villager::isAlive));
        Play.disconnect(dialer);
    }

    /** How many event horizon blocks fill the gate's opening; asked on the server thread. */
    private static int horizon(final SGStargate gate) {
        // The 3 by 3 opening inside the ring (x -1 to 1, y 1 to 3) holds at most 9 horizon blocks.
        int horizon = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                if (TestGame.server().overworld().getBlockState(gate.frame().block(x, y, 0)).getBlock() instanceof EventHorizonBlock) {
                    horizon++;
                }
            }
        }
        return horizon;
    }
}
