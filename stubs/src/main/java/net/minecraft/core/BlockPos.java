// Stand-in for Minecraft's net.minecraft.core.BlockPos: only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** An immutable block position; {@link MutableBlockPos} is the reusable kind. */
public class BlockPos extends Vec3i {

    /**
     * The game's CODEC below stores an int stream, which is an int array in NBT; this stub stores
     * a list of ints instead.
     */
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    /** Stored as the list {@code [x, y, z]}. */
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().comapFlatMap(list -> list.size() == 3
            ? DataResult.success(new BlockPos(list.get(0), list.get(1), list.get(2)))
            : DataResult.error(() -> "Block position needs 3 numbers: " + list), pos -> List.of(pos.getX(), pos.getY(), pos.getZ()));

    /** Sent as one packed long. */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(final ByteBuf buf) {
            return BlockPos.of(buf.readLong());
        }

        @Override
        public void encode(final ByteBuf buf, final BlockPos pos) {
            buf.writeLong(pos.asLong());
        }
    };

    // The packed layout: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(final int x, final int y, final int z) {
        super(x, y, z);
    }

    public BlockPos(final Vec3i pos) {
        this(pos.getX(), pos.getY(), pos.getZ());
    }

    public static BlockPos containing(final double x, final double y, final double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(final Position position) {
        return containing(position.x(), position.y(), position.z());
    }

    public static long asLong(final int x, final int y, final int z) {
        return (x & XZ_MASK) << (XZ_BITS + Y_BITS) | (z & XZ_MASK) << Y_BITS | y & Y_MASK;
    }

    public static BlockPos of(final long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static int getX(final long packed) {
        return (int) (packed >> XZ_BITS + Y_BITS);
    }

    public static int getY(final long packed) {
        return (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
    }

    public static int getZ(final long packed) {
        return (int) (packed << XZ_BITS >> XZ_BITS + Y_BITS);
    }

    /** The packed position one step from {@code packed} towards {@code direction}. */
    public static long offset(final long packed, final Direction direction) {
        return asLong(getX(packed) + direction.getStepX(), getY(packed) + direction.getStepY(), getZ(packed) + direction.getStepZ());
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    /** Every position in the box between two corners, x fastest, then y, then z; one mutable position is reused for each step. */
    public static Iterable<BlockPos> betweenClosed(final BlockPos first, final BlockPos second) {
        return betweenClosed(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()),
                Math.min(first.getZ(), second.getZ()), Math.max(first.getX(), second.getX()),
                Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
    }

    public static Iterable<BlockPos> betweenClosed(final int minX, final int minY, final int minZ,
                                                   final int maxX, final int maxY, final int maxZ) {
        final int width = maxX - minX + 1;
        final int height = maxY - minY + 1;
        final int depth = maxZ - minZ + 1;
        final long count = (long) width * height * depth;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override
            public boolean hasNext() {
                return this.index < count;
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                final int dx = (int) (this.index % width);
                final int dy = (int) (this.index / width % height);
                final int dz = (int) (this.index / width / height);
                this.index++;
                return this.cursor.set(minX + dx, minY + dy, minZ + dz);
            }
        };
    }

    @Override
    public BlockPos offset(final int dx, final int dy, final int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(final Vec3i by) {
        return offset(by.getX(), by.getY(), by.getZ());
    }

    public BlockPos subtract(final Vec3i by) {
        return offset(-by.getX(), -by.getY(), -by.getZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(final int steps) {
        return relative(Direction.UP, steps);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(final int steps) {
        return relative(Direction.DOWN, steps);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos relative(final Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(final Direction direction, final int steps) {
        return offset(direction.getStepX() * steps, direction.getStepY() * steps, direction.getStepZ() * steps);
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    public BlockPos immutable() {
        return this;
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    /** A block position that can be moved in place, to walk areas without garbage. */
    public static class MutableBlockPos extends BlockPos {

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(final int x, final int y, final int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(final int x, final int y, final int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(final Vec3i pos) {
            return set(pos.getX(), pos.getY(), pos.getZ());
        }

        public MutableBlockPos setWithOffset(final Vec3i pos, final int dx, final int dy, final int dz) {
            return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
        }

        public MutableBlockPos move(final Direction direction) {
            return move(direction, 1);
        }

        public MutableBlockPos move(final Direction direction, final int steps) {
            return move(direction.getStepX() * steps, direction.getStepY() * steps, direction.getStepZ() * steps);
        }

        public MutableBlockPos move(final int dx, final int dy, final int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public MutableBlockPos setY(final int y) {
            super.setY(y);
            return this;
        }

        // Offsets give a fresh immutable position, so callers never keep a reference to this one.
        @Override
        public BlockPos offset(final int dx, final int dy, final int dz) {
            return super.offset(dx, dy, dz).immutable();
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
