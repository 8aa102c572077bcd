// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction: only the members the mod uses.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes (or replaces) a rolled item. Its kind is the codec registered in {@code BuiltInRegistries.LOOT_FUNCTION_TYPE}. */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {

    /** The codec of this kind of function, as registered. */
    MapCodec<? extends LootItemFunction> codec();

    /** Runs {@code functions} over {@code stack} in order. */
    static ItemStack applyAll(final List<LootItemFunction> functions, ItemStack stack, final LootContext context) {
        for (final LootItemFunction function : functions) {
            stack = function.apply(stack, context);
        }
        return stack;
    }
}
