// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A netty buffer with the game's read and write helpers. Every netty method goes to the wrapped
 * buffer, so the two share their bytes and indices.
 */
public class FriendlyByteBuf extends ByteBuf {

    /** The longest text {@link #readUtf()} takes, in characters. */
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(final ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        return VarInt.read(this.source);
    }

    public FriendlyByteBuf writeVarInt(final int value) {
        VarInt.write(this.source, value);
        return this;
    }

    public long readVarLong() {
        return VarLong.read(this.source);
    }

    public FriendlyByteBuf writeVarLong(final long value) {
        VarLong.write(this.source, value);
        return this;
    }

    public String readUtf() {
        return this.readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(final int maxLength) {
        return Utf8String.read(this.source, maxLength);
    }

    public FriendlyByteBuf writeUtf(final String text) {
        return this.writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(final String text, final int maxLength) {
        Utf8String.write(this.source, text, maxLength);
        return this;
    }

    public byte[] readByteArray() {
        return this.readByteArray(this.readableBytes());
    }

    /** A var-int length, then that many bytes; a length over {@code maxSize} throws. */
    public byte[] readByteArray(final int maxSize) {
        // An oversized length throws IllegalStateException in this stub, where the game's
        // FriendlyByteBuf throws netty's DecoderException with the same message, so code that
        // catches only the netty exception will not see this one here.
        final int length = this.readVarInt();
        if (length > maxSize) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        }
        final byte[] bytes = new byte[length];
        this.source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeByteArray(final byte[] bytes) {
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(this.source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(final BlockPos pos) {
        this.source.writeLong(pos.asLong());
        return this;
    }

    public Vector3f readVector3f() {
        return new Vector3f(this.source.readFloat(), this.source.readFloat(), this.source.readFloat());
    }

    public FriendlyByteBuf writeVector3f(final Vector3fc vector) {
        this.source.writeFloat(vector.x()).writeFloat(vector.y()).writeFloat(vector.z());
        return this;
    }

    public UUID readUUID() {
        return new UUID(this.source.readLong(), this.source.readLong());
    }

    public FriendlyByteBuf writeUUID(final UUID uuid) {
        this.source.writeLong(uuid.getMostSignificantBits());
        this.source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** An enum constant by its ordinal, as a var-int. */
    public <T extends Enum<T>> T readEnum(final Class<T> type) {
        return type.getEnumConstants()[this.readVarInt()];
    }

    public FriendlyByteBuf writeEnum(final Enum<?> value) {
        return this.writeVarInt(value.ordinal());
    }

    /** A boolean for presence, then the value if present. */
    public <T> Optional<T> readOptional(final StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return this.readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    public <T> void writeOptional(final Optional<T> value, final StreamEncoder<? super FriendlyByteBuf, T> writer) {
        this.writeBoolean(value.isPresent());
        value.ifPresent(present -> writer.encode(this, present));
    }

    /** A compound written by {@link #writeNbt}, or null for an empty tag. */
    public @Nullable CompoundTag readNbt() {
        // Reads with no limit on how many bytes the tag may take, unlike the game, which counts
        // the bytes read against a quota and fails once the tag exceeds it. A non-compound tag
        // throws IllegalStateException here rather than netty's DecoderException.
        final Tag tag = readNbt(this.source);
        if (tag == EndTag.INSTANCE) {
            return null;
        }
        if (tag instanceof final CompoundTag compound) {
            return compound;
        }
        throw new IllegalStateException("Expected a compound tag, got " + tag);
    }

    /** Writes a tag unnamed (its type byte, then its payload); null writes the empty tag. */
    public FriendlyByteBuf writeNbt(final @Nullable Tag tag) {
        writeNbt(this.source, tag == null ? EndTag.INSTANCE : tag);
        return this;
    }

    /** Reads an unnamed tag from any buffer; plumbing for the NBT stream codecs. */
    public static Tag readNbt(final ByteBuf buf) {
        // An I/O failure comes out as UncheckedIOException in this stub, where the game wraps it
        // in one of netty's codec exceptions, so catch blocks written for the game's type will
        // miss it here.
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buf));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes an unnamed tag to any buffer; plumbing for the NBT stream codecs. */
    public static void writeNbt(final ByteBuf buf, final Tag tag) {
        // As with reading, a failed write surfaces as UncheckedIOException here, not as the netty
        // codec exception the game throws.
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Everything below hands netty's methods to the wrapped buffer.

    @Override
    public int refCnt() {
        return this.source.refCnt();
    }

    @Override
    public boolean release() {
        return this.source.release();
    }

    @Override
    public boolean release(final int decrement) {
        return this.source.release(decrement);
    }

    @Override
    public ByteBufAllocator alloc() {
        return this.source.alloc();
    }

    @Override
    public byte[] array() {
        return this.source.array();
    }

    @Override
    public int arrayOffset() {
        return this.source.arrayOffset();
    }

    @Override
    public FriendlyByteBuf asByteBuf() {
        this.source.asByteBuf();
        return this;
    }

    @Override
    public ByteBuf asReadOnly() {
        return this.source.asReadOnly();
    }

    @Override
    public int bytesBefore(final byte value) {
        return this.source.bytesBefore(value);
    }

    @Override
    public int bytesBefore(final int length, final byte value) {
        return this.source.bytesBefore(length, value);
    }

    @Override
    public int bytesBefore(final int index, final int length, final byte value) {
        return this.source.bytesBefore(index, length, value);
    }

    @Override
    public int capacity() {
        return this.source.capacity();
    }

    @Override
    public FriendlyByteBuf capacity(final int newCapacity) {
        this.source.capacity(newCapacity);
        return this;
    }

    @Override
    public FriendlyByteBuf clear() {
        this.source.clear();
        return this;
    }

    @Override
    public int compareTo(final ByteBuf buffer) {
        return this.source.compareTo(buffer);
    }

    @Override
    public ByteBuf copy() {
        return this.source.copy();
    }

    @Override
    public ByteBuf copy(final int index, final int length) {
        return this.source.copy(index, length);
    }

    @Override
    public FriendlyByteBuf discardReadBytes() {
        this.source.discardReadBytes();
        return this;
    }

    @Override
    public FriendlyByteBuf discardSomeReadBytes() {
        this.source.discardSomeReadBytes();
        return this;
    }

    @Override
    public ByteBuf duplicate() {
        return this.source.duplicate();
    }

    @Override
    public int ensureWritable(final int minWritableBytes, final boolean force) {
        return this.source.ensureWritable(minWritableBytes, force);
    }

    @Override
    public FriendlyByteBuf ensureWritable(final int minWritableBytes) {
        this.source.ensureWritable(minWritableBytes);
        return this;
    }

    @Override
    public boolean equals(final Object obj) {
        return this.source.equals(obj);
    }

    @Override
    public int forEachByte(final int index, final int length, final ByteProcessor processor) {
        return this.source.forEachByte(index, length, processor);
    }

    @Override
    public int forEachByte(final ByteProcessor processor) {
        return this.source.forEachByte(processor);
    }

    @Override
    public int forEachByteDesc(final int index, final int length, final ByteProcessor processor) {
        return this.source.forEachByteDesc(index, length, processor);
    }

    @Override
    public int forEachByteDesc(final ByteProcessor processor) {
        return this.source.forEachByteDesc(processor);
    }

    @Override
    public boolean getBoolean(final int index) {
        return this.source.getBoolean(index);
    }

    @Override
    public byte getByte(final int index) {
        return this.source.getByte(index);
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final byte[] dst, final int dstIndex, final int length) {
        this.source.getBytes(index, dst, dstIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final byte[] dst) {
        this.source.getBytes(index, dst);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final ByteBuf dst, final int dstIndex, final int length) {
        this.source.getBytes(index, dst, dstIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final ByteBuf dst, final int length) {
        this.source.getBytes(index, dst, length);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final ByteBuf dst) {
        this.source.getBytes(index, dst);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final OutputStream out, final int length) throws IOException {
        this.source.getBytes(index, out, length);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(final int index, final ByteBuffer dst) {
        this.source.getBytes(index, dst);
        return this;
    }

    @Override
    public int getBytes(final int index, final FileChannel out, final long position, final int length) throws IOException {
        return this.source.getBytes(index, out, position, length);
    }

    @Override
    public int getBytes(final int index, final GatheringByteChannel out, final int length) throws IOException {
        return this.source.getBytes(index, out, length);
    }

    @Override
    public char getChar(final int index) {
        return this.source.getChar(index);
    }

    @Override
    public CharSequence getCharSequence(final int index, final int length, final Charset charset) {
        return this.source.getCharSequence(index, length, charset);
    }

    @Override
    public double getDouble(final int index) {
        return this.source.getDouble(index);
    }

    @Override
    public double getDoubleLE(final int index) {
        return this.source.getDoubleLE(index);
    }

    @Override
    public float getFloat(final int index) {
        return this.source.getFloat(index);
    }

    @Override
    public float getFloatLE(final int index) {
        return this.source.getFloatLE(index);
    }

    @Override
    public int getInt(final int index) {
        return this.source.getInt(index);
    }

    @Override
    public int getIntLE(final int index) {
        return this.source.getIntLE(index);
    }

    @Override
    public long getLong(final int index) {
        return this.source.getLong(index);
    }

    @Override
    public long getLongLE(final int index) {
        return this.source.getLongLE(index);
    }

    @Override
    public int getMedium(final int index) {
        return this.source.getMedium(index);
    }

    @Override
    public int getMediumLE(final int index) {
        return this.source.getMediumLE(index);
    }

    @Override
    public short getShort(final int index) {
        return this.source.getShort(index);
    }

    @Override
    public short getShortLE(final int index) {
        return this.source.getShortLE(index);
    }

    @Override
    public short getUnsignedByte(final int index) {
        return this.source.getUnsignedByte(index);
    }

    @Override
    public long getUnsignedInt(final int index) {
        return this.source.getUnsignedInt(index);
    }

    @Override
    public long getUnsignedIntLE(final int index) {
        return this.source.getUnsignedIntLE(index);
    }

    @Override
    public int getUnsignedMedium(final int index) {
        return this.source.getUnsignedMedium(index);
    }

    @Override
    public int getUnsignedMediumLE(final int index) {
        return this.source.getUnsignedMediumLE(index);
    }

    @Override
    public int getUnsignedShort(final int index) {
        return this.source.getUnsignedShort(index);
    }

    @Override
    public int getUnsignedShortLE(final int index) {
        return this.source.getUnsignedShortLE(index);
    }

    @Override
    public boolean hasArray() {
        return this.source.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return this.source.hasMemoryAddress();
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }

    @Override
    public int indexOf(final int fromIndex, final int toIndex, final byte value) {
        return this.source.indexOf(fromIndex, toIndex, value);
    }

    @Override
    public ByteBuffer internalNioBuffer(final int index, final int length) {
        return this.source.internalNioBuffer(index, length);
    }

    @Override
    public boolean isContiguous() {
        return this.source.isContiguous();
    }

    @Override
    public boolean isDirect() {
        return this.source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return this.source.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return this.source.isReadable();
    }

    @Override
    public boolean isReadable(final int size) {
        return this.source.isReadable(size);
    }

    @Override
    public boolean isWritable() {
        return this.source.isWritable();
    }

    @Override
    public boolean isWritable(final int size) {
        return this.source.isWritable(size);
    }

    @Override
    public FriendlyByteBuf markReaderIndex() {
        this.source.markReaderIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf markWriterIndex() {
        this.source.markWriterIndex();
        return this;
    }

    @Override
    public int maxCapacity() {
        return this.source.maxCapacity();
    }

    @Override
    public int maxFastWritableBytes() {
        return this.source.maxFastWritableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return this.source.maxWritableBytes();
    }

    @Override
    public long memoryAddress() {
        return this.source.memoryAddress();
    }

    @Override
    public ByteBuffer nioBuffer() {
        return this.source.nioBuffer();
    }

    @Override
    public ByteBuffer nioBuffer(final int index, final int length) {
        return this.source.nioBuffer(index, length);
    }

    @Override
    public int nioBufferCount() {
        return this.source.nioBufferCount();
    }

    @Override
    public ByteBuffer[] nioBuffers() {
        return this.source.nioBuffers();
    }

    @Override
    public ByteBuffer[] nioBuffers(final int index, final int length) {
        return this.source.nioBuffers(index, length);
    }

    @Override
    public ByteOrder order() {
        return this.source.order();
    }

    @Override
    public ByteBuf order(final ByteOrder endianness) {
        return this.source.order(endianness);
    }

    @Override
    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    @Override
    public byte readByte() {
        return this.source.readByte();
    }

    @Override
    public FriendlyByteBuf readBytes(final byte[] dst, final int dstIndex, final int length) {
        this.source.readBytes(dst, dstIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final byte[] dst) {
        this.source.readBytes(dst);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final ByteBuf dst, final int dstIndex, final int length) {
        this.source.readBytes(dst, dstIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final ByteBuf dst, final int length) {
        this.source.readBytes(dst, length);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final ByteBuf dst) {
        this.source.readBytes(dst);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final OutputStream out, final int length) throws IOException {
        this.source.readBytes(out, length);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(final ByteBuffer dst) {
        this.source.readBytes(dst);
        return this;
    }

    @Override
    public int readBytes(final FileChannel out, final long position, final int length) throws IOException {
        return this.source.readBytes(out, position, length);
    }

    @Override
    public ByteBuf readBytes(final int length) {
        return this.source.readBytes(length);
    }

    @Override
    public int readBytes(final GatheringByteChannel out, final int length) throws IOException {
        return this.source.readBytes(out, length);
    }

    @Override
    public char readChar() {
        return this.source.readChar();
    }

    @Override
    public CharSequence readCharSequence(final int length, final Charset charset) {
        return this.source.readCharSequence(length, charset);
    }

    @Override
    public double readDouble() {
        return this.source.readDouble();
    }

    @Override
    public double readDoubleLE() {
        return this.source.readDoubleLE();
    }

    @Override
    public float readFloat() {
        return this.source.readFloat();
    }

    @Override
    public float readFloatLE() {
        return this.source.readFloatLE();
    }

    @Override
    public int readInt() {
        return this.source.readInt();
    }

    @Override
    public int readIntLE() {
        return this.source.readIntLE();
    }

    @Override
    public long readLong() {
        return this.source.readLong();
    }

    @Override
    public long readLongLE() {
        return this.source.readLongLE();
    }

    @Override
    public int readMedium() {
        return this.source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return this.source.readMediumLE();
    }

    @Override
    public ByteBuf readRetainedSlice(final int length) {
        return this.source.readRetainedSlice(length);
    }

    @Override
    public short readShort() {
        return this.source.readShort();
    }

    @Override
    public short readShortLE() {
        return this.source.readShortLE();
    }

    @Override
    public ByteBuf readSlice(final int length) {
        return this.source.readSlice(length);
    }

    @Override
    public String readString(final int length, final Charset charset) {
        return this.source.readString(length, charset);
    }

    @Override
    public short readUnsignedByte() {
        return this.source.readUnsignedByte();
    }

    @Override
    public long readUnsignedInt() {
        return this.source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return this.source.readUnsignedIntLE();
    }

    @Override
    public int readUnsignedMedium() {
        return this.source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return this.source.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedShort() {
        return this.source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return this.source.readUnsignedShortLE();
    }

    @Override
    public int readableBytes() {
        return this.source.readableBytes();
    }

    @Override
    public int readerIndex() {
        return this.source.readerIndex();
    }

    @Override
    public FriendlyByteBuf readerIndex(final int readerIndex) {
        this.source.readerIndex(readerIndex);
        return this;
    }

    @Override
    public FriendlyByteBuf resetReaderIndex() {
        this.source.resetReaderIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf resetWriterIndex() {
        this.source.resetWriterIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf retain() {
        this.source.retain();
        return this;
    }

    @Override
    public FriendlyByteBuf retain(final int increment) {
        this.source.retain(increment);
        return this;
    }

    @Override
    public ByteBuf retainedDuplicate() {
        return this.source.retainedDuplicate();
    }

    @Override
    public ByteBuf retainedSlice() {
        return this.source.retainedSlice();
    }

    @Override
    public ByteBuf retainedSlice(final int index, final int length) {
        return this.source.retainedSlice(index, length);
    }

    @Override
    public FriendlyByteBuf setBoolean(final int index, final boolean value) {
        this.source.setBoolean(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setByte(final int index, final int value) {
        this.source.setByte(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final byte[] src, final int srcIndex, final int length) {
        this.source.setBytes(index, src, srcIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final byte[] src) {
        this.source.setBytes(index, src);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final ByteBuf src, final int srcIndex, final int length) {
        this.source.setBytes(index, src, srcIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final ByteBuf src, final int length) {
        this.source.setBytes(index, src, length);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final ByteBuf src) {
        this.source.setBytes(index, src);
        return this;
    }

    @Override
    public int setBytes(final int index, final InputStream in, final int length) throws IOException {
        return this.source.setBytes(index, in, length);
    }

    @Override
    public FriendlyByteBuf setBytes(final int index, final ByteBuffer src) {
        this.source.setBytes(index, src);
        return this;
    }

    @Override
    public int setBytes(final int index, final FileChannel in, final long position, final int length) throws IOException {
        return this.source.setBytes(index, in, position, length);
    }

    @Override
    public int setBytes(final int index, final ScatteringByteChannel in, final int length) throws IOException {
        return this.source.setBytes(index, in, length);
    }

    @Override
    public FriendlyByteBuf setChar(final int index, final int value) {
        this.source.setChar(index, value);
        return this;
    }

    @Override
    public int setCharSequence(final int index, final CharSequence sequence, final Charset charset) {
        return this.source.setCharSequence(index, sequence, charset);
    }

    @Override
    public FriendlyByteBuf setDouble(final int index, final double value) {
        this.source.setDouble(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setDoubleLE(final int index, final double value) {
        this.source.setDoubleLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setFloat(final int index, final float value) {
        this.source.setFloat(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setFloatLE(final int index, final float value) {
        this.source.setFloatLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setIndex(final int readerIndex, final int writerIndex) {
        this.source.setIndex(readerIndex, writerIndex);
        return this;
    }

    @Override
    public FriendlyByteBuf setInt(final int index, final int value) {
        this.source.setInt(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setIntLE(final int index, final int value) {
        this.source.setIntLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setLong(final int index, final long value) {
        this.source.setLong(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setLongLE(final int index, final long value) {
        this.source.setLongLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setMedium(final int index, final int value) {
        this.source.setMedium(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setMediumLE(final int index, final int value) {
        this.source.setMediumLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setShort(final int index, final int value) {
        this.source.setShort(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setShortLE(final int index, final int value) {
        this.source.setShortLE(index, value);
        return this;
    }

    @Override
    public FriendlyByteBuf setZero(final int index, final int length) {
        this.source.setZero(index, length);
        return this;
    }

    @Override
    public FriendlyByteBuf skipBytes(final int length) {
        this.source.skipBytes(length);
        return this;
    }

    @Override
    public ByteBuf slice() {
        return this.source.slice();
    }

    @Override
    public ByteBuf slice(final int index, final int length) {
        return this.source.slice(index, length);
    }

    @Override
    public String toString() {
        return this.source.toString();
    }

    @Override
    public String toString(final Charset charset) {
        return this.source.toString(charset);
    }

    @Override
    public String toString(final int index, final int length, final Charset charset) {
        return this.source.toString(index, length, charset);
    }

    @Override
    public FriendlyByteBuf touch() {
        this.source.touch();
        return this;
    }

    @Override
    public FriendlyByteBuf touch(final Object hint) {
        this.source.touch(hint);
        return this;
    }

    @Override
    public ByteBuf unwrap() {
        return this.source.unwrap();
    }

    @Override
    public int writableBytes() {
        return this.source.writableBytes();
    }

    @Override
    public FriendlyByteBuf writeBoolean(final boolean value) {
        this.source.writeBoolean(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeByte(final int value) {
        this.source.writeByte(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(final byte[] src, final int srcIndex, final int length) {
        this.source.writeBytes(src, srcIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(final byte[] src) {
        this.source.writeBytes(src);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(final ByteBuf src, final int srcIndex, final int length) {
        this.source.writeBytes(src, srcIndex, length);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(final ByteBuf src, final int length) {
        this.source.writeBytes(src, length);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(final ByteBuf src) {
        this.source.writeBytes(src);
        return this;
    }

    @Override
    public int writeBytes(final InputStream in, final int length) throws IOException {
        return this.source.writeBytes(in, length);
    }

    @Override
    public FriendlyByteBuf writeBytes(final ByteBuffer src) {
        this.source.writeBytes(src);
        return this;
    }

    @Override
    public int writeBytes(final FileChannel in, final long position, final int length) throws IOException {
        return this.source.writeBytes(in, position, length);
    }

    @Override
    public int writeBytes(final ScatteringByteChannel in, final int length) throws IOException {
        return this.source.writeBytes(in, length);
    }

    @Override
    public FriendlyByteBuf writeChar(final int value) {
        this.source.writeChar(value);
        return this;
    }

    @Override
    public int writeCharSequence(final CharSequence sequence, final Charset charset) {
        return this.source.writeCharSequence(sequence, charset);
    }

    @Override
    public FriendlyByteBuf writeDouble(final double value) {
        this.source.writeDouble(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeDoubleLE(final double value) {
        this.source.writeDoubleLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeFloat(final float value) {
        this.source.writeFloat(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeFloatLE(final float value) {
        this.source.writeFloatLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeInt(final int value) {
        this.source.writeInt(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeIntLE(final int value) {
        this.source.writeIntLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeLong(final long value) {
        this.source.writeLong(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeLongLE(final long value) {
        this.source.writeLongLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeMedium(final int value) {
        this.source.writeMedium(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeMediumLE(final int value) {
        this.source.writeMediumLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeShort(final int value) {
        this.source.writeShort(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeShortLE(final int value) {
        this.source.writeShortLE(value);
        return this;
    }

    @Override
    public FriendlyByteBuf writeZero(final int length) {
        this.source.writeZero(length);
        return this;
    }

    @Override
    public int writerIndex() {
        return this.source.writerIndex();
    }

    @Override
    public FriendlyByteBuf writerIndex(final int writerIndex) {
        this.source.writerIndex(writerIndex);
        return this;
    }
}
