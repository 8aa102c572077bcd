// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Takes vertices one element at a time: a position starts a vertex, the setters fill its other elements. */
public interface VertexConsumer {

    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(final Vector3fc position) {
        return addVertex(position.x(), position.y(), position.z());
    }

    /** A position transformed by the pose's matrix. */
    default VertexConsumer addVertex(final PoseStack.Pose pose, final float x, final float y, final float z) {
        return addVertex(pose.pose().transformPosition(x, y, z, new Vector3f()));
    }

    /** A GUI vertex: the 2D pose applied, at depth 0. */
    default VertexConsumer addVertexWith2DPose(final Matrix3x2fc pose, final float x, final float y) {
        final Vector2f at = pose.transformPosition(x, y, new Vector2f());
        return addVertex(at.x, at.y, 0.0F);
    }

    default VertexConsumer setColor(final float red, final float green, final float blue, final float alpha) {
        return setColor(Math.round(alpha * 255.0F) << 24 | Math.round(red * 255.0F) << 16
                | Math.round(green * 255.0F) << 8 | Math.round(blue * 255.0F));
    }

    /** A normal turned with the pose; scaling is left in, as only the direction is kept. */
    default VertexConsumer setNormal(final PoseStack.Pose pose, final float x, final float y, final float z) {
        // Uses the model matrix, not the game's normal matrix, so non-uniform scaling tilts
        // normals here.
        final Vector3f normal = pose.pose().transformDirection(x, y, z, new Vector3f()).normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
