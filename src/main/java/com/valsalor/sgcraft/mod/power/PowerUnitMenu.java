/*
 * Builds the power unit's container screen: one battery slot at index 0, the player's inventory
 * from index 1, and seven synced integers. Data indices 0-2 carry the stored energy and 3-5 the
 * capacity as 16-bit words, and index 6 the battery percent. Whatever fills the data splits each
 * long with part, and the client rebuilds it with read, so both sides must agree on PARTS and the
 * low-word-first order.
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
 * The stargate power unit screen: one battery slot. The unit's stored energy and capacity each
 * ride in {@link #PARTS} 16-bit data slots (low word first, see {@link #part}), followed by the
 * battery's percentage.
 */
public final class PowerUnitMenu extends AbstractContainerMenu {

    /**
     * Three 16-bit words give 48 bits, so values up to 2^48 - 1 survive; higher bits are dropped
     * by part.
     */
    public static final int PARTS = 3;
    public static final int CAPACITY = PARTS;
    /**
     * Index 6, after the two three-word groups; the local data array gets BATTERY + 1 = 7 slots.
     */
    public static final int BATTERY = 2 * PARTS;

    public static final int BATTERY_X = 80;
    public static final int BATTERY_Y = 72;

    public static final int INVENTORY_Y = 98;

    public static MenuType<PowerUnitMenu> TYPE;

    private final Container battery;
    private final ContainerData data;

    public PowerUnitMenu(final int id, final Inventory inventory) {
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(BATTERY + 1));
    }

    public PowerUnitMenu(final int id, final Inventory inventory, final Container battery, final ContainerData data) {
        super(TYPE, id);
        this.battery = battery;
        this.data = data;

        this.addSlot(new Slot(battery, 0, BATTERY_X, BATTERY_Y) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return stack.is(SGItems.BATTERY);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        this.addStandardInventorySlots(inventory, 8, INVENTORY_Y);
        this.addDataSlots(data);
    }

    public int batteryPercent() {
        return this.data.get(BATTERY);
    }

    /** The 16-bit part {@code part} (low word first) of {@code value}. */
    public static int part(final long value, final int part) {
        // The shift count is 16 * part, applied before the mask: e.g. value 0x100020003 gives part
        // 0 = 3, part 1 = 2 and part 2 = 1.
        return (int) (value >>> 16 * part & 0xFFFFL);
    }

    public long stored() {
        return this.read(0);
    }

    public long capacity() {
        return this.read(CAPACITY);
    }

    private long read(final int from) {
        long value = 0;
        for (int part = 0; part < PARTS; part++) {
            // Masking each slot drops any sign bits, so a word that comes back negative still adds
            // in as 0..65535 before shifting into place.
            value |= ((long) this.data.get(from + part) & 0xFFFFL) << 16 * part;
        }
        return value;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.battery.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Slot 0 is the battery; it moves into player slots 1 onward, starting from the end.
        if (index == 0) { // Battery -> player inventory.
            if (!this.moveItemStackTo(stack, 1, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(SGItems.BATTERY)) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // Clears the source slot if fully moved, otherwise marks it changed; returning the copy
        // reports what was there.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }
}
