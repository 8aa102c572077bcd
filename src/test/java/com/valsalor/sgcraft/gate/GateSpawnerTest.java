/*
 * A player holding a Pegasus spawner item uses it on a block three south of where they stand.
 * After one tick the test checks that a formed base stands there, its ring is merged, and the
 * registered gate has nine chevrons and the Pegasus type.
 */
package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.block.GateSpawnerBlock;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A gate spawner placed by a player turns into a whole gate. */
class GateSpawnerTest {

    @Test
    void aPlacedSpawnerBecomesANineChevronGate() {
        final BlockPos pos = new BlockPos(12000, 64, 3);
        // Yaw 0 faces south, toward the spawn spot three blocks ahead of where the player is put
        // next.
        Play.look(0.0F, 0.0F);
        Play.tp(new BlockPos(12000, 64, 0));
        Play.useWith(new ItemStack(GateSpawnerBlock.forGate(GateTypes.PEGASUS, false).orElseThrow()), pos);
        // One tick gives the spawner time to become the base and ring.
        TestGame.ticks(1);

        assertInstanceOf(StargateBaseBlock.class, Play.block(pos).getBlock(), "a base stands in its place");
        assertTrue(Play.block(pos).getValue(StargateBaseBlock.FORMED));
        assertTrue(Play.block(pos.above(4)).getValue(RingBlock.MERGED));
        final SGStargate gate = Play.gateAt(pos);
        assertNotNull(gate);
        assertEquals(9, TestGame.onServer(gate::chevrons));
        assertEquals(GateTypes.PEGASUS, TestGame.onServer(() -> gate.type().unwrapKey().orElseThrow()));
    }
}
