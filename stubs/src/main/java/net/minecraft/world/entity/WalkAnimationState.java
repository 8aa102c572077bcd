// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: only the members the mod calls.
package net.minecraft.world.entity;

/** How fast a living entity's legs swing and how far through their swing they are. */
public class WalkAnimationState {

    private float speed;
    /** The distance walked so far, which sets where the legs are in their swing. */
    private float position;
    /** How many swings the model makes per block walked. */
    private float positionScale = 1.0F;

    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    /**
     * One tick of walking: the speed moves {@code factor} of the way toward {@code targetSpeed},
     * and the legs swing on by the new speed.
     */
    public void update(final float targetSpeed, final float factor, final float positionScale) {
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
        this.positionScale = positionScale;
    }

    public float speed() {
        return this.speed;
    }
}
