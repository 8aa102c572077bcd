// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: only the members the mod calls.
package net.minecraft.core.particles;

/** One particle to spawn: its type and settings. */
public interface ParticleOptions {

    ParticleType<?> getType();
}
