// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has open when no other is: their own inventory (crafting grid left out). */
public class InventoryMenu extends AbstractContainerMenu {

    public InventoryMenu(final Inventory inventory) {
        super(null, 0);
        // Numbering differs from the game's: main 0-26, hotbar 27-35, offhand 36, no armor slots.
        this.addStandardInventorySlots(inventory, 8, 84);
        this.addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    /** Between the main slots and the hotbar, as the game does. */
    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        final boolean done = index < 27 ? this.moveItemStackTo(stack, 27, 36, false)
                : index < 36 ? this.moveItemStackTo(stack, 0, 27, false)
                : this.moveItemStackTo(stack, 0, 36, false);
        if (!done) {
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
