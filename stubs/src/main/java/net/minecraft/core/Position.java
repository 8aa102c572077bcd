// Stand-in for Minecraft's net.minecraft.core.Position: only the members the mod calls.
package net.minecraft.core;

/** A point in space; the world's Vec3 is one. */
public interface Position {

    double x();

    double y();

    double z();
}
