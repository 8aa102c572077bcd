/*
 * Builds the charger's container screen from a two-slot item container and two synced integers.
 * Slot 0 takes one battery, slot 1 takes naquadah, and the player's 36 inventory slots follow from
 * index 2. The two-argument constructor pairs an empty local container and data, while the
 * four-argument one wraps given ones; both register the same slots and data slots, so indices line
 * up. startOpen in the constructor is paired with stopOpen in removed, and shift-clicks route
 * items by type between device and player slots.
 */
package com.valsalor.sgcraft.mod.power;

import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The charger screen: a battery to charge in one slot, naquadah fuel in another, and two synced
 * percentages ({@link #STORE_PERCENT}, {@link #BATTERY_PERCENT}).
 */
public final class BatteryChargerMenu extends AbstractContainerMenu {

    /**
     * Indices into data; whatever fills the data decides what these percentages hold.
     */
    public static final int STORE_PERCENT = 0;
    public static final int BATTERY_PERCENT = 1;

    public static final int BATTERY_X = 116;
    public static final int BATTERY_Y = 35;
    public static final int FUEL_X = 44;
    public static final int FUEL_Y = 35;

    public static MenuType<BatteryChargerMenu> TYPE;

    private final Container items;
    private final ContainerData data;

    public BatteryChargerMenu(final int id, final Inventory inventory) {
        this(id, inventory, new SimpleContainer(2), new SimpleContainerData(2));
    }

    public BatteryChargerMenu(final int id, final Inventory inventory, final Container items, final ContainerData data) {
        super(TYPE, id);
        // Rejects an items container with fewer than two slots, since slots 0 and 1 are addressed
        // below.
        checkContainerSize(items, 2);
        this.items = items;
        this.data = data;
        items.startOpen(inventory.player);

        this.addSlot(new Slot(items, 0, BATTERY_X, BATTERY_Y) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return stack.is(SGItems.BATTERY);
            }

            // Caps the battery slot at one item even if batteries stack.
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        this.addSlot(new Slot(items, 1, FUEL_X, FUEL_Y) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return stack.is(SGItems.NAQUADAH);
            }
        });
        this.addStandardInventorySlots(inventory, 8, 84);
        // Registering the data makes the menu sync its values to the client, where data() is read
        // by STORE_PERCENT and BATTERY_PERCENT.
        this.addDataSlots(data);
    }

    public ContainerData data() {
        return this.data;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.items.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Indices 0 and 1 are the device slots; moving into 2 to the end with reverse true fills
        // from the last inventory slot backwards.
        if (index < 2) { // Device slots -> player inventory.
            if (!this.moveItemStackTo(stack, 2, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(SGItems.BATTERY)) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(SGItems.NAQUADAH)) {
            if (!this.moveItemStackTo(stack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks stack in place; an emptied source slot is cleared, and a partly
        // moved one is only marked changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns the pre-move copy so the caller sees what the slot held.
        return moved;
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        this.items.stopOpen(player);
    }
}
