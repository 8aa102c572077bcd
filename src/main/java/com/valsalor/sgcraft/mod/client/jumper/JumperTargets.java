package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The jumper's own targeting.
 *
 * <p>
 * Every few ticks the camera's cone is scanned for markable mobs, ordered by how close to the cone's axis they sit. The
 * ones nearest the axis get a sight ray, up to a budget; the rest stay marked only while they are still remembered as
 * seen, so marks do not flicker when a ray is briefly blocked.
 *
 * <p>
 * The lock defaults to the mark nearest the centre; cycling picks one explicitly, and that pick holds for as long as the
 * locked mob stays a valid target.
 */
public final class JumperTargets {

    /** the operator's targeting range. */
    private static final double REACH = 128.0d;
    /** ticks between scans. */
    private static final int LOOK_TICKS = 2;

    /** tangent of the targeting cone's half-angle. */
    private static final double OPEN = Math.tan(Math.toRadians(25.0d));

    /** Sight rays cast per scan at most; past that, mobs are marked only from their remembered seen-time. */
    private static final int SIGHT_LINES = 24;
    /** How many ticks a mob stays counted as seen after a clear sight ray. */
    private static final int SEEN_TICKS = 10;

    /** The mobs currently marked, rebuilt by each scan. */
    private static List<LivingEntity> marked = List.of();
    /** Entity id of the locked mob, -1 for none. */
    private static int locked = -1;
    /** whether the pilot picked the lock by cycling: such a pick holds until the mob is no longer a valid target,
     * otherwise the lock falls to the mark nearest the centre. */
    private static boolean chosen;
    /** ticks since the last scan. */
    private static int sinceLook;
    /** Game time until which each mob id counts as seen, so a mark survives a briefly blocked sight ray. Keyed by
     * entity id so it survives the scan rebuilding the list every pass. */
    private static Int2LongMap seenUntil = new Int2LongOpenHashMap();

    private JumperTargets() {
    }

    /**
     * Rescans the cone when due: the first {@link #SIGHT_LINES} aim points nearest the axis get a sight ray, past that a
     * mob is marked by its remembered seen-time or not at all. Then the lock is refreshed.
     */
    public static void tick(final LocalPlayer operator, final PuddleJumperEntity jumper) {
        // A scan runs on every LOOK_TICKS-th call; cycle forces one at once by presetting the
        // counter.
        if (++sinceLook < LOOK_TICKS) {
            return;
        }
        sinceLook = 0;
        final Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        final Vec3 from = camera.position();
        final Vec3 ahead = new Vec3(camera.forwardVector().x(), camera.forwardVector().y(), camera.forwardVector().z());

        // every aim point inside the cone, no ray yet, nearest the axis first
        final List<Aimed> inCone = new ArrayList<>();
        // This is a loose box around the cone, sized to its widest end; offAxis does the exact
        // test.
        final AABB cone = new AABB(from, from.add(ahead.scale(REACH))).inflate(REACH * OPEN);
        for (final LivingEntity entity : jumper.level().getEntitiesOfClass(LivingEntity.class, cone, candidate -> markable(candidate, operator, jumper))) {
            for (final Vec3 point : points(entity)) {
                final double off = offAxis(from, ahead, point);
                if (off >= 0.0d) {
                    inCone.add(new Aimed(entity, point, off));
                }
            }
        }
        inCone.sort(Comparator.comparingDouble(Aimed::off));

        final long now = jumper.level().getGameTime();
        // The seen map is rebuilt from scratch, so ids not reached this scan are forgotten even if
        // their time had not run out.
        final Int2LongMap seen = new Int2LongOpenHashMap();
        final List<LivingEntity> marked = new ArrayList<>();
        final IntSet looked = new IntOpenHashSet();
        int lines = 0;
        for (final Aimed aimed : inCone) {
            final int id = aimed.entity().getId();
            // A mob is marked at most once, at its point nearest the axis; a blocked first point
            // still lets a later point try, spending another ray.
            if (looked.contains(id)) {
                continue;
            }
            final boolean clear;
            if (lines < SIGHT_LINES) {
                // within the budget: cast a sight ray to this point
                lines++;
                clear = operator.level().clip(new ClipContext(
                        from, aimed.point(), ClipContext.Block.VISUAL,
                        ClipContext.Fluid.NONE, operator)).getType() == HitResult.Type.MISS;
                if (clear) {
                    seen.put(id, now + SEEN_TICKS);
                }
            } else {
                // Past the budget no ray is cast: the mob stays marked only while its last seen-time has not run out.
                final long until = seenUntil.getOrDefault(id, Long.MIN_VALUE);
                // An id never seen has Long.MIN_VALUE and so is never clear here.
                clear = until >= now;
                if (clear) {
                    // The old deadline is carried over, not extended, so memory alone keeps a mark
                    // for at most SEEN_TICKS.
                    seen.put(id, until);
                }
            }
            if (clear) {
                looked.add(id);
                marked.add(aimed.entity());
            }
        }
        seenUntil = seen;
        JumperTargets.marked = List.copyOf(marked);

        // Without a pilot's pick, or once the picked mob is no longer a valid target, the lock falls to the mark
        // nearest the centre.
        if (!chosen || locked(jumper) == null) {
            chosen = false;
            locked = JumperTargets.marked.isEmpty() ? -1 : JumperTargets.marked.get(0).getId();
        }
    }

