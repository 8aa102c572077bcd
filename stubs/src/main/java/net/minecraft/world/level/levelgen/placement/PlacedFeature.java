// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: only the members the mod and the stand-in use.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * A configured feature as a biome places it. The stand-in has no placement modifiers: the feature
 * is placed once at the origin it is given (a data file's {@code "placement"} list is not read).
 */
public record PlacedFeature(Holder<Feature<?>> feature) {

    /** A configured feature by id, looked up when the file is read. */
    private static final Codec<Holder<Feature<?>>> FEATURE = Identifier.CODEC.comapFlatMap(
            id -> RegistryAccess.INSTANCE.lookupOrThrow(Registries.FEATURE).get(ResourceKey.create(Registries.FEATURE, id))
                    .<DataResult<Holder<Feature<?>>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown configured feature " + id)),
            holder -> holder.unwrapKey().orElseThrow().identifier());

    /** One entry of {@code data/<ns>/worldgen/placed_feature/}: {@code {"feature": "<configured feature id>"}}. */
    public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            FEATURE.fieldOf("feature").forGetter(PlacedFeature::feature)
    ).apply(instance, PlacedFeature::new));

    /** Places the feature at {@code origin}; whether anything was placed. */
    public boolean place(final WorldGenLevel level, final ChunkGenerator generator, final RandomSource random, final BlockPos origin) {
        return this.feature.value().place(level, generator, random, origin);
    }
}
