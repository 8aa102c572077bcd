// Stand-in for Minecraft's net.minecraft.world.ContainerHelper: only the members the mod calls.
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Slot-list helpers: taking from a slot, and saving a list of stacks under "Items". */
public final class ContainerHelper {

    private ContainerHelper() {
    }

    /** Splits up to {@code count} off a slot. */
    public static ItemStack removeItem(final List<ItemStack> stacks, final int slot, final int count) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && count > 0
                ? stacks.get(slot).split(count) : ItemStack.EMPTY;
    }

    /** Empties a slot and returns what it held. */
    public static ItemStack takeItem(final List<ItemStack> stacks, final int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    /** Writes the non-empty stacks with their slot numbers under "Items". */
    public static ValueOutput saveAllItems(final ValueOutput output, final List<ItemStack> stacks) {
        final ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Items", ItemStackWithSlot.CODEC);
        for (int slot = 0; slot < stacks.size(); slot++) {
            final ItemStack stack = stacks.get(slot);
            if (!stack.isEmpty()) {
                list.add(new ItemStackWithSlot(slot, stack));
            }
        }
        return output;
    }

    /** Reads back what {@link #saveAllItems} wrote; slots not named stay as they are. */
    public static void loadAllItems(final ValueInput input, final List<ItemStack> stacks) {
        for (final ItemStackWithSlot item : input.listOrEmpty("Items", ItemStackWithSlot.CODEC)) {
            if (item.isValidInContainer(stacks.size())) {
                stacks.set(item.slot(), item.stack());
            }
        }
    }
}
