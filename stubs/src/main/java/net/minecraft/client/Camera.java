// Stand-in for Minecraft's net.minecraft.client.Camera: only the members the mod uses.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Where the view is seen from: the eyes of the entity the camera follows, looking where it looks,
 * with a perspective of the default field of view over the window.
 */
public class Camera {

    /** How far the culling volume reaches, in blocks (the game's far plane at its default render distance). */
    private static final float FAR = 192.0F;
    private static final float NEAR = 0.05F;

    private @Nullable Entity entity;
    private @Nullable Level level;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private Frustum cullFrustum = new Frustum(new Matrix4f(), new Matrix4f());
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();

    /**
     * Plumbing: the client moves the camera to the entity it follows each tick, as the game does
     * before each frame.
     */
    public void setup(final Level level, final Entity entity, final float aspect, final float partialTick) {
        this.level = level;
        this.entity = entity;
        this.alignWithEntity(partialTick);
        final Matrix4f view = new Matrix4f().rotation(new Quaternionf(this.rotation).conjugate());
        final Matrix4f projection = new Matrix4f().perspective(this.calculateFov(partialTick) * ((float) Math.PI / 180.0F), aspect, NEAR, FAR);
        this.cullFrustum = new Frustum(view, projection);
        this.cullFrustum.prepare(this.position.x, this.position.y, this.position.z);
        this.attributeProbe.tick(level, this.position);
    }

    /**
     * Puts the camera at the entity's eyes, looking where it looks; in a third-person view it
     * backs off behind them as far as the blocks allow (the stand-in's front view looks the same way).
     */
    private void alignWithEntity(final float partialTick) {
        this.position = this.entity.getEyePosition(partialTick);
        // The game's camera turns from looking along +Z: yaw about Y (south at 0), then pitch about X.
        this.rotation.rotationYXZ((float) Math.PI - this.entity.getViewYRot(partialTick) * ((float) Math.PI / 180.0F),
                -this.entity.getViewXRot(partialTick) * ((float) Math.PI / 180.0F), 0.0F);
        this.rotation.transform(new Vector3f(0.0F, 0.0F, -1.0F), this.forwards);
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            final float distance = this.getMaxZoom(4.0F);
            this.position = this.position.subtract(this.forwards.x() * distance, this.forwards.y() * distance, this.forwards.z() * distance);
        }
    }

    /** How far behind the eyes the camera may go, up to {@code maxZoom}, before a block is in the way. */
    private float getMaxZoom(final float maxZoom) {
        final Vec3 back = this.position.subtract(this.forwards.x() * maxZoom, this.forwards.y() * maxZoom, this.forwards.z() * maxZoom);
        // One ray is cast here; the game casts eight slightly offset rays, so its camera stops a
        // little farther from walls.
        final HitResult hit = this.level.clip(new ClipContext(this.position, back, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, this.entity));
        return hit.getType() == HitResult.Type.MISS ? maxZoom : (float) hit.getLocation().distanceTo(this.position);
    }

    /** The field of view to draw with, in degrees: the options' (the stand-in has no effects that widen it). */
    private float calculateFov(final float partialTicks) {
        return Minecraft.getInstance().options.fov().get();
    }

    /** What fluid the camera is in, which sets the fog around it. */
    public FogType getFluidInCamera() {
        if (this.level == null) {
            return FogType.NONE;
        }
        // Any water or lava in the block counts here, whatever its height; the game compares the
        // fluid's surface with the camera and also reports powder snow.
        final FluidState fluid = this.level.getFluidState(BlockPos.containing(this.position));
        return fluid.is(FluidTags.WATER) ? FogType.WATER : fluid.is(FluidTags.LAVA) ? FogType.LAVA : FogType.NONE;
    }

    /** The entity the camera follows, or null before it is set up. */
    public @Nullable Entity entity() {
        return this.entity;
    }

    public Vec3 position() {
        return this.position;
    }

    /** The way the camera looks, a unit vector. */
    public Vector3fc forwardVector() {
        return this.forwards;
    }

    /** The environment attributes (fog distances and the like) where the camera is. */
    public EnvironmentAttributeProbe attributeProbe() {
        return this.attributeProbe;
    }

    /** What the camera sees, for leaving out what is outside it. */
    public Frustum getCullFrustum() {
        return this.cullFrustum;
    }
}
