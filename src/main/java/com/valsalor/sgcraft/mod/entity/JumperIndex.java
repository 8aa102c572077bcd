/*
 * Keeps a set of loaded jumpers for each level so that nearby lookups scan only that level's
 * jumpers. add registers a jumper under its current level, and remove takes it out again, dropping
 * a level's entry once its set is empty, which is why any can just test for the key. The map and
 * every per-level set are concurrent collections.
 */
package com.valsalor.sgcraft.mod.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Loaded jumpers by level, for quick lookups of the jumpers near a point.
 */
public final class JumperIndex {

    /**
     * Keys are Level instances. Each value is a concurrent key set, so near can iterate a set
     * while add or remove change it without throwing.
     */
    private static final Map<Level, Set<PuddleJumperEntity>> JUMPERS = new ConcurrentHashMap<>();

    private JumperIndex() {}

    static void add(final PuddleJumperEntity jumper) {
        JUMPERS.computeIfAbsent(jumper.level(), level -> ConcurrentHashMap.newKeySet()).add(jumper);
    }

    static void remove(final PuddleJumperEntity jumper) {
        JUMPERS.computeIfPresent(jumper.level(), (level, jumpers) -> {
            jumpers.remove(jumper);
            // Returning null from computeIfPresent deletes the level's entry, so a level with no
            // jumpers left has no key and any() reports false.
            return jumpers.isEmpty() ? null : jumpers;
        });
    }

    /** Whether any jumper is loaded in this level. */
    public static boolean any(final Level level) {
        return JUMPERS.containsKey(level);
    }

    /** Live jumpers whose box touches {@code box}. */
    public static List<PuddleJumperEntity> near(final Level level, final AABB box) {
        final Set<PuddleJumperEntity> jumpers = JUMPERS.get(level);
        if (jumpers == null) {
            return List.of();
        }
        // Starts as the shared empty List.of() and allocates a small list only on the first hit,
        // so a miss costs no allocation; the empty result is immutable, so callers must not add to
        // it.
        List<PuddleJumperEntity> near = List.of();
        for (final PuddleJumperEntity jumper : jumpers) {
            // Skips jumpers already flagged as removed that are still in the set.
            if (!jumper.isRemoved() && jumper.getBoundingBox().intersects(box)) {
                if (near.isEmpty()) {
                    near = new ArrayList<>(2);
                }
                near.add(jumper);
            }
        }
        return near;
    }
}
