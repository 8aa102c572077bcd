package com.valsalor.sgcraft.api.gate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks to lay within the hull of a gate, position by position, with optional
 * block entity data.
 *
 * <p>Not thread-safe.</p>
 */
public final class FixtureBuffer {

    /**
     * Keys are always BlockPos built by key(), so any Vec3i offset with the same coordinates finds
     * the same entry.
     */
    private final Map<BlockPos, Entry> entries = new HashMap<>();

    public FixtureBuffer set(Vec3i offset, BlockState state) {
        // No block entity data.
        return this.set(offset, state, null);
    }

    /**
     * Places the state at the given offset, with the block entity data to apply to
     * it — or none.
     */
    public FixtureBuffer set(Vec3i offset, BlockState state, CompoundTag blockEntityData) {
        // Stores a copy of the data, so later edits by the caller do not reach the buffer. Null
        // data stays null, meaning none.
        final CompoundTag data = blockEntityData == null ? null : blockEntityData.copy();
        // A null state is rejected. A second set at the same offset replaces the earlier entry.
        this.entries.put(key(offset), new Entry(Objects.requireNonNull(state, "state"), data));
        return this;
    }

    public FixtureBuffer remove(Vec3i offset) {
        // Removing an offset that is not in the buffer does nothing.
        this.entries.remove(key(offset));
        return this;
    }

    /**
     * Empties the buffer.
     */
    public FixtureBuffer clear() {
        this.entries.clear();
        return this;
    }

    public Optional<BlockState> state(Vec3i offset) {
        final Entry entry = this.entries.get(key(offset));
        return entry == null ? Optional.empty() : Optional.of(entry.state());
    }

    /**
     * The block entity data laid at this offset, a copy — not a reference to the
     * buffer's own data.
     */
    public Optional<CompoundTag> blockEntityData(Vec3i offset) {
        final Entry entry = this.entries.get(key(offset));
        if (entry == null || entry.blockEntityData() == null) {
            return Optional.empty();
        }
        // A copy, so the caller cannot change the stored data.
        return Optional.of(entry.blockEntityData().copy());
    }

    /**
     * The states by offset. View frozen at the moment of the call, not a reference to
     * the map of the buffer.
     */
    public Map<BlockPos, BlockState> states() {
        // A snapshot of the states only. Block entity data is left out.
        final Map<BlockPos, BlockState> states = new HashMap<>();
        this.entries.forEach((offset, entry) -> states.put(offset, entry.state()));
        return Collections.unmodifiableMap(states);
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /**
     * A copy independent of this buffer.
     */
    public FixtureBuffer copy() {
        final FixtureBuffer copy = new FixtureBuffer();
        // set copies the data again, so the two buffers share no mutable tag.
        this.entries.forEach((offset, entry) -> copy.set(offset, entry.state(), entry.blockEntityData()));
        return copy;
    }

    private static BlockPos key(Vec3i offset) {
        Objects.requireNonNull(offset, "offset");
        // Builds a new immutable BlockPos, so a mutable offset changed after the call cannot move
        // the key.
        return new BlockPos(offset.getX(), offset.getY(), offset.getZ());
    }

    private record Entry(BlockState state, CompoundTag blockEntityData) {

    }
}
