// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blockpredicates.MatchingBlocksPredicate: only what its data form needs.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** True where the block is one of the listed blocks. */
public record MatchingBlocksPredicate(List<Block> blocks) implements BlockPredicate {

    static final Identifier TYPE = Identifier.withDefaultNamespace("matching_blocks");

    /** One block id, or a list of them, as the game's data allows both. */
    private static final Codec<List<Block>> BLOCKS = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final List<Block> input, final DynamicOps<T> ops, final T prefix) {
            return BuiltInRegistries.BLOCK.byNameCodec().listOf().encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<List<Block>, T>> decode(final DynamicOps<T> ops, final T input) {
            if (ops.getStringValue(input).isSuccess()) {
                return BuiltInRegistries.BLOCK.byNameCodec().decode(ops, input).map(pair -> Pair.of(List.of(pair.getFirst()), input));
            }
            return BuiltInRegistries.BLOCK.byNameCodec().listOf().decode(ops, input);
        }
    };

    /**
     * Reads "blocks" only as block ids, and the test below looks at pos itself; the game's
     * predicate also accepts a block tag and an "offset" from the tested position.
     */
    static final MapCodec<MatchingBlocksPredicate> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BLOCKS.fieldOf("blocks").forGetter(MatchingBlocksPredicate::blocks)
    ).apply(instance, MatchingBlocksPredicate::new));

    @Override
    public boolean test(final WorldGenLevel level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        return this.blocks.stream().anyMatch(state::is);
    }

    @Override
    public Identifier type() {
        return TYPE;
    }
}
