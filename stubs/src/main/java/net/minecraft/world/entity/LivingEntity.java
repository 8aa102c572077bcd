// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An entity with health, effects, hands and a head that turns apart from its body. */
public abstract class LivingEntity extends Entity {

    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yHeadRot;
    /** Body and head yaw a tick ago, for drawing between ticks. */
    public float yBodyRotO;
    public float yHeadRotO;
    /** How its legs swing as it walks. */
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(final EntityType<? extends LivingEntity> type, final Level level) {
        super(type, level);
        this.health = this.getMaxHealth();
    }

    /**
     * Health is a plain field here, not synched entity data as in the game.
     */
    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        super.tick();
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        // Effects run out as their time does.
        this.effects.values().removeIf(effect -> !effect.tickDown());
    }

    // ---------------------------------------------------------------------------------------
    // Health and damage

    public float getHealth() {
        return this.health;
    }

    public void setHealth(final float health) {
        this.health = Math.clamp(health, 0.0F, this.getMaxHealth());
    }

    /**
     * Fixed here. The game reads the max-health attribute instead.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    /** Extra hearts over the health bar; nothing in the stand-in gives them. */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    /** Armour points from what is worn; the stand-in's items carry no armour values. */
    public int getArmorValue() {
        return 0;
    }

    /** The hand the entity favours; the game's default, the right. */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void heal(final float amount) {
        if (this.health > 0.0F) {
            this.setHealth(this.health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.health > 0.0F;
    }

    /** A living thing can be picked out by a look or a shot while it is in the level. */
    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    /** Takes the damage off the health; at none left, dies. False when the hit is refused. */
    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        if (this.isInvulnerableToBase(source) || this.isDeadOrDying()) {
            return false;
        }
        // The full amount comes off. Unlike in the game, no armour, resistance or hurt cooldown
        // lessens or blocks it.
        this.setHealth(this.health - amount);
        this.hurtTime = 10;
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    /** Death: the body is gone at once (there is no falling-over animation to wait for). */
    public void die(final DamageSource source) {
        // The game also drops loot and experience here. This stub drops nothing.
        this.remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(final ServerLevel level) {
        this.setHealth(0.0F);
        this.die(this.damageSources().genericKill());
    }

    // ---------------------------------------------------------------------------------------
    // Effects

    /** Adds the effect, or lengthens/strengthens the one already running. */
    public boolean addEffect(final MobEffectInstance effect) {
        final MobEffectInstance old = this.effects.get(effect.getEffect());
        if (old == null) {
            this.effects.put(effect.getEffect(), effect);
            return true;
        }
        return old.update(effect);
    }

    // ---------------------------------------------------------------------------------------
    // Riding

    /** Getting off puts the rider where the vehicle says, as the server does it. */
    @Override
    public void stopRiding() {
        final Entity vehicle = this.getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != this.getVehicle() && !this.level().isClientSide() && !this.isRemoved()) {
            final Vec3 to = vehicle.isRemoved() ? vehicle.position() : vehicle.getDismountLocationForPassenger(this);
            this.teleportTo(to.x, to.y, to.z);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Hands

    public ItemStack getItemBySlot(final EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(final EquipmentSlot slot, final ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(final InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(final InteractionHand hand, final ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // ---------------------------------------------------------------------------------------
    // Turning

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(final float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(final float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }
}
