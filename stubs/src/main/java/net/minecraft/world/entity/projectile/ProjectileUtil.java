// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: only the members the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Traces for what a shot would hit. */
public final class ProjectileUtil {

    private ProjectileUtil() {
    }

    public static @Nullable EntityHitResult getEntityHitResult(final Level level, final Entity shooter, final Vec3 from, final Vec3 to,
                                                               final AABB box, final Predicate<Entity> filter)
    {
        return ProjectileUtil.getEntityHitResult(level, shooter, from, to, box, filter, 0.3F);
    }

    /**
     * The nearest entity in {@code box} (not the shooter) whose bounds, grown by {@code margin},
     * the line from {@code from} to {@code to} passes through, and where it goes in.
     */
    public static @Nullable EntityHitResult getEntityHitResult(final Level level, final Entity shooter, final Vec3 from, final Vec3 to,
                                                               final AABB box, final Predicate<Entity> filter, final float margin)
    {
        double nearest = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 where = null;
        // No same-vehicle rule here: the game takes an entity riding with the shooter only when
        // nothing else is hit.
        for (final Entity entity : level.getEntities(shooter, box, filter)) {
            final AABB bounds = entity.getBoundingBox().inflate(margin);
            final Optional<Vec3> clip = bounds.clip(from, to);
            final Vec3 at = bounds.contains(from) ? from : clip.orElse(null);
            if (at == null) {
                continue;
            }
            final double distance = from.distanceToSqr(at);
            if (distance < nearest) {
                nearest = distance;
                hit = entity;
                where = at;
            }
        }
        return hit == null ? null : new EntityHitResult(hit, where);
    }
}
