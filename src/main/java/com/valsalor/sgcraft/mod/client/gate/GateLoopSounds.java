/*
 * Keeps a stargate's roll and event-horizon hum playing on the client, each driven by a condition
 * on the gate's dial view. Each tick, tick() asks keep() for both loops, and keep() starts a new
 * looping sound only when its condition holds and no live, active one is tracked. Loops are
 * tracked in weak maps keyed by block entity. Each Loop re-tests its own condition every sound
 * tick and stops itself once the condition fails or its gate is gone, so keep() never stops
 * anything.
 */
package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a stargate's loops going on the client — the roll while it dials out, the
 * event horizon's hum while connected — each as its own sound that stops itself when
 * its condition passes.
 */
public final class GateLoopSounds {
    /**
     * Weak keys let entries vanish with their block entity, and each Loop holds its base only
     * weakly, so the map's value doesn't keep its key alive.
     */
    private static final Map<StargateBaseBlockEntity, Loop> ROLLS = new WeakHashMap<>();
    private static final Map<StargateBaseBlockEntity, Loop> HUMS = new WeakHashMap<>();

    private GateLoopSounds() {
    }

    public static void tick(final StargateBaseBlockEntity base) {
        final DialStyle style = DialStyle.of(base.gateType());

        // The roll sound is chosen by style each tick, but a running Loop keeps the sound it
        // started with.
        keep(GateLoopSounds.ROLLS, base, SGSounds.roll(style), (view) -> rolling(style, view));
        keep(GateLoopSounds.HUMS, base, SGSounds.EVENT_HORIZON, (view) -> view.phase() == DialPhase.CONNECTED);
    }

    private static boolean rolling(final DialView view) {
        return view.initiator() && view.phase() == DialPhase.DIALING && !view.engaging();
    }

    /** Ori gates get no roll loop. */
    private static boolean rolling(final DialStyle style, final DialView view) {
        return style != DialStyle.ORI && rolling(view);
    }

    private static void keep(final Map<StargateBaseBlockEntity, Loop> playing,
                             final StargateBaseBlockEntity base, final SoundEvent sound,
                             final Predicate<DialView> wanted) {
        // A false condition starts nothing; stopping is left to Loop.tick.
        if (!wanted.test(base.dialView())) {
            return;
        }

        final SoundManager sounds = Minecraft.getInstance().getSoundManager();
        final Loop current = playing.get(base);
        if (current != null && !current.isStopped() && sounds.isActive(current)) {
            return;
        }

        // A loop that is still live but inactive failed to start before; only the first failure is logged.
        final boolean retrying = current != null && !current.isStopped();
        // The new loop replaces the map entry; the old one is dropped without an explicit stop.
        final Loop started = new Loop(sound, base, wanted);
        playing.put(base, started);

        // A NOT_STARTED loop stays in the map unstopped but inactive, so the next tick retries it
        // without logging again.
        if (sounds.play(started) == SoundEngine.PlayResult.NOT_STARTED && !retrying) {
            SGCraft.LOG.debug("Gate sound {} at {} didn't start; trying again next tick",
                    sound.location(), base.getBlockPos());
        }
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private final WeakReference<StargateBaseBlockEntity> base;
        private final Predicate<DialView> wanted;

        Loop(final SoundEvent sound, final StargateBaseBlockEntity base, final Predicate<DialView> wanted) {
            super(sound, SoundSource.BLOCKS, RandomSource.create());
            this.base = new WeakReference<>(base);
            this.wanted = wanted;
            this.looping = true;
            this.volume = SGSounds.volume(base.shape());

            // The position is fixed at creation: the gate's frame maps the local point (0,
            // centerY, 0) into world space.
            final var centre = base.frame().toWorld(new Vec3(0, base.shape().centerY(), 0));
            this.x = centre.x;
            this.y = centre.y;
            this.z = centre.z;
        }

        @Override
        public void tick() {
            final StargateBaseBlockEntity base = this.base.get();
            // Stops when the base has been collected, removed or is no longer the stargate base
            // type, or when the loop's own condition no longer holds.
            if (base == null || base.isRemoved() || base.getType() != SGBlockEntityTypes.STARGATE_BASE
                    || !this.wanted.test(base.dialView())) {
                stop();
            }
        }
    }
}
