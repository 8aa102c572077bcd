// Stand-in for Minecraft's net.minecraft.world.item.crafting.CustomRecipe: only the members the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

/** A crafting recipe whose logic is code, not a pattern; its file names only its serializer and category. */
public abstract class CustomRecipe implements CraftingRecipe {

    private final CraftingBookCategory category;

    public CustomRecipe(final CraftingBookCategory category) {
        this.category = category;
    }

    @Override
    public CraftingBookCategory category() {
        return this.category;
    }

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();

    /** Reads the category, then makes the recipe from it. */
    public static class Serializer<T extends CraftingRecipe> implements RecipeSerializer<T> {

        private final MapCodec<T> codec;

        public Serializer(final Factory<T> factory) {
            this.codec = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                    .xmap(factory::create, CraftingRecipe::category);
        }

        @Override
        public MapCodec<T> codec() {
            return this.codec;
        }

        /** Makes a recipe of a category. */
        @FunctionalInterface
        public interface Factory<T extends CraftingRecipe> {
            T create(CraftingBookCategory category);
        }
    }
}
