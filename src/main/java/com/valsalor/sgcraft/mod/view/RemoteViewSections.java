package com.valsalor.sgcraft.mod.view;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jspecify.annotations.Nullable;

/**
 * The bytes one chunk section travels as in a remote view: the section's blocks and biomes in the
 * game's own network form, then its sky light and its block light. Each light layer is one byte:
 * 0 to 15 for a layer that is that level throughout, or {@link #RAW} followed by the layer's 2048
 * nibble bytes, so the open air and the dark underground cost next to nothing.
 */
public final class RemoteViewSections {

    /** The layer byte that says the full nibble array follows. */
    private static final int RAW = 16;
    /** Bytes in a light layer: one nibble per block of the 16 by 16 by 16 section. */
    private static final int LAYER_BYTES = 2048;

    private RemoteViewSections() {}

    /**
     * A section as the client holds it: blocks and biomes to read states from, and the two light
     * layers.
     */
    public record Decoded(LevelChunkSection blocks, DataLayer skyLight, DataLayer blockLight) {}

    /**
     * Packs one section of a loaded chunk. {@code null} when the chunk has no such section, that
     * is when {@code sectionY} is outside the level's height.
     */
    public static byte @Nullable [] encode(final LevelChunk chunk, final int sectionY, final LevelLightEngine light,
            final boolean hasSkyLight) {
        // Both bounds are included; outside them the section index below would be out of range.
        if (sectionY < chunk.getMinSectionY() || sectionY > chunk.getMaxSectionY()) {
            return null;
        }
        final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Sections are stored from the bottom of the level up.
        chunk.getSection(sectionY - chunk.getMinSectionY()).write(buf);
        final SectionPos pos = SectionPos.of(chunk.getPos(), sectionY);
        // A level without sky light sends a dark sky layer; the client reads none there anyway.
        // A missing sky layer is above everything that blocks the sky, so it is fully lit; a
        // missing block layer has no light in it.
        writeLayer(buf, hasSkyLight ? light.getLayerListener(LightLayer.SKY).getDataLayerData(pos) : null, hasSkyLight ? 15 : 0);
        // The block layer always travels, whatever hasSkyLight says.
        writeLayer(buf, light.getLayerListener(LightLayer.BLOCK).getDataLayerData(pos), 0);
        final byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /**
     * Missing is the level sent when the engine has no layer for the section.
     */
    private static void writeLayer(final FriendlyByteBuf buf, final @Nullable DataLayer layer, final int missing) {
        if (layer == null) {
            buf.writeByte(missing);
            return;
        }
        // A copy, as the light engine may be changing the layer while it is read.
        final byte[] nibbles = layer.copy().getData();
        final byte first = nibbles[0];
        // Uniform only if both nibbles of every byte are the same level.
        boolean uniform = (first >> 4 & 15) == (first & 15);
        for (int i = 1; uniform && i < nibbles.length; i++) {
            uniform = nibbles[i] == first;
        }
        if (uniform) {
            // A fully lit sky layer is 2048 bytes of 0xFF and goes as the one byte 15; a layer
            // that varies costs 2049 bytes.
            buf.writeByte(first & 15);
        } else {
            buf.writeByte(RAW);
            buf.writeBytes(nibbles);
        }
    }

    /**
     * Unpacks a section packed by {@link #encode}. Throws a {@link RuntimeException} when the bytes
     * are cut short or don't fit the client's registries.
     */
    public static Decoded decode(final byte[] data, final RegistryAccess registries) {
        final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        // An empty section built from the client's palettes, which read then fills from the
        // server's form.
        final LevelChunkSection blocks = new LevelChunkSection(PalettedContainerFactory.create(registries));
        blocks.read(buf);
        final DataLayer sky = readLayer(buf);
        final DataLayer block = readLayer(buf);
        return new Decoded(blocks, sky, block);
    }

    private static DataLayer readLayer(final FriendlyByteBuf buf) {
        final int level = buf.readUnsignedByte();
        // Any byte but RAW is taken as a uniform level, 0 to 15.
        if (level != RAW) {
            return new DataLayer(level);
        }
        // Exactly LAYER_BYTES follow a RAW byte; fewer make readBytes throw.
        final byte[] nibbles = new byte[LAYER_BYTES];
        buf.readBytes(nibbles);
        return new DataLayer(nibbles);
    }

    /**
     * A 64-bit FNV-1a hash of packed bytes, for telling whether a section or an entity's looks
     * changed since they were last sent; a 32-bit hash would collide too often over a view's many
     * sections.
     */
    public static long hash(final byte[] data) {
        long hash = 0xcbf29ce484222325L;
        for (final byte b : data) {
            // The mask keeps a negative byte at 128 to 255 instead of sign-extending it over the
            // whole hash.
            hash ^= b & 0xFF;
            // The product wraps modulo 2^64, as the hash needs. An empty array gives back the
            // starting value.
            hash *= 0x100000001b3L;
        }
        return hash;
    }
}
