// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: only the members the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes tags in the binary format: files hold one gzipped compound named "", the
 * network an unnamed tag (its type byte, then its payload).
 */
public final class NbtIo {

    private NbtIo() {
    }

    public static void writeCompressed(final CompoundTag tag, final Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(final Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            final byte id = in.readByte();
            if (id != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound, not type " + id + ": " + file);
            }
            in.readUTF();
            return (CompoundTag) readPayload(id, in);
        }
    }

    /** Writes the type byte, then the payload. */
    public static void writeAnyTag(final Tag tag, final DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    /** Reads what {@link #writeAnyTag} wrote. */
    public static Tag readAnyTag(final DataInput in) throws IOException {
        return readPayload(in.readByte(), in);
    }

    /**
     * No size or depth budget is kept here. The game's reads take an NbtAccounter and throw once
     * its limits are passed.
     */
    private static Tag readPayload(final byte id, final DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                final byte element = in.readByte();
                final int size = in.readInt();
                final List<Tag> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(element, in));
                }
                yield new ListTag(list);
            }
            case Tag.TAG_COMPOUND -> {
                final CompoundTag compound = new CompoundTag();
                for (byte entry = in.readByte(); entry != Tag.TAG_END; entry = in.readByte()) {
                    final String key = in.readUTF();
                    compound.put(key, readPayload(entry, in));
                }
                yield compound;
            }
            case Tag.TAG_LONG_ARRAY -> {
                final long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readLong();
                }
                yield new LongArrayTag(data);
            }
            // Short, byte array and int array tags, which the game reads, end up here and throw.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
