/*
 * Checks a Mark II naquadah generator, standing beside one of two gates 1000 blocks apart. Its
 * screen is used to load fuel and to flip its switch. The test then checks three things: the
 * buffer fills while the generator runs, the switched-off generator can't fund a dial, and once it
 * is on again a dial draws its buffer down. Each Play.use is followed by Play.screen before any
 * click, so the click reaches an open generator screen.
 */
package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.generator.GeneratorScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlock;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlockEntity;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Naquadah Generator: fuel loaded and switched on in its screen burns into its buffer, which powers a gate in reach. */
class GeneratorTest {

    /**
     * Base x for this test's gates and generator; the other machine tests use their own x ranges.
     */
    private static final int X = 40000;

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void fuelBurnsIntoTheBufferWhichPowersTheGateOnlyWhileOn() {
        // The far gate is placed first only to learn its address; the gate at offset 0 is the one
        // dialled.
        final String address = Play.address(Play.gate(X, 1000));
        final SGStargate gate = Play.gate(X, 0);
        final BlockPos pos = new BlockPos(X + 2, 64, 1);
        Play.setblock(pos, "sgcraft:naquadah_generator_mk2");
        Play.tp(pos.offset(0, 0, -2));

        Play.use(pos);
        Play.screen(GeneratorScreen.class);
        Play.shiftIn(new ItemStack(SGItems.NAQUADAH, 2));
        // The on/off switch.
        Play.click("");
        Play.closeScreen();
        // A Mark II makes 24 a tick; a dial across 1000 blocks costs about 11,400.
        TestGame.ticks(600);
        final NaquadahGeneratorBlockEntity generator = Play.blockEntity(pos);
        // 600 ticks at 24 a tick gives 14,400, more than the roughly 11,400 a 1000-block dial
        // needs.
        assertTrue(TestGame.onServer(generator::stored) >= 600 * 24.0);
        // One of the two naquadah is left, so one was burnt.
        assertEquals(1, TestGame.onServer(() -> generator.getItem(0).getCount()));
        assertTrue(TestGame.onServer(() -> generator.getBlockState().getValue(NaquadahGeneratorBlock.RUNNING)));

        // Switched off, its full buffer gives the gate nothing.
        Play.use(pos);
        Play.screen(GeneratorScreen.class);
        Play.click("");
        Play.closeScreen();
        // The second line of the dial's output carries the refusal.
        assertTrue(Play.dial(gate, address).get(1).contains("doesn't have the energy"));

        Play.tp(pos.offset(0, 0, -2));
        Play.use(pos);
        Play.screen(GeneratorScreen.class);
        Play.click("");
        Play.closeScreen();
        // Read once the generator is on again; the final check needs the dial and 100 connected
        // ticks to take more than the generator adds.
        final double before = TestGame.onServer(generator::stored);
        Play.dial(gate, address);
        TestGame.ticks(100);
        assertTrue(Play.verb(gate, "info").get(1).contains("connected"));
        Play.disconnect(gate);
        assertTrue(TestGame.onServer(generator::stored) < before);
    }
}
