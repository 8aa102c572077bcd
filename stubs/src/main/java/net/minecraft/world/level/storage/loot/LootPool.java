// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool: only what its data form needs.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** A number of rolls, each drawing one entry by weight; the pool's functions apply to every item drawn. */
public class LootPool {

    /** {@code {"rolls": <number provider>, "entries": [entries], "functions": [functions]}}; functions may be left out. */
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LootPoolEntryContainer.CODEC.listOf().fieldOf("entries").forGetter(pool -> pool.entries),
            NumberProvider.CODEC.fieldOf("rolls").forGetter(pool -> pool.rolls),
            LootItemFunctions.ROOT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(pool -> pool.functions)
    ).apply(instance, LootPool::new));

    private final List<LootPoolEntryContainer> entries;
    private final NumberProvider rolls;
    private final List<LootItemFunction> functions;

    public LootPool(final List<LootPoolEntryContainer> entries, final NumberProvider rolls, final List<LootItemFunction> functions) {
        this.entries = entries;
        this.rolls = rolls;
        this.functions = functions;
    }

    /**
     * Unlike Minecraft's pool, this stub has no pool conditions, bonus rolls or entry quality, so
     * luck never changes how many rolls are made or how entries are weighted; each roll draws one
     * entry by its plain weight.
     */
    public void addRandomItems(final Consumer<ItemStack> output, final LootContext context) {
        final Consumer<ItemStack> decorated = stack -> output.accept(LootItemFunction.applyAll(this.functions, stack, context));
        final int total = this.entries.stream().mapToInt(LootPoolEntryContainer::getWeight).sum();
        final int rolls = this.rolls.getInt(context);
        for (int roll = 0; roll < rolls && total > 0; roll++) {
            int pick = context.getRandom().nextInt(total);
            for (final LootPoolEntryContainer entry : this.entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.createItemStack(decorated, context);
                    break;
                }
            }
        }
    }
}
