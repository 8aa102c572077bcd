// Stand-in for Minecraft's net.minecraft.world.level.Explosion: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** An explosion going off, as entities and damage calculators see it. */
public interface Explosion {

    ServerLevel level();

    Vec3 center();

    float radius();

    /** The entity that exploded, such as a drone, or null for a block or a plain blast. */
    @Nullable Entity getDirectSourceEntity();
}
