// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom;

/** Where a model part sits in its parent (in model pixels) and how it is turned (in radians). */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {

    public static final PartPose ZERO = offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    public static PartPose offsetAndRotation(final float x, final float y, final float z, final float xRot, final float yRot, final float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
