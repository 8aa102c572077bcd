// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingInput: only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stacks on a crafting grid, row by row. */
public final class CraftingInput implements RecipeInput {

    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(final int width, final int height, final List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(final int width, final int height, final List<ItemStack> items) {
        // The grid is kept as given, while the game's of crops empty edge rows and columns, so its
        // width, height and slot numbers can be smaller.
        return new CraftingInput(width, height, List.copyOf(items));
    }

    @Override
    public ItemStack getItem(final int slot) {
        return this.items.get(slot);
    }

    public ItemStack getItem(final int x, final int y) {
        return this.items.get(x + y * this.width);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }
}
