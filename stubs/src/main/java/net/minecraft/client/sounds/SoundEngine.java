// Stand-in for Minecraft's net.minecraft.client.sounds.SoundEngine: only the members the mod uses.
package net.minecraft.client.sounds;

/** The client's audio engine; the stand-in has no audio device, so it only names the play results. */
public class SoundEngine {

    /** What came of asking for a sound to play. */
    public enum PlayResult {
        STARTED,
        NOT_STARTED
    }
}
