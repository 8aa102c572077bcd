package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// A thin, solid plate across a gate's aperture.
///
/// It is never saved, and removes itself once the gate at its base no longer holds it. Its bounds
/// come from the synced facing, top and half sizes rather than from a fixed entity size.
public final class IrisPlateEntity extends Entity {

    /**
     * The sizes and faces are synced so the client builds the same bounds as the server.
     */
    private static final EntityDataAccessor<Float> HALF_WIDTH = SynchedEntityData.defineId(IrisPlateEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HALF_HEIGHT = SynchedEntityData.defineId(IrisPlateEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Direction> FACING = SynchedEntityData.defineId(IrisPlateEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<Direction> TOP = SynchedEntityData.defineId(IrisPlateEntity.class, EntityDataSerializers.DIRECTION);

    /// Half the plate's thickness.
    private static final double HALF_DEPTH = 0.15;

    /// How often, in ticks, it checks that its gate still holds it.
    private static final int CHECK_TICKS = 20;

    private @Nullable BlockPos base;

    public IrisPlateEntity(final EntityType<? extends IrisPlateEntity> type, final Level level) {
        super(type, level);
        // It doesn't move under physics or gravity; it stays where create placed it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /// Set up the plate.
    ///
    /// @param level where the gate stands
    /// @param middle the centre of the aperture
    /// @param facing the face the gate looks along
    /// @param top the face up the gate
    /// @param halfWidth half the aperture's width
    /// @param halfHeight half the aperture's height, along the top's axis
    /// @param base the position of the gate's base
    /// @return the plate
    public static IrisPlateEntity create(final ServerLevel level, final Vec3 middle, final Direction facing,
                                        final Direction top, final double halfWidth, final double halfHeight, final BlockPos base)
    {
        final IrisPlateEntity plate = new IrisPlateEntity(SGEntityTypes.IRIS_PLATE, level);
        // The synced values are set before setPos, so the box that setPos builds already has the
        // right size.
        plate.entityData.set(FACING, facing);
        plate.entityData.set(TOP, top);
        plate.entityData.set(HALF_WIDTH, (float) halfWidth);
        plate.entityData.set(HALF_HEIGHT, (float) halfHeight);
        plate.base = base;
        plate.setPos(middle);
        return plate;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        // Until the real values come through, the box has no width or height, only its depth.
        builder.define(HALF_WIDTH, 0.0F);
        builder.define(HALF_HEIGHT, 0.0F);
        builder.define(FACING, Direction.NORTH);
        builder.define(TOP, Direction.UP);
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Any change to the synced size or faces rebuilds the box, which is how the client gets
        // the right bounds.
        this.setBoundingBox(this.makeBoundingBox(this.position()));
    }

    /// Extents from the frame it stands in: thin along its facing, half the height along the
    /// top's axis, and half the width along the remaining axis.
    @Override
    protected AABB makeBoundingBox(final Vec3 position) {
        final Direction.Axis through = this.entityData.get(FACING).getAxis();
        final Direction.Axis up = this.entityData.get(TOP).getAxis();
        final double x = this.reach(Direction.Axis.X, through, up);
        final double y = this.reach(Direction.Axis.Y, through, up);
        final double z = this.reach(Direction.Axis.Z, through, up);
        return new AABB(position.x - x, position.y - y, position.z - z,
                position.x + x, position.y + y, position.z + z);
    }

    /**
     * If facing and top share an axis, the half height is never used and that axis only gets
     * HALF_DEPTH.
     */
    private double reach(final Direction.Axis axis, final Direction.Axis through, final Direction.Axis up) {
        if (axis == through) {
            return HALF_DEPTH;
        }
        return axis == up ? this.entityData.get(HALF_HEIGHT) : this.entityData.get(HALF_WIDTH);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof final ServerLevel level)) {
            return;
        }
        // Checked only every CHECK_TICKS ticks rather than every tick.
        if (this.tickCount % CHECK_TICKS == 0 && this.unheld(level)) {
            this.discard();
        }
    }

    /// Whether the gate at its base no longer holds the plate.
    ///
    /// A base in an unloaded chunk counts as still holding it, and the check never loads a chunk.
    ///
    /// @param level the level the gate stands in
    /// @return whether the gate no longer holds the plate
    private boolean unheld(final ServerLevel level) {
        final BlockPos base = this.base;
        if (base == null) {
            // The base is never saved or synced, so a plate without one counts as unheld and is
            // removed.
            return true;
        }
        // getChunkNow gives back null rather than loading the chunk, so the check never loads one.
        if (level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(base.getX()), SectionPos.blockToSectionCoord(base.getZ())) == null) {
            return false;
        }
        return !(level.getBlockEntity(base) instanceof final StargateBaseBlockEntity gate) || !gate.holdsPlate(this);
    }

    @Override
    public boolean canBeCollidedWith(final @Nullable Entity entity) {
        // Solid to every entity, so it blocks things like a wall would.
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(final Entity entity) {
    }

    @Override
    public boolean ignoreExplosion(final Explosion explosion) {
        // Explosions neither harm nor move it.
        return true;
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, so after a reload the gate has to place it again.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
