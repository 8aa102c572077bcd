// Stand-in for Minecraft's net.minecraft.client.renderer.Projection: only the members the mod calls.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

/** A projection's settings and the matrix made from them. */
public final class Projection {
    private final Matrix4f matrix = new Matrix4f();

    /** A perspective of {@code fov} degrees vertically over a {@code width} by {@code height} image. */
    public void setupPerspective(final float near, final float far, final float fov, final float width, final float height) {
        this.matrix.setPerspective((float) Math.toRadians(fov), width / height, near, far);
    }

    public Matrix4f getMatrix(final Matrix4f dest) {
        return dest.set(this.matrix);
    }
}
