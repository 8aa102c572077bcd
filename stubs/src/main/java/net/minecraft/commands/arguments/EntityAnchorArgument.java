// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityAnchorArgument: only the members the mod calls.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Holds the points of an entity that looking and facing are measured from. */
public final class EntityAnchorArgument {

    /**
     * Unlike the game's class, parses nothing.
     */
    private EntityAnchorArgument() {
    }

    /** The entity's feet or its eyes. */
    public enum Anchor {
        FEET,
        EYES;

        /** Where this point of the entity is now. */
        public Vec3 apply(final Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }
}
