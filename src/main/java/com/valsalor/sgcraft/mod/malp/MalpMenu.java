package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Container for the MALP control interface, opened for a MALP entity or a held tablet. Its one
 * slot accepts a battery and its {@link ContainerData} carries battery charge, console pairing
 * and power settings to the screen.
 */
public final class MalpMenu extends AbstractContainerMenu {

    /** Battery charge percent, or -1 with no battery. */
    public static final int BATTERY = 0;
    /** 0 with no paired console, 1 when it is in the player's dimension, 2 otherwise. */
    public static final int CONSOLE = 1;
    /** The six words carrying the paired console's pos, x then y then z (low then high). */
    private static final int X = 2;
    /**
     * Each coordinate takes two 16-bit words because synced data slots carry only 16 bits each.
     */
    private static final int Y = 4;
    private static final int Z = 6;
    /**
     * Total data words: battery, console state, six position words, power flag and tablet count,
     * indexed 0 to 9.
     */
    private static final int COUNT = 10;
    /** 1 when the MALP's config requires power. */
    public static final int POWER_REQUIRED = 8;
    /** 1 plus the tablet's paired MALPs; 0 for entity menus. */
    public static final int TABLET = 9;

    /** How far the player may be from the MALP before the menu closes. */
    private static final double REACH = 8.0;

    /**
     * Assigned during registration; it must be set before any menu is built.
     */
    public static MenuType<MalpMenu> TYPE;

    private final ContainerData data;
    private final Predicate<Player> valid;

    /** The inventory slot a held tablet lives in, locked against moves and drops — or -1. */
    private final int locked;

    /** Client-side, where no battery or pairing exists yet. */
    public MalpMenu(final int id, final Inventory inventory) {
        // The client copy starts empty; the real values arrive through the synced data slots and
        // slot updates.
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(COUNT), player -> true, -1);
    }

    public MalpMenu(final int id, final Inventory inventory, final MalpEntity malp) {
        this(id, inventory, malp.batterySlot(), MalpMenu.data(malp, inventory.player),
                player -> malp.isAlive() && player.distanceTo(malp) <= REACH, -1);
    }

    /** The tablet UI: the battery slot reads and writes the stack's component, live. */
    public MalpMenu(final int id, final Inventory inventory, final ItemStack tablet, final InteractionHand hand) {
        // For the main hand the locked slot is the selected hotbar slot, so the held tablet cannot
        // be moved out from under its own screen.
        this(id, inventory, MalpMenu.tabletBattery(tablet), MalpMenu.data(tablet), player -> player.getItemInHand(hand) == tablet,
                hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND);
    }

    private MalpMenu(final int id, final Inventory inventory, final Container battery, final ContainerData data,
            final Predicate<Player> valid, final int locked) {
        super(MalpMenu.TYPE, id);
        this.data = data;
        this.valid = valid;
        this.locked = locked;
        // Slot 0 is the battery slot; quickMoveStack relies on that index.
        this.addSlot(new Slot(battery, 0, 80, 35) {
            @Override
            public boolean mayPlace(final ItemStack stack) {
                return stack.is(SGItems.BATTERY);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // Player inventory slots follow from index 1 onwards.
        this.addStandardInventorySlots(inventory, 8, 84);
        this.addDataSlots(data);
    }

    private static ContainerData data(final MalpEntity malp, final Player player) {
        return new ContainerData() {
            @Override
            public int get(final int index) {
                final GlobalPos console = malp.console();
                if (index == TABLET) {
                    return 0;
                }
                if (index == BATTERY) {
                    return malp.battery().isEmpty() ? -1 : BatteryItem.percent(malp.battery());
                }
                if (index == POWER_REQUIRED) {
                    return malp.options().powerRequired() ? 1 : 0;
                }
                if (index == CONSOLE) {
                    // 1 for a console in the player's current dimension, 2 for a console
                    // elsewhere.
                    return console == null ? 0 : console.dimension() == player.level().dimension() ? 1 : 2;
                } else if (console == null) {
                    return 0;
                }
                // Indices 2–3 give x, 4–5 give y and 6–7 give z; the even index carries the low
                // half. For example, x = -1 (0xFFFFFFFF) is sent as 0xFFFF and 0xFFFF.
                final int value = index < Y ? console.pos().getX()
                        : index < Z ? console.pos().getY() : console.pos().getZ();
                return ((index % 2 == 0 ? value : value >>> 16) & 0xFFFF);
            }

            // Values only flow from server to client, so writes are ignored.
            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                return COUNT;
            }
        };
    }

    /** A view of the stack's battery component, written back whenever the slot changes. */
    private static Container tabletBattery(final ItemStack tablet) {
        final SimpleContainer slot = new SimpleContainer(1) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Writes every slot change straight back to the tablet's component, so the battery
                // never lives only in the menu.
                MalpTabletItem.setBattery(tablet, this.getItem(0));
            }
        };
        slot.setItem(BATTERY, MalpTabletItem.battery(tablet));
        return slot;
    }

    private static ContainerData data(final ItemStack tablet) {
        return new ContainerData() {
            @Override
            public int get(final int index) {
                return switch (index) {
                    case BATTERY -> MalpTabletItem.percent(tablet);
                    // Tablets always require power.
                    case POWER_REQUIRED -> 1;
                    // The +1 lets 0 keep meaning "entity menu", even for a tablet that has no
                    // paired MALPs.
                    case TABLET -> 1 + MalpTabletItem.malps(tablet).size();
                    default -> 0;
                };
            }

            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                return COUNT;
            }
        };
    }

    public ContainerData data() {
        return this.data;
    }

    /** The paired console's block pos, possibly absent and possibly from another dimension. */
    public BlockPos console() {
        return new BlockPos(this.read(X), this.read(Y), this.read(Z));
    }

    private int read(final int from) {
        // Rebuilds the signed 32-bit value; the words -1 and -1 become 0xFFFFFFFF, which is -1
        // again.
        return this.data.get(from) & 0xFFFF | (this.data.get(from + 1) & 0xFFFF) << 16;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.valid.test(player);
    }

    @Override
    public void clicked(final int slot, final int button, final ContainerInput input, final Player player) {
        // Blocks hotbar-swapping into the locked slot and any click on that inventory slot, so the
        // open tablet cannot be moved.
        if (this.locked >= 0 && (input == ContainerInput.SWAP && button == this.locked
                || slot >= 0 && slot < this.slots.size()
                && this.slots.get(slot).container == player.getInventory()
                && this.slots.get(slot).getContainerSlot() == this.locked)) {
            return;
        }
        super.clicked(slot, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        // The battery goes to the player inventory, filled from the end; from the inventory, only
        // batteries may go into slot 0.
        if (index == 0) {
            if (!this.moveItemStackTo(stack, 1, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!stack.is(SGItems.BATTERY) || !this.moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }
}
