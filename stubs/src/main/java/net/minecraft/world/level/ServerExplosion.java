// Stand-in for Minecraft's net.minecraft.world.level.ServerExplosion: the game's explosion, without drops, particles or sound.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One explosion on the server: rays from the centre break what they can get through, entities in
 * reach are hurt and pushed, and a fiery one sets some of the broken spots alight.
 */
public class ServerExplosion implements Explosion {

    /** Rays per side of the cube the game casts them through. */
    private static final int RAYS = 16;

    private final ServerLevel level;
    private final @Nullable Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final boolean breaksBlocks;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;

    public ServerExplosion(final ServerLevel level, final @Nullable Entity source, final @Nullable DamageSource damageSource,
            final @Nullable ExplosionDamageCalculator damageCalculator, final Vec3 center, final float radius, final boolean fire,
            final boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.fire = fire;
        this.breaksBlocks = breaksBlocks;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, source);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
    }

    @Override
    public ServerLevel level() {
        return this.level;
    }

    @Override
    public Vec3 center() {
        return this.center;
    }

    @Override
    public float radius() {
        return this.radius;
    }

    @Override
    public @Nullable Entity getDirectSourceEntity() {
        return this.source;
    }

    /** Runs the explosion: blocks first are found, then entities are hurt, then blocks break. */
    public void explode() {
        final List<BlockPos> broken = this.breaksBlocks ? calculateExplodedPositions() : List.of();
        hurtEntities();
        for (final BlockPos pos : broken) {
            this.level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (this.fire) {
            final RandomSource random = this.level.getRandom();
            for (final BlockPos pos : broken) {
                // Here any non-air block beneath lets fire start, and it is always plain fire. The
                // game needs a solid block beneath, and it picks the kind of fire from that block.
                if (random.nextInt(3) == 0 && this.level.getBlockState(pos).isAir() && !this.level.getBlockState(pos.below()).isAir()) {
                    this.level.setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /** The game's rays: each loses strength with distance and with the resistance of what it passes. */
    private List<BlockPos> calculateExplodedPositions() {
        final Set<BlockPos> found = new LinkedHashSet<>();
        final RandomSource random = this.level.getRandom();
        for (int i = 0; i < RAYS; i++) {
            for (int j = 0; j < RAYS; j++) {
                for (int k = 0; k < RAYS; k++) {
                    // Only the rays through the surface of the cube.
                    if (i != 0 && i != RAYS - 1 && j != 0 && j != RAYS - 1 && k != 0 && k != RAYS - 1) {
                        continue;
                    }
                    double dx = i / (RAYS - 1.0) * 2.0 - 1.0;
                    double dy = j / (RAYS - 1.0) * 2.0 - 1.0;
                    double dz = k / (RAYS - 1.0) * 2.0 - 1.0;
                    final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= length;
                    dy /= length;
                    dz /= length;
                    float strength = this.radius * (0.7F + random.nextFloat() * 0.6F);
                    double x = this.center.x;
                    double y = this.center.y;
                    double z = this.center.z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        final BlockPos pos = BlockPos.containing(x, y, z);
                        if (this.level.isOutsideBuildHeight(pos)) {
                            break;
                        }
                        final BlockState state = this.level.getBlockState(pos);
                        if (!state.isAir()) {
                            // Only the block's own resistance slows a ray here, and rays go on
                            // through air even when it holds fluid. The game also counts the
                            // resistance of any fluid in the space, so water around the centre
                            // absorbs the blast there but not in this stub.
                            strength -= (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                            if (strength > 0.0F && this.damageCalculator.shouldBlockExplode(this, this.level, pos, state, strength)) {
                                found.add(pos);
                            }
                        }
                        x += dx * 0.3;
                        y += dy * 0.3;
                        z += dz * 0.3;
                    }
                }
            }
        }
        return new ArrayList<>(found);
    }

    private void hurtEntities() {
        final float diameter = this.radius * 2.0F;
        final AABB reach = new AABB(this.center.x - diameter - 1.0, this.center.y - diameter - 1.0, this.center.z - diameter - 1.0,
                this.center.x + diameter + 1.0, this.center.y + diameter + 1.0, this.center.z + diameter + 1.0);
        for (final Entity entity : this.level.getEntities(this.source, reach, entity -> true)) {
            if (entity.ignoreExplosion(this)) {
                continue;
            }
            final double distance = Math.sqrt(entity.distanceToSqr(this.center)) / diameter;
            if (distance > 1.0) {
                continue;
            }
            final Vec3 away = entity.getEyePosition().subtract(this.center);
            if (away.lengthSqr() == 0.0) {
                continue;
            }
            final float exposure = seenPercent(entity);
            if (this.damageCalculator.shouldDamageEntity(this, entity)) {
                entity.hurtServer(this.level, this.damageSource, this.damageCalculator.getEntityDamageAmount(this, entity, exposure));
            }
            // The push is the same for every entity here. The game lowers it by a living entity's
            // explosion knockback resistance.
            final Vec3 knockback = away.normalize().scale((1.0 - distance) * exposure);
            entity.setDeltaMovement(entity.getDeltaMovement().add(knockback));
        }
    }

    /** The share of sample points over the entity's box that see the centre past the blocks. */
    private float seenPercent(final Entity entity) {
        final AABB box = entity.getBoundingBox();
        int seen = 0;
        int total = 0;
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    final Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * i / 2.0, box.minY + (box.maxY - box.minY) * j / 2.0,
                            box.minZ + (box.maxZ - box.minZ) * k / 2.0);
                    if (this.level.clip(new ClipContext(point, this.center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                            .getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return (float) seen / total;
    }
}
