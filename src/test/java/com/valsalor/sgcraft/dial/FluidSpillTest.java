package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Fluid standing in the opening of a dialing gate pours out of the gate it dialed. */
class FluidSpillTest {

    @Test
    void waterInTheDialingGatePoursOutOfTheFarGate() {
        final SGStargate target = Play.gate(20300, 16000);
        final SGStargate dialer = Play.gate(20000, 16000);
        Play.set(dialer, "requires_power", "false");
        // The source stands in the dialer's opening, in the gate's plane (z 0).
        final BlockPos source = dialer.frame().block(0, 1, 0);
        // The water should appear one block in front of the far gate's plane (z 1).
        final BlockPos poured = target.frame().block(0, 1, 1);
        TestGame.command("setblock " + source.getX() + " " + source.getY() + " " + source.getZ() + " minecraft:water");

        Play.dial(dialer, Play.address(target));

        // Allows up to 300 ticks for the dial, the kawoosh and the pour.
        assertTrue(TestGame.tickUntil(300, () -> TestGame.server().overworld().getBlockState(poured).is(Blocks.WATER)));
        // What poured out was drawn from the dialing side.
        assertTrue(TestGame.onServer(() -> TestGame.server().overworld().getBlockState(source).isAir()));
        Play.disconnect(dialer);
    }
}
