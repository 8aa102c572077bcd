// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition: only what its data form needs.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

/** Holds with the given chance, 0 to 1. */
public record LootItemRandomChanceCondition(float chance) implements LootItemCondition {

    static final Identifier TYPE = Identifier.withDefaultNamespace("random_chance");

    /**
     * Only a plain number from 0 to 1 decodes here, while Minecraft reads chance as a number
     * provider such as a uniform range.
     */
    static final MapCodec<LootItemRandomChanceCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(LootItemRandomChanceCondition::chance)
    ).apply(instance, LootItemRandomChanceCondition::new));

    @Override
    public boolean test(final LootContext context) {
        return context.getRandom().nextFloat() < this.chance;
    }

    @Override
    public Identifier type() {
        return TYPE;
    }
}
