package com.valsalor.sgcraft.mod.client.generator;

import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlock;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlockEntity;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/// Plays the generator hum for as long as a generator runs. Each block entity is given its
/// own loop instance, and a fresh one is started whenever a running generator has none
/// playing. The weak map lets unreachable block entities drop out on their own.
public final class GeneratorHum {

    private static final Map<NaquadahGeneratorBlockEntity, Loop> PLAYING = new WeakHashMap<>();

    private GeneratorHum() {}

    public static void tick(final NaquadahGeneratorBlockEntity generator) {
        // Nothing is created or looked up while the generator is idle, so idle generators never
        // gain a map entry.
        if (!running(generator)) return;
        final Loop playing = PLAYING.get(generator);
        // A stopped loop is replaced rather than restarted, so a generator that stops and runs
        // again gets a new instance.
        if (playing != null && !playing.isStopped()) return;
        final Loop loop = new Loop(generator);
        PLAYING.put(generator, loop);
        Minecraft.getInstance().getSoundManager().play(loop);
    }

    private static boolean running(final NaquadahGeneratorBlockEntity generator) {
        // The block check comes first because the block state may no longer be a generator once
        // the block is replaced, and reading RUNNING from another block's state would fail.
        return !generator.isRemoved() && generator.getBlockState().getBlock() instanceof NaquadahGeneratorBlock
            && generator.getBlockState().getValue(NaquadahGeneratorBlock.RUNNING);
    }

    private static final class Loop extends AbstractTickableSoundInstance {

        private final WeakReference<NaquadahGeneratorBlockEntity> generator;

        Loop(final NaquadahGeneratorBlockEntity generator) {
            super(SGSounds.GENERATOR_HUM, SoundSource.BLOCKS, RandomSource.create());
            this.generator = new WeakReference<>(generator);
            // Looping keeps the sound going until tick() calls stop(); without it the hum would
            // end after one play.
            this.looping = true;
            this.volume = 0.5F;
            this.x = generator.getBlockPos().getX() + 0.5;
            // Centred on the block horizontally, a quarter block above its base.
            this.y = generator.getBlockPos().getY() + 0.25;
            this.z = generator.getBlockPos().getZ() + 0.5;
        }

        @Override
        public void tick() {
            // Checked every sound tick, so breaking or switching off the generator silences the
            // hum within a tick.
            final NaquadahGeneratorBlockEntity generator = this.generator.get();
            if (generator == null || !running(generator)) this.stop();
        }
    }
}
