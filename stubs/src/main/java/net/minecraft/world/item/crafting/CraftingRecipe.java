// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe: only the members the mod calls.
package net.minecraft.world.item.crafting;

/** A recipe of the crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingInput> {

    CraftingBookCategory category();
}
