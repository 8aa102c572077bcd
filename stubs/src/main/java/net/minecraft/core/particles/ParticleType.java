// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: only the members the mod calls.
package net.minecraft.core.particles;

/** A kind of particle; particles are accepted and not drawn by the stand-in. */
public class ParticleType<T extends ParticleOptions> {
}
