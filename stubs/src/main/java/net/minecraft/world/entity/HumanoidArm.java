// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm: only the members the mod calls.
package net.minecraft.world.entity;

/** A left or right arm. */
public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
