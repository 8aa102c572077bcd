/*
 * Runs a real dial between two Milky Way gates, with a dialing computer beside the target gate. It
 * reads the client's sound manager at each step. The dialing gate's roll must play early in the
 * dial. Once connected, both horizons must hum and the computer's alarm must sound, while the roll
 * has stopped. After disconnecting, none of these loops may remain.
 */
package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The client's loops: the gate roll while dialing out, the horizon hum while connected, a computer's alarm on an incoming call. */
class AmbienceSoundsTest {

    /**
     * Each point marks where a sound is looked for; playing matches only on x and z, within 6
     * blocks.
     */
    private static final BlockPos DIALER = new BlockPos(61000, 64, 60003);
    private static final BlockPos TARGET = new BlockPos(61500, 64, 60003);
    private static final BlockPos COMPUTER = new BlockPos(61500, 64, 59998);

    @Test
    void gatesRollAndHumAndAComputerAlarmsWhileTheyShould() {
        TestGame.placeGate(61000, 60000, "sgcraft:milky_way");
        TestGame.placeGate(61500, 60000, "sgcraft:milky_way");
        Play.useWith(new ItemStack(SGBlocks.DIALING_COMPUTER.asItem()), COMPUTER);
        // The power unit two blocks from the computer is filled so the computer can run.
        TestGame.command("setblock 61502 64 59998 sgcraft:power_unit");
        TestGame.command("sgcraft power 61502 64 59998 set 1000");
        final String address = Play.address(Play.gateAt(TARGET));
        // Selecting the dialing gate makes the later property, dial and disconnect commands act on
        // it.
        TestGame.command("sgcraft select 61000 64 60003");
        TestGame.command("sgcraft property sgcraft:requires_power set false");
        // Out of the way of the incoming wormhole's vortex.
        TestGame.command("tp 61000 64 59990");
        // Forty ticks let the new blocks and the teleport reach the client before dialing.
        TestGame.ticks(40);

        TestGame.command("sgcraft dial " + address);
        // The roll is looked for a few ticks into the dial, while the gate is still dialing out.
        TestGame.ticks(5);
        TestGame.awaitClient("the dialing gate's roll", () -> playing(SGSounds.MILKY_WAY_ROLL, DIALER));
        // 800 ticks give the dial time to connect before the connected sounds are checked.
        TestGame.ticks(800);
        TestGame.awaitClient("both horizons' hum and the alarm", () -> playing(SGSounds.EVENT_HORIZON, DIALER)
                && playing(SGSounds.EVENT_HORIZON, TARGET) && playing(SGSounds.COMPUTER_ALARM, COMPUTER));
        // Read once, not awaited: the roll must already have stopped by the time the horizons hum.
        assertFalse(TestGame.onClient(() -> playing(SGSounds.MILKY_WAY_ROLL, DIALER)), "the roll outlasts the dial");

        TestGame.command("sgcraft disconnect");
        TestGame.command("sgcraft deselect");
        // 100 ticks give the wormhole time to close before every loop must be gone.
        TestGame.ticks(100);
        TestGame.awaitClient("the loops ended", () -> !playing(SGSounds.EVENT_HORIZON, DIALER)
                && !playing(SGSounds.EVENT_HORIZON, TARGET) && !playing(SGSounds.COMPUTER_ALARM, COMPUTER));
    }

    /** Whether {@code sound} is playing within a few blocks of {@code near}. */
    private static boolean playing(final SoundEvent sound, final BlockPos near) {
        // The height of the sound is ignored, and a sound counts only if its id matches and it
        // lies within 6 blocks on both x and z.
        return Minecraft.getInstance().getSoundManager().playing().stream().anyMatch(playing -> playing.getIdentifier().equals(sound.location())
                && Math.abs(playing.getX() - near.getX()) < 6 && Math.abs(playing.getZ() - near.getZ()) < 6);
    }
}