    /** An aim point on a mob caught in the cone, with its off-axis ratio: the scan orders by this. */
    private record Aimed(LivingEntity entity, Vec3 point, double off) {
    }

    /** How far off the axis a point is, from 0 on the axis to 1 at the cone's edge, or -1 behind, out of reach or outside the cone. */
    private static double offAxis(final Vec3 from, final Vec3 ahead, final Vec3 point) {
        final Vec3 to = point.subtract(from);
        final double along = to.dot(ahead);
        if (along <= 0.0d || along > REACH) {
            return -1.0d;
        }
        // Perpendicular distance divided by distance along the axis is the tangent of the angle
        // off the axis; dividing by OPEN puts the cone's edge at 1. This assumes `ahead` is a unit
        // vector.
        final double off = to.subtract(ahead.scale(along)).length() / along / OPEN;
        return off > 1.0d ? -1.0d : off;
    }

    /**
     * Where an entity can be aimed at: its box centre and eyes, or the centre of each part of the ender dragon.
     */
    private static List<Vec3> points(final LivingEntity entity) {
        if (entity instanceof EnderDragon dragon) {
            final List<Vec3> points = new ArrayList<>();
            for (final EnderDragonPart part : dragon.getSubEntities()) {
                points.add(part.getBoundingBox().getCenter());
            }
            return points;
        }
        // Two points give a second ray when the body centre is hidden but the eyes are not.
        return List.of(entity.getBoundingBox().getCenter(), entity.getEyePosition());
    }

    /** Drop the marks, the remembered sightings and the lock. */
    public static void clear() {
        marked = List.of();
        seenUntil = new Int2LongOpenHashMap();
        locked = -1;
        chosen = false;
    }

    /** The current marks, nearest the cone's axis first. */
    public static List<LivingEntity> marked() {
        return marked;
    }

    /** The mobs the operator shoots. */
    public static boolean hostile(final Entity entity) {
        return entity instanceof Enemy;
    }

    /**
     * Who can be marked at all: alive, visible, not the operator, not an armour stand, not a spectator, not sheltered,
     * and hostile unless friendly fire is on. Line of sight is checked by the scan, not here.
     */
    private static boolean markable(final LivingEntity entity, final LocalPlayer operator, final PuddleJumperEntity jumper) {
        if (!entity.isAlive() || entity.isInvisible() || entity == operator) {
            return false;
        }
        // A stand has a hitbox but is a decoration, never a threat.
        if (entity instanceof ArmorStand) {
            return false;
        }
        if (entity instanceof Player player && player.isSpectator()) {
            return false;
        }
        // Recalled into a jumper: out of the fight, and not something to mark.
        if (JumperShelter.sheltered(entity)) {
            return false;
        }
        // The same target rule is checked again in locked(), so a lock is lost once friendly fire
        // is turned off.
        return hostile(entity) || jumper.friendlyFire();
    }

    /** Rescan now and move the lock one step down the marks, wrapping around, as the pilot's own pick. */
    public static void cycle(final LocalPlayer operator, final PuddleJumperEntity jumper) {
        // Rescan now: the lock cycles down the marks exactly as they stand.
        sinceLook = LOOK_TICKS;
        tick(operator, jumper);
        final List<LivingEntity> marked = JumperTargets.marked;
        if (marked.isEmpty()) {
            clear();
            return;
        }
        int at = -1;
        // When the current lock is not among the marks, `at` stays -1 and the cycle starts at the
        // first mark.
        for (int i = 0; i < marked.size(); i++) {
            if (marked.get(i).getId() == locked) {
                at = i;
            }
        }
        locked = marked.get((at + 1) % marked.size()).getId();
        chosen = true;
    }

    /** The locked mob, looked up by id, if it is alive, a valid target and within reach; null otherwise. */
    public static @Nullable LivingEntity locked(final PuddleJumperEntity jumper) {
        if (locked < 0) {
            return null;
        }
        final Entity target = jumper.level().getEntity(locked);
        if (!(target instanceof LivingEntity living) || !living.isAlive()
                || !(hostile(living) || jumper.friendlyFire()) || target.distanceToSqr(jumper) > REACH * REACH) {
            return null;
        }
        return living;
    }

    /** Whether the lock is the pilot's own pick rather than the default mark nearest the centre. */
    public static boolean chosen() {
        return chosen;
    }
}
