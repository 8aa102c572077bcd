// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance: only the members the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** The fields of a sound instance, which subclasses set directly as in the game. */
public abstract class AbstractSoundInstance implements SoundInstance {

    protected final Identifier identifier;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    /** Ticks to wait before the sound starts (again, when looping). */
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(final SoundEvent sound, final SoundSource source, final RandomSource random) {
        this(sound.location(), source, random);
    }

    protected AbstractSoundInstance(final Identifier identifier, final SoundSource source, final RandomSource random) {
        this.identifier = identifier;
        this.source = source;
        this.random = random;
    }

    @Override
    public Identifier getIdentifier() {
        return this.identifier;
    }

    @Override
    public double getX() {
        return this.x;
    }

    @Override
    public double getY() {
        return this.y;
    }

    @Override
    public double getZ() {
        return this.z;
    }

    @Override
    public boolean isLooping() {
        return this.looping;
    }
}
