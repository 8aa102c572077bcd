// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: only the members the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

/** Reads a recipe of one kind from its data file. */
public interface RecipeSerializer<T extends Recipe<?>> {

    MapCodec<T> codec();
}
