package com.valsalor.sgcraft.mod.shield;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The city shields raised right now on the server. */
public final class CityShields {

    /**
     * Weak keys mean a generator that is never unregistered does not stay in memory. Adding and
     * removing go through the set's lock.
     */
    private static final Set<CityShieldBlockEntity> RAISED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private CityShields() {
    }

    static void raised(final CityShieldBlockEntity shield) {
        // Only server-side shields are tracked.
        if (shield.getLevel() == null || shield.getLevel().isClientSide()) {
            return;
        }
        RAISED.add(shield);
    }

    static void lowered(final CityShieldBlockEntity shield) {
        RAISED.remove(shield);
    }

    /**
     * Whether a raised shield in the level covers a point while not covering a centre.
     *
     * @param level the level
     * @param center the centre, which must lie outside the shield
     * @param point the point, which must lie inside it
     * @return whether such a shield exists
     */
    public static boolean protects(final Level level, final Vec3 center, final Vec3 point) {
        // Iterating a synchronized set must hold its lock.
        synchronized (RAISED) {
            for (final CityShieldBlockEntity shield : RAISED) {
                // Shields in other levels are skipped.
                if (shield.getLevel() != level) {
                    continue;
                }
                // A shield that is removed or lowered but still in the set is skipped.
                if (shield.isRemoved() || !shield.active()) {
                    continue;
                }
                // True only when the point is inside and the centre outside, so nothing already
                // under the same shield is blocked.
                if (shield.inside(point) && !shield.inside(center)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether any shield is raised at all.
     *
     * @return whether a shield is up somewhere
     */
    public static boolean any() {
        // A quick check to run before protects.
        return !RAISED.isEmpty();
    }

}
