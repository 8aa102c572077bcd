// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A menu: the slots and numbers a screen shows, and what clicks on them do. The server's copy
 * works on the real containers; the stack on the mouse is the "carried" stack.
 */
public abstract class AbstractContainerMenu {

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(final @Nullable MenuType<?> menuType, final int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.menuType;
    }

    /** Throws when a container has fewer slots than the menu needs. */
    protected static void checkContainerSize(final Container container, final int size) {
        if (container.getContainerSize() < size) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
        }
    }

    protected Slot addSlot(final Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    /** The player's 27 main slots in three rows at the top left given, and the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(final Container inventory, final int left, final int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected void addDataSlots(final ContainerData data) {
        this.dataSlots.add(data);
    }

    /** Sets data slot {@code id}, counted across the menu's data in the order added, as the client does on the server's word. */
    public void setData(final int id, final int value) {
        // An id past the last data slot is ignored in this stub; the game's list lookup throws.
        int first = 0;
        for (final ContainerData data : this.dataSlots) {
            if (id < first + data.getCount()) {
                data.set(id - first, value);
                return;
            }
            first += data.getCount();
        }
    }

    /** Plumbing for the client stand-in: every data slot's value in that order, as the server sends them. */
    public int[] getDataValues() {
        final List<Integer> values = new ArrayList<>();
        for (final ContainerData data : this.dataSlots) {
            for (int index = 0; index < data.getCount(); index++) {
                values.add(data.get(index));
            }
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    public Slot getSlot(final int index) {
        return this.slots.get(index);
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public abstract boolean stillValid(Player player);

    /** A shift-click on a slot: moves its stack elsewhere and returns what was there, or empty when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A button of the screen that is not a slot; none by default. */
    public boolean clickMenuButton(final Player player, final int id) {
        return false;
    }

    /** Sends changed slots and data to the client: there is no client connection yet, so nothing is sent. */
    public void broadcastChanges() {
    }

    /**
     * A click on a slot ({@code -999} outside the window). Plain clicks pick up, put down, merge
     * or swap with the carried stack; shift-clicks run {@link #quickMoveStack} until it moves no
     * more; number keys swap with the hotbar; throws drop from the slot.
     */
    public void clicked(final int slotIndex, final int button, final ContainerInput input, final Player player) {
        switch (input) {
            case PICKUP -> this.pickup(slotIndex, button, player);
            case QUICK_MOVE -> {
                if (slotIndex < 0) {
                    return;
                }
                final Slot slot = this.slots.get(slotIndex);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = this.quickMoveStack(player, slotIndex);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = this.quickMoveStack(player, slotIndex);
                }
            }
            case SWAP -> this.swap(slotIndex, button, player);
            case THROW -> {
                if (slotIndex >= 0 && this.carried.isEmpty()) {
                    final Slot slot = this.slots.get(slotIndex);
                    if (slot.hasItem() && slot.mayPickup(player)) {
                        player.drop(slot.remove(button == 0 ? 1 : slot.getItem().getCount()), true);
                        slot.setChanged();
                    }
                }
            }
            // CLONE, QUICK_CRAFT and PICKUP_ALL do nothing in this stub; the game clones a full
            // stack for creative players, spreads a drag over slots and gathers matching stacks.
            default -> {
            }
        }
    }

    private void pickup(final int slotIndex, final int button, final Player player) {
        if (slotIndex == -999) {
            // Outside the window: drop the carried stack (all, or one with the right button).
            if (!this.carried.isEmpty()) {
                player.drop(button == 0 ? this.carried : this.carried.split(1), true);
                if (button == 0) {
                    this.carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotIndex < 0) {
            return;
        }
        final Slot slot = this.slots.get(slotIndex);
        final ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!this.carried.isEmpty()) {
                this.carried = slot.safeInsert(this.carried, button == 0 ? this.carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (this.carried.isEmpty()) {
                final ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                this.carried = taken;
                slot.onTake(player, taken);
            } else if (ItemStack.isSameItemSameComponents(inSlot, this.carried)) {
                this.carried = slot.safeInsert(this.carried, button == 0 ? this.carried.getCount() : 1);
            } else if (slot.mayPlace(this.carried) && this.carried.getCount() <= slot.getMaxStackSize(this.carried)) {
                final ItemStack old = inSlot;
                slot.setByPlayer(this.carried);
                this.carried = old;
            }
        }
        slot.setChanged();
    }

    private void swap(final int slotIndex, final int button, final Player player) {
        if (slotIndex < 0) {
            return;
        }
        final Inventory inventory = player.getInventory();
        final Slot slot = this.slots.get(slotIndex);
        final ItemStack hotbar = inventory.getItem(button);
        final ItemStack inSlot = slot.getItem();
        if (!inSlot.isEmpty() && !slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) {
            return;
        }
        // This stub refuses a hotbar stack larger than the slot holds; the game moves in what
        // fits.
        if (hotbar.getCount() > slot.getMaxStackSize(hotbar)) {
            return;
        }
        inventory.setItem(button, inSlot);
        slot.setByPlayer(hotbar);
    }

    /**
     * Moves as much of {@code stack} as fits into slots {@code start..end-1}: first onto matching
     * stacks, then into empty slots, backwards when {@code reverse}. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(final ItemStack stack, final int start, final int end, final boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                final Slot slot = this.slots.get(i);
                final ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    final int max = slot.getMaxStackSize(there);
                    final int room = max - there.getCount();
                    if (room > 0) {
                        final int take = Math.min(room, stack.getCount());
                        stack.shrink(take);
                        there.grow(take);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                final Slot slot = this.slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    final int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(final Player player) {
        // The game drops the carried stack instead when the player is dead or disconnected; this
        // stub always puts it back.
        if (!this.carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(this.carried);
            this.carried = ItemStack.EMPTY;
        }
    }
}
