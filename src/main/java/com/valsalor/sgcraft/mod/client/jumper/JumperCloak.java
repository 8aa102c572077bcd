package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.world.entity.Entity;

/**
 * Decides when a cloaked jumper hides what it shelters from the local viewer.
 */
public final class JumperCloak {
    private JumperCloak() {}

    /** Whether {@code entity} is sheltered by a cloaked jumper the local viewer isn't in. */
    public static boolean hides(final Entity entity) {
        // Cheap early exit that skips the shelter lookup in levels with no jumpers.
        if (!JumperIndex.any(entity.level())) { // no jumpers in this level
            return false;
        }
        final PuddleJumperEntity jumper = JumperShelter.shelter(entity);
        // Hidden only once the cloak is more than half engaged, and never from a viewer riding or
        // standing inside.
        return jumper != null && jumper.cloak(1F) > 0.5F && !JumperControls.viewerInside(jumper);
    }
}
