// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunctions: the game's function kinds the stand-in knows.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.DispatchCodec;

/**
 * Registers the game's own loot function kinds ({@code minecraft:set_count}) next to the mod's, and
 * codes any function as {@code {"function": "<kind id>", <the kind's fields>}}.
 */
public final class LootItemFunctions {

    public static final MapCodec<SetItemCountFunction> SET_COUNT = Registry.register(
            BuiltInRegistries.LOOT_FUNCTION_TYPE, Identifier.withDefaultNamespace("set_count"), SetItemCountFunction.CODEC);

    /** Any registered function; the kind is looked up when a table is read. */
    public static final Codec<LootItemFunction> ROOT_CODEC = DispatchCodec.of(
            "function", BuiltInRegistries.LOOT_FUNCTION_TYPE.byNameCodec(), LootItemFunction::codec, codec -> codec);

    private LootItemFunctions() {
    }
}
