// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate: only the members the mod uses.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.serialization.Codec;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.DispatchCodec;

/**
 * A test of the block at a position while features place blocks. The stand-in knows one kind,
 * {@code minecraft:matching_blocks} ({@link MatchingBlocksPredicate}).
 */
public interface BlockPredicate extends BiPredicate<WorldGenLevel, BlockPos> {

    /** {@code {"type": "minecraft:matching_blocks", "blocks": <block id or list of ids>}}. */
    Codec<BlockPredicate> CODEC = DispatchCodec.of("type", Identifier.CODEC, BlockPredicate::type,
            type -> type.equals(MatchingBlocksPredicate.TYPE) ? MatchingBlocksPredicate.CODEC : null);

    /** The id of this kind of predicate, the data's {@code "type"}. */
    Identifier type();
}
