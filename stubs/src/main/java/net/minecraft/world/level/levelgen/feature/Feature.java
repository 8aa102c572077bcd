// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature: only the members the mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DispatchCodec;

/**
 * A configured feature: something world generation places, with its settings. Its kind is the
 * codec registered in {@code BuiltInRegistries.FEATURE_TYPE}.
 *
 * @param <FC> the feature's configuration (the mod's features are their own)
 */
public interface Feature<FC> {

    /**
     * One entry of {@code data/<ns>/worldgen/configured_feature/}: {@code {"type": "<feature type id>", <the type's fields>}}.
     */
    Codec<Feature<?>> DIRECT_CODEC = DispatchCodec.of("type", BuiltInRegistries.FEATURE_TYPE.byNameCodec(), Feature::codec, codec -> codec);

    /** The codec of this kind of feature, as registered in the feature type registry. */
    MapCodec<? extends Feature<?>> codec();

    /** Places the feature at {@code origin}; whether anything was placed. */
    boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin);
}
