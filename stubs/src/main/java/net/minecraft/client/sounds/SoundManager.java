// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: only the members the mod uses, plus the client tick.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays the client's sounds. Nothing is heard; a looping sound counts as playing until it is
 * stopped, and a tickable one is ticked each client tick as the game does, so it can stop itself.
 */
public class SoundManager {

    private final List<SoundInstance> playing = new ArrayList<>();

    /** Starts {@code sound}; a one-shot sound is over at once, as the stand-in has nothing to play. */
    public SoundEngine.PlayResult play(final SoundInstance sound) {
        if (sound.isLooping() && !this.playing.contains(sound)) {
            this.playing.add(sound);
        }
        // Always STARTED here, unlike the game's engine, which can answer NOT_STARTED.
        return SoundEngine.PlayResult.STARTED;
    }

    public void stop(final SoundInstance sound) {
        this.playing.remove(sound);
    }

    /** Whether {@code sound} is playing now. */
    public boolean isActive(final SoundInstance sound) {
        return this.playing.contains(sound);
    }

    /** Plumbing: one client tick; tickable sounds update, and those that stopped end. */
    public void tick() {
        for (final SoundInstance sound : List.copyOf(this.playing)) {
            if (sound instanceof final TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    this.playing.remove(sound);
                }
            }
        }
    }

    /** Plumbing: the sounds playing now, as the game's sound engine lists its channels. */
    public List<SoundInstance> playing() {
        return List.copyOf(this.playing);
    }

    /** Plumbing: leaving the world stops every sound. */
    public void stopAll() {
        this.playing.clear();
    }
}
