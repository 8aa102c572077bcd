// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: only the members the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.DispatchCodec;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * A test made while rolling loot. The stand-in knows one kind, {@code minecraft:random_chance}
 * ({@link LootItemRandomChanceCondition}).
 */
public interface LootItemCondition extends Predicate<LootContext> {

    /** {@code {"condition": "minecraft:random_chance", "chance": <0 to 1>}}. */
    Codec<LootItemCondition> DIRECT_CODEC = DispatchCodec.of("condition", Identifier.CODEC, LootItemCondition::type,
            type -> type.equals(LootItemRandomChanceCondition.TYPE) ? LootItemRandomChanceCondition.CODEC : null);

    /** A condition written in place (the stand-in has no registry of named conditions). */
    Codec<Holder<LootItemCondition>> CODEC = DIRECT_CODEC.xmap(Holder::direct, Holder::value);

    /** The id of this kind of condition, the data's {@code "condition"}. */
    Identifier type();
}
