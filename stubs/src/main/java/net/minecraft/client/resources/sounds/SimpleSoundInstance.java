// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: only the members the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound with fixed settings, played once or looped. */
public class SimpleSoundInstance extends AbstractSoundInstance {

    public SimpleSoundInstance(final Identifier identifier, final SoundSource source, final float volume, final float pitch,
            final RandomSource random, final boolean looping, final int delay, final SoundInstance.Attenuation attenuation,
            final double x, final double y, final double z, final boolean relative) {
        super(identifier, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** A user-interface sound (a click), heard at the listener, not in the world. */
    public static SimpleSoundInstance forUI(final SoundEvent sound, final float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(final SoundEvent sound, final float pitch, final float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.UI, volume, pitch, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
    }
}
