// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetItemCountFunction: only what its data form needs.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Sets the stack's size: {@code {"function": "minecraft:set_count", "count": <number provider>}}. */
public class SetItemCountFunction extends LootItemConditionalFunction {

    /**
     * Minecraft's set_count also reads an add flag that adds the drawn count to the current size;
     * this stub has no such field and always replaces the size.
     */
    public static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(function -> function.predicates),
            NumberProvider.CODEC.fieldOf("count").forGetter(function -> function.count)
    ).apply(instance, SetItemCountFunction::new));

    private final NumberProvider count;

    private SetItemCountFunction(final Optional<Holder<LootItemCondition>> predicates, final NumberProvider count) {
        super(predicates);
        this.count = count;
    }

    @Override
    public MapCodec<SetItemCountFunction> codec() {
        return CODEC;
    }

    @Override
    protected ItemStack run(final ItemStack stack, final LootContext context) {
        stack.setCount(this.count.getInt(context));
        return stack;
    }
}
