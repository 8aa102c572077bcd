// Stand-in for Minecraft's net.minecraft.world.entity.Entity: only the members the mod calls.
package net.minecraft.world.entity;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A thing that moves in a world: position, rotation, motion, bounding box, riding, removal and
 * saving. Movement collides with the level's block collision shapes, one axis at a time.
 */
public abstract class Entity implements SyncedDataHolder {

    /** Hands out the network ids, as the game does, one per entity made. */
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private final EntityDimensions dimensions;

    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean needsSync;
    private boolean onGround;
    private boolean noGravity;
    public int tickCount;
    public double fallDistance;
    private int remainingFireTicks;
    private boolean wasTouchingWater;
    private @Nullable Component customName;

    private ImmutableList<Entity> passengers = ImmutableList.of();
    private @Nullable Entity vehicle;
    private @Nullable RemovalReason removalReason;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;

    public Entity(final EntityType<?> type, final Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = this.dimensions.makeBoundingBox(Vec3.ZERO);
        final SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    // ---------------------------------------------------------------------------------------
    // Identity and level

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    /** A client's copy of an entity takes the id the server gave the entity. */
    public void setId(final int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(final UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return this.level;
    }

    /** Plumbing: the level an entity lives in; the levels set it when adding or moving an entity. */
    public void setLevel(final Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    /** Set by the level when the entity is added, and to {@link EntityInLevelCallback#NULL} when it leaves. */
    public void setLevelCallback(final EntityInLevelCallback callback) {
        this.levelCallback = callback;
    }

    /**
     * Whether this copy of the entity runs its movement: the one of the player steering it, else
     * the server's.
     */
    public boolean isLocalInstanceAuthoritative() {
        return this.getControllingPassenger() instanceof final Player pilot ? pilot.isLocalPlayer() : !this.level.isClientSide();
    }

    // ---------------------------------------------------------------------------------------
    // Synced data and saving

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> accessor) {
    }

    @Override
    public void onSyncedDataUpdated(final List<SynchedEntityData.DataValue<?>> values) {
    }

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /** Whether the level keeps this entity in its save. */
    public boolean shouldBeSaved() {
        return (this.removalReason == null || this.removalReason.shouldSave()) && !this.isPassenger()
                && this.type.canSerialize();
    }

    /** Writes the common fields, then the subclass's own. */
    public void saveWithoutId(final ValueOutput output) {
        output.store("Pos", Vec3.CODEC, this.position);
        output.store("Motion", Vec3.CODEC, this.deltaMovement);
        // Rotation is written as separate "Yaw" and "Pitch" floats, while Minecraft stores one
        // "Rotation" pair. Fire, air and the other flags Minecraft saves are not written here, so
        // these saves do not match the game's layout.
        output.putFloat("Yaw", this.yRot);
        output.putFloat("Pitch", this.xRot);
        output.putDouble("fall_distance", this.fallDistance);
        output.putBoolean("OnGround", this.onGround);
        output.store("UUID", UUIDUtil.CODEC, this.uuid);
        if (this.customName != null) {
            output.store("CustomName", ComponentSerialization.CODEC, this.customName);
        }
        if (this.noGravity) {
            output.putBoolean("NoGravity", true);
        }
        this.addAdditionalSaveData(output);
    }

    /** Reads back what {@link #saveWithoutId} wrote. */
    public void load(final ValueInput input) {
        final Vec3 pos = input.read("Pos", Vec3.CODEC).orElse(Vec3.ZERO);
        this.setDeltaMovement(input.read("Motion", Vec3.CODEC).orElse(Vec3.ZERO));
        this.setYRot(input.getFloatOr("Yaw", 0.0F));
        this.setXRot(input.getFloatOr("Pitch", 0.0F));
        this.setPos(pos);
        this.setOldPosAndRot();
        this.fallDistance = input.getDoubleOr("fall_distance", 0.0);
        this.onGround = input.getBooleanOr("OnGround", false);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        this.customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
        this.noGravity = input.getBooleanOr("NoGravity", false);
        this.readAdditionalSaveData(input);
    }

    // ---------------------------------------------------------------------------------------
    // Ticking

    public void tick() {
        this.baseTick();
    }

    /** Looks for water and burns down the fire; the level has already counted the tick. */
    public void baseTick() {
        this.wasTouchingWater = this.touchingFluid(FluidTags.WATER);
        // Fire only counts down here. Minecraft's baseTick also hurts a burning entity every 20
        // ticks and handles lava, portals and freezing, and this stub does none of that.
        if (this.remainingFireTicks > 0) {
            this.remainingFireTicks--;
        }
    }

    /** Plumbing for the level: ticks a passenger after its vehicle, keeping it in its seat. */
    public void rideTick() {
        this.setDeltaMovement(Vec3.ZERO);
        this.tick();
        if (this.vehicle != null) {
            this.vehicle.positionRider(this);
        }
    }

    public void setOldPosAndRot() {
        this.xo = this.xOld = this.position.x;
        this.yo = this.yOld = this.position.y;
        this.zo = this.zOld = this.position.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    // ---------------------------------------------------------------------------------------
    // Position and rotation

    public Vec3 position() {
        return this.position;
    }

    /** The position between last tick's and this tick's. */
    public Vec3 getPosition(final float partialTick) {
        return partialTick == 1.0F ? this.position : new Vec3(Mth.lerp(partialTick, this.xo, this.getX()),
                Mth.lerp(partialTick, this.yo, this.getY()), Mth.lerp(partialTick, this.zo, this.getZ()));
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getY(final double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(this.position.x, this.position.y - 0.2, this.position.z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(this.blockPosition.getX() >> 4, this.blockPosition.getZ() >> 4);
    }

    public void setPos(final double x, final double y, final double z) {
        this.setPosRaw(x, y, z);
        this.setBoundingBox(this.makeBoundingBox(this.position));
    }

    public void setPos(final Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    /**
     * The level callback is never told of the move. In Minecraft, setPosRaw calls onMove when the
     * block position changes, which lets the level track which section holds the entity.
     */
    public void setPosRaw(final double x, final double y, final double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    /** Moves and turns at once, making the old values match so nothing is interpolated. */
    public void snapTo(final double x, final double y, final double z, final float yRot, final float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.setOldPosAndRot();
    }

    public void snapTo(final Vec3 pos, final float yRot, final float xRot) {
        this.snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(final Vec3 pos) {
        this.snapTo(pos.x, pos.y, pos.z);
    }

    /** Stands the entity on the middle of the block's floor. */
    public void snapTo(final BlockPos pos, final float yRot, final float xRot) {
        this.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void snapTo(final double x, final double y, final double z) {
        this.snapTo(x, y, z, this.yRot, this.xRot);
    }

    public void teleportTo(final double x, final double y, final double z) {
        this.snapTo(x, y, z);
        for (final Entity passenger : this.passengers) {
            this.positionRider(passenger);
        }
    }

    /**
     * Moves the entity to a place in a level; the {@code relatives} parts are offsets from where
     * it is now. Returns whether it moved.
     */
    public boolean teleportTo(final ServerLevel level, final double x, final double y, final double z, final Set<Relative> relatives,
                              final float yRot, final float xRot, final boolean resetCamera)
    {
        final PositionMoveRotation to = PositionMoveRotation.calculateAbsolute(PositionMoveRotation.of(this),
                new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, yRot, xRot), relatives);
        return this.teleport(new TeleportTransition(level, to.position(), this.getDeltaMovement(), to.yRot(), to.xRot(),
                TeleportTransition.DO_NOTHING)) != null;
    }

    /**
     * Moves this entity by the transition: inside its level it stays the same entity; into another
     * level it leaves this one and is added to the other, with its passengers.
     */
    public @Nullable Entity teleport(final TeleportTransition transition) {
        if (this.isRemoved()) {
            return null;
        }
        final ServerLevel to = transition.newLevel();
        final List<Entity> riders = List.copyOf(this.passengers);
        // Crossing into another level keeps this same object. Minecraft instead makes a new entity
        // of the same type in the target level, copies this one into it and removes this one.
        if (to != this.level) {
            // The riders leave with the vehicle and get back on at the far side.
            this.ejectPassengers();
            if (this.level instanceof final ServerLevel from) {
                from.removeEntityInternal(this);
            }
            this.setLevel(to);
            this.snapTo(transition.position(), transition.yRot(), transition.xRot());
            to.addEntityInternal(this);
        } else {
            this.snapTo(transition.position(), transition.yRot(), transition.xRot());
        }
        this.setDeltaMovement(transition.deltaMovement());
        for (final Entity rider : riders) {
            final Entity moved = rider.teleport(new TeleportTransition(to, transition.position(), rider.getDeltaMovement(),
                    rider.getYRot(), rider.getXRot(), TeleportTransition.DO_NOTHING));
            if (moved != null && moved.vehicle != this) {
                moved.startRiding(this, true, false);
            }
        }
        for (final Entity passenger : this.passengers) {
            this.positionRider(passenger);
        }
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    public float getYRot() {
        return this.yRot;
    }

    /** The yaw between last tick's and this tick's, the short way round. */
    public float getYRot(final float partialTick) {
        return partialTick == 1.0F ? this.yRot : this.yRotO + partialTick * Mth.wrapDegrees(this.yRot - this.yRotO);
    }

    public void setYRot(final float yRot) {
        // A non-finite yaw becomes 0 here. Minecraft logs it and keeps the old yaw.
        this.yRot = Float.isFinite(yRot) ? yRot : 0.0F;
    }

    /** The horizontal way this entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(this.yRot);
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(final float xRot) {
        // A non-finite pitch becomes 0 here, whereas Minecraft keeps the old pitch. Finite values
        // are clamped to -90..90 after taking the remainder by 360 in both.
        this.xRot = Float.isFinite(xRot) ? Math.clamp(xRot % 360.0F, -90.0F, 90.0F) : 0.0F;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(final float yHeadRot) {
    }

    public void setYBodyRot(final float yBodyRot) {
    }

    public float getViewYRot(final float partialTick) {
        // partialTick is ignored and the current yaw comes back. Minecraft blends from yRotO
        // toward yRot unless partialTick is 1.
        return this.yRot;
    }

    public float getViewXRot(final float partialTick) {
        // partialTick is ignored and the current pitch comes back. Minecraft blends from xRotO
        // toward xRot unless partialTick is 1.
        return this.xRot;
    }

    public Vec3 getLookAngle() {
        return this.getViewVector(1.0F);
    }

    public Vec3 getViewVector(final float partialTick) {
        return Vec3.directionFromRotation(this.getViewXRot(partialTick), this.getViewYRot(partialTick));
    }

    public float getEyeHeight() {
        return this.dimensions.eyeHeight();
    }

    public double getEyeY() {
        return this.position.y + this.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.position.x, this.getEyeY(), this.position.z);
    }

    public Vec3 getEyePosition(final float partialTick) {
        // partialTick is ignored, so this is always the current eye position. Minecraft
        // interpolates between last tick's position and this tick's.
        return this.getEyePosition();
    }

    /** Where the light an entity is drawn with is read: at its eyes. */
    public Vec3 getLightProbePosition(final float partialTick) {
        return this.getEyePosition(partialTick);
    }

    public void lookAt(final EntityAnchorArgument.Anchor anchor, final Vec3 target) {
        final Vec3 from = anchor.apply(this);
        final double dx = target.x - from.x;
        final double dy = target.y - from.y;
        final double dz = target.z - from.z;
        final double flat = Math.sqrt(dx * dx + dz * dz);
        this.setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, flat) * Mth.RAD_TO_DEG))));
        this.setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F));
        this.setYHeadRot(this.getYRot());
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    public double distanceTo(final Entity other) {
        return Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(final Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(final Vec3 to) {
        return this.position.distanceToSqr(to);
    }

    public double distanceToSqr(final double x, final double y, final double z) {
        return this.position.distanceToSqr(x, y, z);
    }

    // ---------------------------------------------------------------------------------------
    // Size and bounds

    public final AABB getBoundingBox() {
        return this.bb;
    }

    public final void setBoundingBox(final AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox(final Vec3 position) {
        return this.dimensions.makeBoundingBox(position);
    }

    protected final AABB makeBoundingBox() {
        return this.makeBoundingBox(this.position);
    }

    public final float getBbWidth() {
        return this.dimensions.width();
    }

    public final float getBbHeight() {
        return this.dimensions.height();
    }

    /** Where things attach to the entity (its name tag, ...), each at its default place for the entity's size. */
    public EntityAttachments getAttachments() {
        return EntityAttachments.createDefault(this.getBbWidth(), this.getBbHeight());
    }

    public EntityDimensions getDimensions(final Pose pose) {
        return this.type.getDimensions();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    // ---------------------------------------------------------------------------------------
    // Motion and collision

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(final Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(final double x, final double y, final double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    /** A motion the client would smooth; here it is simply taken. */
    public void lerpMotion(final Vec3 movement) {
        this.setDeltaMovement(movement);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(final boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(final boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.noGravity ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        final double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /**
     * Moves by {@code delta}, stopped by block collision shapes; sets the ground and collision
     * flags, and counts falling for fall damage.
     */
    public void move(final MoverType type, final Vec3 delta) {
        // The MoverType is never read here. Minecraft uses it, for example, to limit piston pushes
        // and to keep sneaking players from walking off edges.
        if (this.noPhysics) {
            this.setPos(this.position.add(delta));
            this.horizontalCollision = false;
            this.verticalCollision = false;
            return;
        }
        final Vec3 moved = this.collide(delta);
        this.setPos(this.position.add(moved));
        final boolean xBlocked = Math.abs(delta.x - moved.x) > 1.0E-5;
        final boolean zBlocked = Math.abs(delta.z - moved.z) > 1.0E-5;
        this.horizontalCollision = xBlocked || zBlocked;
        this.verticalCollision = delta.y != moved.y;
        this.onGround = this.verticalCollision && delta.y < 0.0;
        final BlockPos below = this.getOnPos();
        this.checkFallDamage(moved.y, this.onGround, this.level.getBlockState(below), below);
        if (this.horizontalCollision) {
            this.setDeltaMovement(xBlocked ? 0.0 : this.deltaMovement.x, this.deltaMovement.y, zBlocked ? 0.0 : this.deltaMovement.z);
        }
        if (this.verticalCollision) {
            this.setDeltaMovement(this.deltaMovement.x, 0.0, this.deltaMovement.z);
        }
    }

    /** How far of {@code movement} the box can go before blocks stop it, stepping up low edges. */
    private Vec3 collide(final Vec3 movement) {
        final AABB box = this.getBoundingBox();
        final List<VoxelShape> entities = this.level.getEntityCollisions(this, box.expandTowards(movement));
        final Vec3 moved = movement.lengthSqr() == 0.0 ? movement
                : Entity.collideBoundingBox(this, movement, box, this.level, entities);
        final boolean blockedSideways = moved.x != movement.x || moved.z != movement.z;
        final boolean landing = this.onGround || (moved.y != movement.y && movement.y < 0.0);
        if (this.maxUpStep() > 0.0F && landing && blockedSideways) {
            // Try the move again from a box raised by the step height, then settle it back down.
            final Vec3 up = Entity.collideBoundingBox(this, new Vec3(0.0, this.maxUpStep(), 0.0), box, this.level, entities);
            final AABB raised = box.move(up);
            final Vec3 across = Entity.collideBoundingBox(this, new Vec3(movement.x, 0.0, movement.z), raised, this.level, entities);
            final Vec3 down = Entity.collideBoundingBox(this, new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0),
                    raised.move(across), this.level, entities);
            final Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) {
                return stepped;
            }
        }
        return moved;
    }

    /**
     * How far {@code box} can go along {@code movement} among the block collision shapes of the
     * level and {@code extra} (the entities in the way): Y first, then the larger horizontal axis,
     * then the other.
     */
    public static Vec3 collideBoundingBox(final @Nullable Entity entity, final Vec3 movement, final AABB box,
                                          final Level level, final List<VoxelShape> extra)
    {
        // Only the given shapes and the blocks' collision shapes stop the box. Minecraft's
        // collideBoundingBox also adds the world border when the entity is near it.
        final List<AABB> solids = new ArrayList<>();
        for (final VoxelShape shape : extra) {
            solids.addAll(shape.toAabbs());
        }
        final AABB reach = box.expandTowards(movement).inflate(1.0E-7);
        final BlockPos min = BlockPos.containing(reach.minX - 1.0, reach.minY - 1.0, reach.minZ - 1.0);
        final BlockPos max = BlockPos.containing(reach.maxX + 1.0, reach.maxY + 1.0, reach.maxZ + 1.0);
        for (final BlockPos pos : BlockPos.betweenClosed(min, max)) {
            final BlockState state = level.getBlockState(pos);
            final VoxelShape shape = state.getCollisionShape(level, pos);
            for (final AABB part : shape.toAabbs()) {
                final AABB placed = part.move(pos);
                if (placed.intersects(reach)) {
                    solids.add(placed);
                }
            }
        }
        double x = movement.x;
        double y = movement.y;
        double z = movement.z;
        AABB at = box;
        if (y != 0.0) {
            y = Entity.clip(solids, at, 1, y);
            at = at.move(0.0, y, 0.0);
        }
        final boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0.0) {
            z = Entity.clip(solids, at, 2, z);
            at = at.move(0.0, 0.0, z);
        }
        if (x != 0.0) {
            x = Entity.clip(solids, at, 0, x);
            at = at.move(x, 0.0, 0.0);
        }
        if (!zFirst && z != 0.0) {
            z = Entity.clip(solids, at, 2, z);
        }
        return new Vec3(x, y, z);
    }

    /** Shortens {@code distance} along one axis (0 x, 1 y, 2 z) so {@code box} stops at the first solid. */
    private static double clip(final List<AABB> solids, final AABB box, final int axis, final double distance) {
        double allowed = distance;
        for (final AABB solid : solids) {
            // Only solids overlapping the box across the two other axes can stop it.
            final boolean acrossX = axis == 0 || (solid.maxX > box.minX + 1.0E-7 && solid.minX < box.maxX - 1.0E-7);
            final boolean acrossY = axis == 1 || (solid.maxY > box.minY + 1.0E-7 && solid.minY < box.maxY - 1.0E-7);
            final boolean acrossZ = axis == 2 || (solid.maxZ > box.minZ + 1.0E-7 && solid.minZ < box.maxZ - 1.0E-7);
            if (!acrossX || !acrossY || !acrossZ) {
                continue;
            }
            final double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            final double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            final double solidMin = axis == 0 ? solid.minX : axis == 1 ? solid.minY : solid.minZ;
            final double solidMax = axis == 0 ? solid.maxX : axis == 1 ? solid.maxY : solid.maxZ;
            if (allowed > 0.0 && solidMin >= boxMax - 1.0E-7) {
                allowed = Math.min(allowed, solidMin - boxMax);
            } else if (allowed < 0.0 && solidMax <= boxMin + 1.0E-7) {
                allowed = Math.max(allowed, solidMax - boxMin);
            }
        }
        return Math.abs(allowed) < 1.0E-7 ? 0.0 : allowed;
    }

    /** Counts the fall and resets it on landing. */
    protected void checkFallDamage(final double ya, final boolean onGround, final BlockState onState, final BlockPos pos) {
        // Landing only clears the count. Minecraft passes the fall to the landed-on block's
        // fallOn, which causes fall damage, and this stub hurts nothing.
        if (onGround) {
            this.resetFallDistance();
        } else if (ya < 0.0) {
            this.fallDistance -= ya;
        }
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }

    /** Block effects on entities inside them (cobwebs, fire...) are not modelled. */
    protected void applyEffectsFromBlocks() {
    }

    public boolean isInWater() {
        return this.wasTouchingWater;
    }

    /** Whether any block the fluid box touches holds the fluid; none does without a box. */
    private boolean touchingFluid(final TagKey<Fluid> fluid) {
        final AABB box = this.getFluidInteractionBox();
        if (box == null) {
            return false;
        }
        for (final BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (this.level.getFluidState(pos).is(fluid)) {
                return true;
            }
        }
        return false;
    }

    /** The box that meets fluids: the bounding box, a hair smaller; null when no fluid reaches the entity. */
    protected @Nullable AABB getFluidInteractionBox() {
        return this.getBoundingBox().deflate(0.001);
    }

    /** Whether the block at the eyes holds the fluid. */
    public boolean isEyeInFluid(final TagKey<Fluid> fluid) {
        return this.level.getFluidState(BlockPos.containing(this.getEyePosition())).is(fluid);
    }

    public boolean canBeCollidedWith(final @Nullable Entity entity) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /**
     * The empty body leaves both entities where they are. Minecraft's push moves the two apart
     * unless they ride the same vehicle or one has no physics.
     */
    public void push(final Entity entity) {
    }

    public boolean ignoreExplosion(final Explosion explosion) {
        return false;
    }

    public boolean canBePickedFromInside() {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Interpolation (client smoothing; kept so subclasses may supply their own)

    protected @Nullable InterpolationHandler createInterpolationHandler() {
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Riding

    public List<Entity> getPassengers() {
        return this.passengers;
    }

    public boolean hasPassenger(final Entity entity) {
        return this.passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return this.vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(final Entity other) {
        return this.getRootVehicle() == other.getRootVehicle();
    }

    public @Nullable LivingEntity getControllingPassenger() {
        return null;
    }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), this.passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    public Stream<Entity> getPassengersAndSelf() {
        return Stream.concat(this.passengers.stream().flatMap(Entity::getPassengersAndSelf), Stream.of(this));
    }

    public Iterable<Entity> getIndirectPassengers() {
        return this.passengers.stream().flatMap(Entity::getSelfAndPassengers).toList();
    }

    public boolean startRiding(final Entity vehicle) {
        return this.startRiding(vehicle, false, true);
    }

    /**
     * Gets on {@code vehicle}, leaving any vehicle this rides now.
     *
     * @param force skip the vehicle's {@link #canAddPassenger} check
     * @param sendEvent unused here: there is no client to tell
     */
    public boolean startRiding(final Entity vehicle, final boolean force, final boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity up = vehicle.vehicle; up != null; up = up.vehicle) {
            if (up == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        this.removeVehicle();
    }

    public void removeVehicle() {
        if (this.vehicle != null) {
            final Entity old = this.vehicle;
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (final Entity passenger : List.copyOf(this.passengers)) {
            passenger.stopRiding();
        }
    }

    protected boolean canAddPassenger(final Entity passenger) {
        return this.passengers.isEmpty();
    }

    protected void addPassenger(final Entity passenger) {
        if (passenger.getVehicle() != this) {
            throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        }
        this.passengers = ImmutableList.<Entity>builder().addAll(this.passengers).add(passenger).build();
    }

    protected void removePassenger(final Entity passenger) {
        if (passenger.getVehicle() == this) {
            throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        }
        final List<Entity> left = new ArrayList<>(this.passengers);
        left.remove(passenger);
        this.passengers = ImmutableList.copyOf(left);
    }

    public final void positionRider(final Entity passenger) {
        if (this.hasPassenger(passenger)) {
            this.positionRider(passenger, Entity::setPos);
        }
    }

    protected void positionRider(final Entity passenger, final MoveFunction moveFunction) {
        final Vec3 at = this.getPassengerRidingPosition(passenger);
        final Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        moveFunction.accept(passenger, at.x - offset.x, at.y - offset.y, at.z - offset.z);
    }

    public Vec3 getPassengerRidingPosition(final Entity passenger) {
        return this.position.add(this.getPassengerAttachmentPoint(passenger, this.dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(final Entity passenger, final EntityDimensions dimensions, final float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    public Vec3 getVehicleAttachmentPoint(final Entity vehicle) {
        return Vec3.ZERO;
    }

    public void onPassengerTurned(final Entity passenger) {
    }

    /** Where a rider gets off: straight above this entity. */
    public Vec3 getDismountLocationForPassenger(final LivingEntity passenger) {
        return new Vec3(this.getX(), this.getBoundingBox().maxY, this.getZ());
    }

    /** Moves a rider to a place; {@link Entity#setPos(double, double, double)} is the plain one. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---------------------------------------------------------------------------------------
    // Damage, fire and removal

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /** Whether a hit is refused whatever the entity: it is gone already. */
    public boolean isInvulnerableToBase(final DamageSource source) {
        // Only removal makes an entity immune here. Minecraft also refuses hits to an invulnerable
        // entity, fire damage to fire-immune ones, and fall damage to types immune to it.
        return this.isRemoved();
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0;
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public void kill(final ServerLevel level) {
        this.remove(RemovalReason.KILLED);
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public void remove(final RemovalReason reason) {
        this.setRemoved(reason);
    }

    /** Marks the entity gone, drops its riders, tells the level, then {@link #onRemoval}. */
    public final void setRemoved(final RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            this.ejectPassengers();
            this.stopRiding();
        }
        this.levelCallback.onRemove(reason);
        this.onRemoval(reason);
    }

    public void onRemoval(final RemovalReason reason) {
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return this.removalReason;
    }

    /** The stand-in has no invisibility effect, so no entity is invisible. */
    public boolean isInvisible() {
        return false;
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    /** Why an entity leaves its level, and whether that destroys it or keeps it saved. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(final boolean destroy, final boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return this.destroy;
        }

        public boolean shouldSave() {
            return this.save;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Names, drops, interaction, sounds

    public @Nullable Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(final @Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public boolean shouldShowName() {
        return this.hasCustomName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getName() {
        return this.customName != null ? this.customName : this.getTypeName();
    }

    public Component getDisplayName() {
        // This gives the bare name. Minecraft formats it with the entity's team and adds a hover
        // event and its UUID as insertion text.
        return this.getName();
    }

    public InteractionResult interact(final Player player, final InteractionHand hand, final Vec3 location) {
        return InteractionResult.PASS;
    }

    public @Nullable ItemStack getPickResult() {
        return null;
    }

    public @Nullable ItemEntity spawnAtLocation(final ServerLevel level, final ItemStack stack) {
        return this.spawnAtLocation(level, stack, 0.0F);
    }

    /** Drops a stack as an item entity just above this entity. */
    public @Nullable ItemEntity spawnAtLocation(final ServerLevel level, final ItemStack stack, final float offset) {
        if (stack.isEmpty()) {
            return null;
        }
        final ItemEntity item = new ItemEntity(level, this.getX(), this.getY() + offset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /** A line of chat for this entity; only players read it. */
    public void sendSystemMessage(final Component message) {
    }

    public boolean isShiftKeyDown() {
        // This is always false. Minecraft reads the crouching bit of the entity's synced flags.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Sounds are accepted and dropped. */
    public void playSound(final SoundEvent sound, final float volume, final float pitch) {
    }

    public void playSound(final SoundEvent sound) {
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.getName().getString() + " id=" + this.id + " at "
                + this.position + "]";
    }
}
