// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeInput: only the members the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** The stacks a recipe looks at. */
public interface RecipeInput {

    ItemStack getItem(int slot);

    int size();
}
