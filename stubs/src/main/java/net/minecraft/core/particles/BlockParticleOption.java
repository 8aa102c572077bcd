// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption: only the members the mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block's texture, e.g. debris. */
public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return this.type;
    }
}
