// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: only the members the mod and the stand-in use.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A 16x16x16 cube of block states within a chunk, and its biome. */
public class LevelChunkSection {

    /** Blocks in a section. */
    private static final int SIZE = 4096;
    /** The game's biome registry, whose ids the network form names biomes by. */
    private static final ResourceKey<Registry<Biome>> BIOME_REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

    /** Null while the section is all air, so empty sections cost next to nothing. */
    private BlockState @Nullable [] states;
    private int nonEmptyBlockCount;
    private int tickingBlockCount;
    /** One biome throughout the section, as each of the stand-in's levels is one biome; its chunk sets it. */
    private Holder<Biome> biome = Biomes.holder(Biomes.PLAINS);

    public LevelChunkSection(final PalettedContainerFactory containers) {
    }

    private static int index(final int x, final int y, final int z) {
        return (y & 15) << 8 | (z & 15) << 4 | x & 15;
    }

    public BlockState getBlockState(final int x, final int y, final int z) {
        return this.states == null ? Blocks.AIR.defaultBlockState() : this.states[index(x, y, z)];
    }

    /** Stores {@code state} at section-local {@code x, y, z} and returns what was there. */
    public BlockState setBlockState(final int x, final int y, final int z, final BlockState state) {
        if (this.states == null) {
            if (state.isAir()) {
                return state;
            }
            this.states = new BlockState[SIZE];
            Arrays.fill(this.states, Blocks.AIR.defaultBlockState());
        }
        final int index = index(x, y, z);
        final BlockState old = this.states[index];
        this.states[index] = state;
        if (!old.isAir()) {
            this.nonEmptyBlockCount--;
        }
        if (!state.isAir()) {
            this.nonEmptyBlockCount++;
        }
        if (old.isRandomlyTicking()) {
            this.tickingBlockCount--;
        }
        if (state.isRandomlyTicking()) {
            this.tickingBlockCount++;
        }
        return old;
    }

    /** The biome of the 4x4x4 cell at section-local cell {@code x, y, z} (0 to 3). */
    public Holder<Biome> getNoiseBiome(final int x, final int y, final int z) {
        // The coordinates are ignored: the game keeps a biome for each cell, this stub one for the
        // whole section.
        return this.biome;
    }

    void setBiome(final Holder<Biome> biome) {
        this.biome = biome;
    }

    public boolean hasOnlyAir() {
        return this.nonEmptyBlockCount == 0;
    }

    /** Whether any block here takes random ticks. */
    public boolean isRandomlyTicking() {
        // Counts only randomly ticking blocks; the game's also answers true for randomly ticking
        // fluids.
        return this.tickingBlockCount > 0;
    }

    /**
     * Writes the section in network form: the count of non-air blocks, a palette of global block
     * state ids, each block's palette index, then the biome's id.
     */
    public void write(final FriendlyByteBuf buf) {
        // Not the game's format, which packs palette indices into longs and sends biomes by
        // numeric id; only this stub's read understands it.
        buf.writeShort(this.nonEmptyBlockCount);
        final List<BlockState> palette = new ArrayList<>();
        final int[] indices = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            final BlockState state = this.states == null ? Blocks.AIR.defaultBlockState() : this.states[i];
            int at = palette.indexOf(state);
            if (at < 0) {
                at = palette.size();
                palette.add(state);
            }
            indices[i] = at;
        }
        buf.writeVarInt(palette.size());
        for (final BlockState state : palette) {
            buf.writeVarInt(Block.getId(state));
        }
        for (final int index : indices) {
            buf.writeVarInt(index);
        }
        buf.writeUtf(this.biome.unwrapKey().orElseThrow().identifier().toString());
    }

    /** Reads what {@link #write} wrote, replacing this section's blocks and biome. */
    public void read(final FriendlyByteBuf buf) {
        buf.readShort();
        final BlockState[] palette = new BlockState[buf.readVarInt()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = Block.stateById(buf.readVarInt());
        }
        this.states = null;
        this.nonEmptyBlockCount = 0;
        this.tickingBlockCount = 0;
        for (int i = 0; i < SIZE; i++) {
            setBlockState(i & 15, i >> 8, i >> 4 & 15, palette[buf.readVarInt()]);
        }
        this.biome = Biomes.holder(ResourceKey.create(BIOME_REGISTRY, Identifier.parse(buf.readUtf())));
    }
}
