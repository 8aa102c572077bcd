/*
 * A container menu shared by the single ZPM device and the hub, with its type chosen from the slot
 * count of the container it wraps. The factories build it with a fresh container and zeroed data.
 * Other callers pass a real container and data source. ZPM slots come first, the player inventory
 * follows, and quickMoveStack relies on that order. The stored energy is split into three 16-bit
 * data values and rebuilt by stored().
 */
package com.valsalor.sgcraft.mod.zpm;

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
 * The screen of ZPM containers: a row of ZPM slots above the player's inventory, plus four synced values: the stored
 * energy in three 16-bit parts and the number of loaded ZPMs.
 */
public final class ZpmMenu extends AbstractContainerMenu {

    /**
     * Data indices 0 to 2 hold the energy parts, index 3 holds the loaded count, and DATA is the
     * total of 4.
     */
    public static final int PARTS = 3;
    public static final int LOADED = PARTS;
    public static final int DATA = 4;

    public static final int SLOT_X = 120;
    public static final int SLOT_Y = 54;
    public static final int SLOT_STEP = 19;
    public static final int INVENTORY_X = 48;
    public static final int INVENTORY_Y = 124;

    /**
     * These must be assigned before any menu is built, since the constructor passes one to the
     * superclass.
     */
    public static MenuType<ZpmMenu> SINGLE;
    public static MenuType<ZpmMenu> HUB;

    private final Container zpms;
    private final ContainerData data;

    /**
     * Builds a one-slot menu with an empty container and zeroed data.
     */
    public static ZpmMenu single(final int sync, final Inventory inventory) {
        return new ZpmMenu(sync, inventory, new SimpleContainer(1), new SimpleContainerData(ZpmMenu.DATA));
    }

    public static ZpmMenu hub(final int sync, final Inventory inventory) {
        return new ZpmMenu(sync, inventory, new SimpleContainer(ZpmDevice.HUB.slots()), new SimpleContainerData(ZpmMenu.DATA));
    }

    public ZpmMenu(final int sync, final Inventory inventory, final Container zpms, final ContainerData data) {
        // Any container with more than one slot is treated as a hub.
        super(zpms.getContainerSize() > 1 ? ZpmMenu.HUB : ZpmMenu.SINGLE, sync);
        this.zpms = zpms;
        this.data = data;

        // Slots are 19 pixels apart in one row. For example, slot 2 sits at x = 120 + 38 = 158.
        for (int slot = 0; slot < zpms.getContainerSize(); slot++)
            this.addSlot(new Slot(zpms, slot, ZpmMenu.SLOT_X + slot * ZpmMenu.SLOT_STEP, ZpmMenu.SLOT_Y) {

                @Override
                public boolean mayPlace(final ItemStack stack) {
                    // Only ZPM items may be placed, one per slot.
                    return ZpmItem.is(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });

        // Added after the ZPM slots, so inventory indices start at zpmSlots().
        this.addStandardInventorySlots(inventory, ZpmMenu.INVENTORY_X, ZpmMenu.INVENTORY_Y);
        this.addDataSlots(data);
    }

    /** The number of ZPM slots in this menu. */
    public int zpmSlots() {
        return this.zpms.getContainerSize();
    }

    public long stored() {
        long value = 0;
        // Each part is masked to 16 bits before shifting, so a value read back as negative does
        // not spread its sign. For example, parts 0x0001, 0x0002 and 0x0003 give 0x000300020001.
        for (int part = 0; part < ZpmMenu.PARTS; part++) value |= (long) (this.data.get(part) & 0xFFFF) << (16 * part);
        return value;
    }

    public int loaded() {
        return this.data.get(ZpmMenu.LOADED);
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.zpms.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        final ItemStack stack = slot.getItem();
        // The copy is the returned result, showing what the slot held before the move.
        final ItemStack moved = stack.copy();
        final int own = this.zpms.getContainerSize();

        if (index < own) {
            // Moves from a ZPM slot into the player's slots, filling from the end of the slot
            // list.
            if (!this.moveItemStackTo(stack, own, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (!ZpmItem.is(stack) || !this.moveItemStackTo(stack, 0, own, false))
            return ItemStack.EMPTY;

        // An emptied slot is cleared through setByPlayer, and a partly moved stack is marked
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();

        return moved;
    }
}
