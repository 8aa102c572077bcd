// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: only the members the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound the client plays: which one, from where, how loud. */
public interface SoundInstance {

    /** The sound event's id. */
    Identifier getIdentifier();

    double getX();

    double getY();

    double getZ();

    /** Whether the sound starts again when it ends, until it is stopped. */
    boolean isLooping();

    /** How the sound fades with distance. */
    enum Attenuation {
        /** Heard the same everywhere. */
        NONE,
        /** Fades with distance. */
        LINEAR
    }
}
