// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction: only the members the mod uses.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A loot function that runs only when its condition (if any) holds; otherwise the item passes unchanged. */
public abstract class LootItemConditionalFunction implements LootItemFunction {

    /**
     * The game keeps a list of conditions that must all hold; this stub takes at most one.
     */
    protected final Optional<Holder<LootItemCondition>> predicates;

    protected LootItemConditionalFunction(final Optional<Holder<LootItemCondition>> predicates) {
        this.predicates = predicates;
    }

    /** The fields every conditional function has: an optional {@code "conditions"} condition. */
    protected static <T extends LootItemConditionalFunction> Products.P1<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>> commonFields(
            final RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(function -> function.predicates));
    }

    @Override
    public abstract MapCodec<? extends LootItemConditionalFunction> codec();

    @Override
    public final ItemStack apply(final ItemStack stack, final LootContext context) {
        return this.predicates.map(condition -> condition.value().test(context)).orElse(true) ? this.run(stack, context) : stack;
    }

    /** Does the function's work on a stack whose condition held. */
    protected abstract ItemStack run(ItemStack stack, LootContext context);
}
