package com.valsalor.sgcraft.mod.entity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Whether a point sits inside a jumper's hull, and what that shelters from:
 * rain, sight while the jumper is cloaked, and blows from outside.
 */
public final class JumperShelter {

    /** How far from a point to look for jumpers that may contain it. */
    private static final double REACH = 4.5;

    private JumperShelter() {}

    /** Under the roof and out of the rain. Jumpers themselves are never sheltered. */
    public static boolean sheltered(final Entity entity) {
        if (entity instanceof PuddleJumperEntity) {
            return false;
        }
        // Riding counts as sheltered even when the rider's eyes are outside the hull.
        return entity.getRootVehicle() instanceof PuddleJumperEntity
                || JumperShelter.inside(entity.level(), entity.getEyePosition());
    }

    /**
     * Riders are always dry; a player standing in fluid is dry when the
     * centre of their box is inside a hull.
     */
    public static boolean dryInside(final Entity entity) {
        if (entity instanceof PuddleJumperEntity) {
            return false;
        }
        if (entity.getRootVehicle() instanceof PuddleJumperEntity) {
            return true;
        }
        // Only players in fluid are checked; other entities not riding stay wet.
        return entity instanceof Player
                && !entity.level().getFluidState(entity.blockPosition()).isEmpty()
                && inside(entity.level(), entity.getBoundingBox().getCenter());
    }

    /** Any jumper covers this point. */
    public static boolean inside(final Level level, final Vec3 point) {
        return around(level, point) != null;
    }

    /** The jumper whose hull contains this point, if any. */
    @Nullable
    public static PuddleJumperEntity around(final Level level, final Vec3 point) {
        // Skip the search entirely in levels without jumpers.
        if (!JumperIndex.any(level)) {
            return null;
        }
        // REACH of 4.5 exceeds the hull's 3.5 half-length, so jumpers whose box touches the search
        // box are found.
        for (final PuddleJumperEntity jumper : JumperIndex.near(level, new AABB(point, point).inflate(REACH))) {
            // Uses the full hull including walls, not just the cabin; the first match wins when
            // hulls overlap.
            if (JumperHull.within(JumperHull.toLocal(point.subtract(jumper.position()), jumper.getYRot()))) {
                return jumper;
            }
        }
        return null;
    }

    /** Whether the entity's shelter is cloaked. */
    public static boolean hidden(final Entity entity) {
        final PuddleJumperEntity jumper = JumperShelter.shelter(entity);
        return jumper != null && jumper.cloaked();
    }

    /**
     * Lets the hull of a shut jumper take a blow aimed at a sheltered player.
     * Returns true when the player is spared; explosions are absorbed without
     * hurting the hull.
     */
    public static boolean takeBlow(final Player player, final ServerLevel level,
                                   final DamageSource source, final float damage) {
        final PuddleJumperEntity jumper = shelter(player);
        // An open hatch lets every blow through to the player.
        if (jumper == null || jumper.hatchOpen()
                // Damage that bypasses invulnerability is not stopped by walls.
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        final Entity attacker = source.getEntity();
        // Something such as a projectile carried the blow for the attacker.
        final boolean thrown = source.getDirectEntity() != null && source.getDirectEntity() != attacker;
        final Vec3 from = attacker != null ? attacker.getEyePosition() : source.getSourcePosition();
        // Only blows from outside land on the hull: attackers aboard or inside
        // get through, as do sourceless blows starting inside unless thrown.
        if (from != null && (attacker == null || attacker.getRootVehicle() != jumper && !jumper.inside(from))
                && (attacker != null || thrown || !jumper.inside(from))) {
            // Explosions are still absorbed, but only other damage harms the hull.
            if (!source.is(DamageTypeTags.IS_EXPLOSION)) {
                jumper.hurtFrom(level, source, damage, from);
            }
            return true;
        }
        return false;
    }

    /**
     * The jumper covering a subject: the one it rides first, then any jumper
     * whose hull contains its eyes.
     */
    @Nullable
    public static PuddleJumperEntity shelter(final Entity subject) {
        if (subject instanceof PuddleJumperEntity) {
            return null;
        }
        return subject.getRootVehicle() instanceof PuddleJumperEntity jumper
                ? jumper
                : JumperShelter.around(subject.level(), subject.getEyePosition());
    }

    /** Loaded jumpers within a box around the point, reaching higher above. */
    public static List<PuddleJumperEntity> near(final Level level, final Vec3 point, final double radius) {
        // The box reaches 2.5 further up than down on each side of the point.
        return JumperIndex.near(level, new AABB(point, point).inflate(radius, radius + 2.5, radius));
    }

    /** Column roof override: the highest jumper roof standing over this column. */
    public static int roof(final List<PuddleJumperEntity> jumpers, final int x, final int z, final int height) {
        int roof = height;
        for (final PuddleJumperEntity jumper : jumpers) {
            final Vec3 column = new Vec3(x + 0.5 - jumper.getX(), 0, z + 0.5 - jumper.getZ());
            final Vec3 local = JumperHull.toLocal(column, jumper.getYRot());
            // These are the outer half-width and half-length, matching JumperHull's OUTSIDE and
            // NOSE.
            if (Math.abs(local.x) < 1.375 && Math.abs(local.z) < 3.5) {
                // Rounded up so a roof at 2.5 above the jumper covers the full block it reaches
                // into.
                roof = Math.max(roof, Mth.ceil(jumper.getY() + 2.5));
            }
        }
        return roof;
    }
}
