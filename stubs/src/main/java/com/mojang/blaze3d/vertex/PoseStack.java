// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** A stack of model transforms; each push copies the top so a pop restores it. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.addLast(new Pose(new Matrix4f()));
    }

    public void translate(final double x, final double y, final double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(final float x, final float y, final float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(final float x, final float y, final float z) {
        last().pose.scale(x, y, z);
    }

    public void rotate(final Quaternionfc rotation) {
        last().pose.rotate(rotation);
    }

    /** Turns by {@code degrees} about {@code axis}. */
    public void rotateDegrees(final Axis axis, final float degrees) {
        rotate(axis.rotationDegrees(degrees));
    }

    public void pushPose() {
        this.poses.addLast(new Pose(new Matrix4f(last().pose)));
    }

    public void popPose() {
        this.poses.removeLast();
    }

    public Pose last() {
        return this.poses.getLast();
    }

    /** One entry of the stack: its model matrix. */
    public static final class Pose {
        /**
         * Holds only the model matrix; the game's Pose also keeps a normal matrix.
         */
        private final Matrix4f pose;

        Pose(final Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return this.pose;
        }
    }
}
