// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only the members the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A player: an account, an inventory whose selected hotbar slot is the main hand, abilities from
 * the game mode, item cooldowns, and the menu open now.
 */
public abstract class Player extends LivingEntity {

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final FoodData foodData = new FoodData();
    private boolean shiftKeyDown;
    public int experienceLevel;
    /** How far the player is into the next experience level, 0 to 1. */
    public float experienceProgress;

    public Player(final Level level, final GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(this.inventory);
        this.containerMenu = this.inventoryMenu;
    }

    @Override
    public void tick() {
        // Food is never ticked, so hunger neither drains nor heals, unlike the game's server
        // player.
        super.tick();
        this.cooldowns.tick();
        // A menu whose block or entity went away closes itself; the server decides that, not a client copy.
        if (!this.level().isClientSide() && this.containerMenu != this.inventoryMenu && !this.containerMenu.stillValid(this)) {
            this.closeContainer();
        }
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.name());
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public abstract boolean isCreative();

    /** Whether this is the client's own player; a player's own client runs its movement. */
    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public boolean isLocalInstanceAuthoritative() {
        return this.isLocalPlayer();
    }

    /** What this player may do. */
    public abstract PermissionSet permissions();

    @Override
    public boolean isSpectator() {
        // Always false here; the game's player is a spectator in spectator game mode.
        return false;
    }

    /** Whether items and blocks this player uses are not used up. */
    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    // ---------------------------------------------------------------------------------------
    // Sneaking

    @Override
    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(final boolean down) {
        this.shiftKeyDown = down;
    }

    /** Sneaking makes a use do its second thing (pick up, pair, open a menu). */
    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    /** Whether this rider wants to get off its vehicle: in the game, sneaking does it (the stand-in does not ask). */
    public boolean wantsToStopRiding() {
        return this.isShiftKeyDown();
    }

    // ---------------------------------------------------------------------------------------
    // Hands, through the inventory

    @Override
    public ItemStack getItemBySlot(final EquipmentSlot slot) {
        return this.inventory.getItem(Player.inventorySlot(slot, this.inventory));
    }

    @Override
    public void setItemSlot(final EquipmentSlot slot, final ItemStack stack) {
        this.inventory.setItem(Player.inventorySlot(slot, this.inventory), stack);
    }

    /** The inventory slot an equipment slot is: the selected hotbar slot, the offhand, or an armour slot. */
    private static int inventorySlot(final EquipmentSlot slot, final Inventory inventory) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    /** Throws a stack out in front, or drops it at the feet; returns the item entity made. */
    public @Nullable ItemEntity drop(final ItemStack stack, final boolean throwRandomly) {
        if (stack.isEmpty() || !(this.level() instanceof final ServerLevel level)) {
            return null;
        }
        final ItemEntity item = new ItemEntity(level, this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        // Thrown straight along the look at 0.3, without the game's random spread; thrown randomly
        // keeps only the entity's own small hop.
        if (!throwRandomly) {
            item.setDeltaMovement(this.getLookAngle().scale(0.3));
        }
        level.addFreshEntity(item);
        return item;
    }

    /** A seated player's feet hang 0.6 below the seat point. */
    @Override
    public Vec3 getVehicleAttachmentPoint(final Entity vehicle) {
        return new Vec3(0.0, 0.6, 0.0);
    }

    // ---------------------------------------------------------------------------------------
    // Damage

    /** Creative players take only damage that goes through anything. */
    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        if (this.abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // No difficulty scaling here; the game scales damage to players by difficulty, to nothing
        // on peaceful.
        return super.hurtServer(level, source, amount);
    }

    /** Whether mobs may pick this player as a target: not while invulnerable or a spectator. */
    public boolean canBeSeenAsEnemy() {
        return !this.abilities.invulnerable && !this.isSpectator();
    }

    // ---------------------------------------------------------------------------------------
    // Reach

    public double blockInteractionRange() {
        // Fixed; the game reads the player's block interaction range attribute, 4.5 by default.
        return 4.5;
    }

    public double entityInteractionRange() {
        // Fixed; the game reads the entity interaction range attribute, 3.0 by default.
        return 3.0;
    }

    public boolean isWithinBlockInteractionRange(final BlockPos pos, final double buffer) {
        final double reach = this.blockInteractionRange() + buffer;
        return new AABB(pos).distanceToSqr(this.getEyePosition()) < reach * reach;
    }

    public boolean isWithinEntityInteractionRange(final Entity entity, final double buffer) {
        final double reach = this.entityInteractionRange() + buffer;
        return entity.getBoundingBox().distanceToSqr(this.getEyePosition()) < reach * reach;
    }

    // ---------------------------------------------------------------------------------------
    // What the player is told, and menus

    /** A line in the chat; the server player prints it. */
    public void displayClientMessage(final Component message, final boolean overlay) {
    }

    /** A line above the hotbar. */
    public void sendOverlayMessage(final Component message) {
        this.displayClientMessage(message, true);
    }

    /** Closes the open menu and goes back to the inventory. */
    public void closeContainer() {
        this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
