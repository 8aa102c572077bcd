package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Plays the computer's alarm on the client while it is ringing.
 */
public final class ComputerAlarms {

    /**
     * The alarm still playing for each computer, keyed weakly so a computer that unloads takes its
     * entry with it.
     */
    private static final Map<DialingComputerBlockEntity, Alarm> PLAYING = new WeakHashMap<>();

    private ComputerAlarms() {
    }

    /** Starts the computer's alarm while it is ringing and none is playing. Call every tick. */
    public static void tick(final DialingComputerBlockEntity computer) {
        if (!computer.alarming()) {
            return;
        }
        // A stopped alarm stays in the map until replaced, so a computer that rings again gets a
        // fresh sound rather than reusing the finished one.
        final Alarm playing = PLAYING.get(computer);
        if (playing != null && !playing.isStopped()) {
            return;
        }
        final Alarm started = new Alarm(computer);
        PLAYING.put(computer, started);
        Minecraft.getInstance().getSoundManager().play(started);
    }

    /** Plays the alarm from the computer's position and stops it once the computer stops ringing. */
    private static final class Alarm extends AbstractTickableSoundInstance {

        private final WeakReference<DialingComputerBlockEntity> computer;

        Alarm(final DialingComputerBlockEntity computer) {
            super(SGSounds.COMPUTER_ALARM, SoundSource.BLOCKS, RandomSource.create());
            this.computer = new WeakReference<>(computer);
            // Looping keeps the alarm sounding until tick() stops it, however short the sound file
            // is.
            this.looping = true;
            // Sound comes from the centre of the block's top face, half a block in on x and z and
            // one block up.
            this.x = computer.getBlockPos().getX() + 0.5;
            this.y = computer.getBlockPos().getY() + 1.0;
            this.z = computer.getBlockPos().getZ() + 0.5;
        }

        @Override
        public void tick() {
            // A removed computer can still be reachable through the weak map, so removal is
            // checked here as well as the ringing flag.
            final DialingComputerBlockEntity computer = this.computer.get();
            if (computer == null || computer.isRemoved() || !computer.alarming()) {
                this.stop();
            }
        }
    }
}
