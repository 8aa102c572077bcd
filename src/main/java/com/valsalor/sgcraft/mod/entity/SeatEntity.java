package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.block.OfficeChairBlock;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.malp.MalpLinks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The invisible seat that puts a player into an office chair.
 * <p>
 * A save-less entity that carries a passenger and goes away once it is empty
 * or its chair block is gone. When a player stands up, the dialing computers
 * and MALP links are told.
 */
public final class SeatEntity extends Entity {

    /** Height of the seat surface above the chair block's base. */
    private static final double HEIGHT = 0.56;

    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity: the seat stays exactly where create() put it.
        noPhysics = true;
        setNoGravity(true);
    }

    public static SeatEntity create(ServerLevel level, BlockPos chair, Direction facing) {
        var seat = new SeatEntity(SGEntityTypes.SEAT, level);
        // Centred on the chair block, 0.56 blocks above its base.
        seat.setPos(chair.getX() + 0.5, chair.getY() + HEIGHT, chair.getZ() + 0.5);
        // Face the way the chair faces.
        seat.setYRot(facing.toYRot());
        return seat;
    }

    /** The chair block this seat sits in. */
    public BlockPos chair() {
        // Undoes the seat height and adds 0.01 so that rounding down still lands inside the chair
        // block and not the one below it.
        return BlockPos.containing(getX(), getY() - HEIGHT + 0.01, getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server checks the chair and removes the seat; clients just follow the server.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // The chair is the seat: broken, moved or replaced from under a player,
        // they stand up. And a seat with nobody in it is litter.
        if (getPassengers().isEmpty() || !(level.getBlockState(chair()).getBlock() instanceof OfficeChairBlock)) {
            ejectPassengers();
            discard();
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        if (passenger instanceof ServerPlayer player) {
            // Runs after the passenger is removed, so the listeners see a player who is already
            // out of the seat.
            DialingComputers.stoodUp(player);
            MalpLinks.stoodUp(player);
        }
    }

    /** Step out beside the chair, never from the middle of it. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        BlockPos chair = chair();
        BlockState state = level().getBlockState(chair);
        if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
            Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
            // Tries behind the chair first, then each side; the front is never tried. If none of
            // these is free, the default dismount is used.
            for (Direction side : new Direction[] {facing.getOpposite(), facing.getClockWise(),
                facing.getCounterClockWise()}) {
                Vec3 dismount = DismountHelper.findSafeDismountLocation(
                    passenger.getType(), level(), chair.relative(side), true);
                if (dismount != null) {
                    return dismount;
                }
            }
        }
        return super.getDismountLocationForPassenger(passenger);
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
    public void push(Entity entity) {
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Never takes damage; it goes away with its chair instead.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // An entity that only exists while somebody sits on it needs no save data.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
