// Stand-in for Minecraft's net.minecraft.world.level.ExplosionDamageCalculator: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Decides whom an explosion hurts and how much; subclassed to spare some entities. */
public class ExplosionDamageCalculator {

    public boolean shouldDamageEntity(final Explosion explosion, final Entity entity) {
        return true;
    }

    /** Whether a block the blast reached with {@code power} to spare breaks: any does. */
    public boolean shouldBlockExplode(final Explosion explosion, final BlockGetter level, final BlockPos pos, final BlockState state,
            final float power) {
        return true;
    }

    /**
     * The game's damage curve: full strength at the centre, falling off to nothing at twice the
     * radius, scaled by how much of the entity the blast can see.
     */
    public float getEntityDamageAmount(final Explosion explosion, final Entity entity, final float exposure) {
        final float diameter = explosion.radius() * 2.0F;
        final double distance = Math.sqrt(entity.distanceToSqr(explosion.center())) / diameter;
        final double impact = (1.0 - distance) * exposure;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }
}
