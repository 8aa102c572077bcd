// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A dropped stack lying in the world: it falls, slows, and is gone after five minutes. */
public class ItemEntity extends Entity {

    /** Ticks a dropped stack lasts. */
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(final EntityType<? extends ItemEntity> type, final Level level) {
        super(type, level);
    }

    public ItemEntity(final Level level, final double x, final double y, final double z, final ItemStack item) {
        this(EntityTypes.ITEM, level);
        this.setPos(x, y, z);
        this.setYRot(this.random.nextFloat() * 360.0F);
        this.setDeltaMovement(this.random.nextDouble() * 0.2 - 0.1, 0.2, this.random.nextDouble() * 0.2 - 0.1);
        this.item = item;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setPickUpDelay(final int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void tick() {
        if (this.item.isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Ground friction is fixed at 0.6 in this stub; the game uses the slipperiness of the
        // block underneath, so ice slows an item less there.
        final double friction = this.onGround() ? 0.6 * 0.98 : 0.98;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
        if (++this.age >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        if (this.isInvulnerableToBase(source)) {
            return false;
        }
        // Any hit that gets through destroys the stack in this stub; the game's item entities have
        // 5 health and are removed only once it runs out.
        this.discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        this.item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        this.age = input.getIntOr("Age", 0);
        this.pickupDelay = input.getIntOr("PickupDelay", 0);
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        if (!this.item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, this.item);
        }
        output.putInt("Age", this.age);
        output.putInt("PickupDelay", this.pickupDelay);
    }
}
