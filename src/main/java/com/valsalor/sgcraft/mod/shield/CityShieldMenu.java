/*
 * Binds a three-slot zpm container to menu slots that take only zpm items, one per slot, and adds
 * the player inventory after them. Shift-clicking moves a zpm from those slots into the inventory,
 * or from the inventory into the first free zpm slot.
 */
package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The city shield's menu: three slots for zpms and the player inventory. */
public final class CityShieldMenu extends AbstractContainerMenu {

    /** How many zpm slots the shield has. */
    public static final int SLOTS = 3;

    /** Left edge of the slot block. */
    public static final int SLOTS_X = 103;

    /** Top of the slot block. */
    public static final int SLOTS_Y = 184;

    /** Left edge the player inventory is drawn from. */
    public static final int INVENTORY_X = 49;

    /** Top of the player inventory. */
    public static final int INVENTORY_Y = 212;

    /** Assigned when the menu type is registered. */
    public static MenuType<CityShieldMenu> TYPE;

    /**
     * Whether the menu stays open is decided by this container alone.
     */
    private final Container zpms;

    /**
     * Backs the menu with a new empty container of SLOTS slots instead of a generator's own.
     */
    public CityShieldMenu(final int id, final Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS));
    }

    public CityShieldMenu(final int id, final Inventory inventory, final Container zpms) {
        super(TYPE, id);
        // A container with fewer than SLOTS slots fails here before any slot is added.
        checkContainerSize(zpms, SLOTS);
        this.zpms = zpms;

        for (int slot = 0; slot < SLOTS; slot++) {
            // Slots sit 18 pixels apart, so slot 2 starts at 103 + 36 = 139.
            this.addSlot(new Slot(zpms, slot, SLOTS_X + slot * 18, SLOTS_Y) {
                @Override
                public boolean mayPlace(final ItemStack stack) {
                    return ZpmItem.is(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        // Added after the zpm slots, so indices 0 to 2 are zpm slots and the player inventory
        // starts at SLOTS, the split quickMoveStack relies on.
        this.addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.zpms.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        // Moves into the player inventory, filling from its last slot backwards.
        if (index < SLOTS) {
            if (!this.moveItemStackTo(stack, SLOTS, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (ZpmItem.is(stack)) {
            if (!this.moveItemStackTo(stack, 0, SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Items that are not zpms stay where they are.
            return ItemStack.EMPTY;
        }
        // A stack moved in full leaves its source slot empty.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }

}
