package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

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
 * Five camouflage slots and, on a base that takes them, three ZPM slots. The player inventory sits
 * between the two rows in slot order, so shift-clicking in and out both work.
 */
public final class GateBaseMenu extends AbstractContainerMenu {

    /** The camouflage row. */
    public static final int SLOTS = 5;

    /** The ZPM row. */
    public static final int ZPM_SLOTS = 3;

    /** Where the camouflage row and the player inventory start. */
    public static final int SLOTS_X = 48;

    public static final int SLOTS_Y = 104;
    public static final int INVENTORY_Y = 126;

    /** Where the ZPM row starts. */
    public static final int ZPM_X = 166;

    /** The synced flags. */
    public static final int FLAGS = 0;
    /** The number of ZPMs powering this gate. */
    public static final int COUNT = 1;
    /** The first of the 16-bit parts of the stored units. */
    public static final int UNITS = 2;
    /**
     * Three 16-bit parts carry 48 bits of stored units.
     */
    public static final int PARTS = 3;
    /**
     * Five data slots: flags, count and the three unit parts.
     */
    public static final int DATA = UNITS + PARTS;

    /** Flag: this base takes ZPMs. */
    public static final int TAKES_ZPMS = 0b01;

    /** Flag: this base stands upright. */
    public static final int STANDING = 0b10;

    /**
     * Set at registration and must be set before any menu is built.
     */
    public static MenuType<GateBaseMenu> TYPE;

    private final Container camouflage;
    private final Container zpms;
    private final ContainerData data;

    /** Client side: empty containers the server fills. */
    public GateBaseMenu(int sync, Inventory inventory) {
        this(
                sync,
                inventory,
                new SimpleContainer(SLOTS) {
                    @Override
                    public int getMaxStackSize() {
                        // One item a slot, matching the per-slot limit below.
                        return 1;
                    }
                },
                new SimpleContainer(ZPM_SLOTS) {
                    @Override
                    public int getMaxStackSize() {
                        return 1;
                    }
                },
                new SimpleContainerData(DATA));
    }

    /** Server side: the live containers of the base the player opened. */
    public GateBaseMenu(int sync, Inventory inventory, Container camouflage, Container zpms, ContainerData data) {
        super(TYPE, sync);

        // Throws if the containers are smaller than the rows the slots index into.
        checkContainerSize(camouflage, SLOTS);
        checkContainerSize(zpms, ZPM_SLOTS);

        this.camouflage = camouflage;
        this.zpms = zpms;
        this.data = data;

        // Paired with the stopOpen in removed.
        camouflage.startOpen(inventory.player);

        for (int i = 0; i < SLOTS; i++) {
            addSlot(new Slot(camouflage, i, SLOTS_X + i * 18, SLOTS_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return StargateBaseBlockEntity.isCamouflage(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public boolean isActive() {
                    // Only an upright base shows its camouflage row.
                    return standing();
                }
            });
        }

        // Added between the two rows so slot ids run 0-4 camouflage, 5-40 inventory, 41-43 ZPM,
        // which quickMoveStack relies on.
        addStandardInventorySlots(inventory, SLOTS_X, INVENTORY_Y);

        for (int i = 0; i < ZPM_SLOTS; i++) {
            addSlot(new Slot(zpms, i, ZPM_X + i * 18, SLOTS_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Takes only ZPMs, and only while the synced flags say the base takes them.
                    return ZpmItem.is(stack) && takesZpms();
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public boolean isActive() {
                    return takesZpms();
                }
            });
        }

        addDataSlots(data);
    }

    public boolean takesZpms() {
        return (data.get(FLAGS) & TAKES_ZPMS) != 0;
    }

    public boolean standing() {
        return (data.get(FLAGS) & STANDING) != 0;
    }

    public int zpmCount() {
        return data.get(COUNT);
    }

    /** The stored units of the ZPMs, joined back from the synced 16-bit parts. */
    public long zpmEnergy() {
        long units = 0;
        for (int i = 0; i < PARTS; i++) {
            // The mask keeps each part's 16 bits when the synced int arrives sign-extended.
            units |= (long) (data.get(UNITS + i) & 0xFFFF) << (i * 16);
        }

        return units;
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity follows the camouflage container only.
        return camouflage.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotId) {
        var slot = slots.get(slotId);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        var stack = slot.getItem();
        var original = stack.copy();

        // The camouflage row, then the 36 player inventory slots, then the ZPM row.
        int inventoryEnd = SLOTS + 36;
        if (slotId >= SLOTS && slotId < inventoryEnd) {
            if (ZpmItem.is(stack) && takesZpms()) {
                if (!moveItemStackTo(stack, inventoryEnd, inventoryEnd + ZPM_SLOTS, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!(standing() && StargateBaseBlockEntity.isCamouflage(stack))
                    || !moveItemStackTo(stack, 0, SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, SLOTS, inventoryEnd, true)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);

        camouflage.stopOpen(player);
    }
}
