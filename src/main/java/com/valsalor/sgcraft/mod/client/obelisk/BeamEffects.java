/*
 * Drives the client side of the obelisk beam: a sound played at the listener and a full-screen
 * overlay. handle starts or cancels a canned fade timed from the beam's tick count, and fade
 * installs a server-sent list of timed steps. extract, called while drawing the GUI, asks cover
 * for the current opacity and shade. Staged steps take priority, and when they run out the canned
 * timing is used again. All state lives in static fields measured in wall-clock milliseconds.
 */
package com.valsalor.sgcraft.mod.client.obelisk;

import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/**
 * Whatever the obelisk pushes at the client: the beam's sound, and the teleport's white-out.
 */
public final class BeamEffects {

    /**
     * Canned fade timing in milliseconds around the moment of full white: ramp up, hold, ramp
     * down.
     */
    private static final long FADE_IN = 700L;
    private static final long HOLD = 250L;
    private static final long FADE_OUT = 900L;

    private static @Nullable SoundInstance sound;
    private static long start;
    /**
     * Delay from start until full white, in milliseconds.
     */
    private static long beamAt;

    // The staged sequence the server sends; while none runs, the canned whiteness below is used.
    private static java.util.List<ObeliskPayloads.FadeStep> fade = java.util.List.of();
    private static long fadeStart;

    private BeamEffects() {
    }

    public static void handle(final ObeliskPayloads.Beam beam) {
        final Minecraft client = Minecraft.getInstance();
        // Any playing beam sound is stopped first, so a repeated or cancelling message never
        // leaves two instances playing.
        if (sound != null) {
            client.getSoundManager().stop(sound);
            sound = null;
        }
        if (!beam.start()) {
            // A zero start means no canned fade, which whiteness checks first.
            start = 0L;
            return;
        }

        start = System.currentTimeMillis();
        // Each tick is 50 ms, so 40 ticks puts full white 2000 ms after the message.
        beamAt = beam.ticks() * 50L;
        if (!beam.sound()) {
            return;
        }

        // Relative at (0, 0, 0) with no attenuation keeps the volume the same wherever the player
        // stands.
        sound = new SimpleSoundInstance(SGSounds.OBELISK_BEAM.location(), SoundSource.BLOCKS, 1.0F, 1.0F,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        client.getSoundManager().play(sound);
    }

    /**
     * The gate's staged white-out, as the server sends it.
     */
    public static void fade(final ObeliskPayloads.Fade message) {
        // Replaces any staged sequence still running and restarts its clock.
        fade = message.steps();
        fadeStart = System.currentTimeMillis();
    }

    public static void extract(final GuiGraphicsExtractor graphics) {
        final float[] cover = cover();
        if (cover[0] <= 0.0F) {
            return;
        }
        graphics.nextStratum();
        // Cover above 1 is clamped; 0.5 gives alpha 127.
        final int alpha = (int) (Math.min(1.0F, cover[0]) * 255.0F);
        // The second value shades the white toward black.
        final int gray = (int) (Math.max(0.0F, Math.min(1.0F, cover[1])) * 255.0F);
        // A gray of 255 is white and 0 is black.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), ARGB.color(alpha, gray, gray, gray));
    }

    // White cover in [0], grayscale in [1] — from the staged steps while they run,
    // else the canned timing the beam starts here.
    private static float[] cover() {
        // The local copy keeps the list fixed for this call even if fade is replaced meanwhile.
        final java.util.List<ObeliskPayloads.FadeStep> steps = fade;
        if (!steps.isEmpty()) {
            final long t = System.currentTimeMillis() - fadeStart;
            for (int k = 1; k < steps.size(); k++) {
                final ObeliskPayloads.FadeStep from = steps.get(k - 1);
                final ObeliskPayloads.FadeStep to = steps.get(k);
                // Finds the first step still ahead and interpolates from the one before it. With
                // steps at 0 ms cover 0 and 1000 ms cover 1, t = 250 gives f 0.25 and cover 0.25.
                // Before the first step's time f clamps to 0, and two steps at the same time jump
                // straight to the later values.
                if (t < to.at()) {
                    final float f = to.at() <= from.at() ? 1.0F
                            : Math.max(0.0F, (float) (t - from.at()) / (to.at() - from.at()));
                    return new float[] { from.cover() + (to.cover() - from.cover()) * f,
                            from.light() + (to.light() - from.light()) * f };
                }
            }
            // Once t passes the last step, or there is only one step, the sequence is dropped and
            // the canned fade takes over.
            fade = java.util.List.of();
        }
        return new float[] { whiteness(), 1.0F };
    }

    /**
     * With beamAt 2000 the ramp starts at 1300, so t 1650 gives 0.5. It holds at 1 until 2250 and
     * falls to 0 at 3150, when start is cleared so later calls return 0 at once.
     */
    private static float whiteness() {
        if (start == 0L) {
            return 0.0F;
        }
        final long t = System.currentTimeMillis() - start;
        if (t < (beamAt - FADE_IN)) {
            return 0.0F;
        }
        if (t < beamAt) {
            return (t - (beamAt - FADE_IN)) / (float) FADE_IN;
        }
        if (t < (beamAt + HOLD)) {
            return 1.0F;
        }
        if (t < (beamAt + HOLD + FADE_OUT)) {
            return 1.0F - (float) (t - beamAt - HOLD) / FADE_OUT;
        }
        start = 0L;
        return 0.0F;
    }
}
