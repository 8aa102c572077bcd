// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance: only the members the mod uses.
package net.minecraft.client.resources.sounds;

/** A sound that updates itself every client tick while it plays, and can stop itself. */
public interface TickableSoundInstance extends SoundInstance {

    boolean isStopped();

    void tick();
}
