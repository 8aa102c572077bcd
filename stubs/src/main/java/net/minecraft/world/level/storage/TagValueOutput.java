// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput: only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

/** A {@link ValueOutput} that writes into a compound tag. */
public class TagValueOutput implements ValueOutput {

    private final ProblemReporter problemReporter;
    private final CompoundTag output;

    private TagValueOutput(final ProblemReporter problemReporter, final CompoundTag output) {
        this.problemReporter = problemReporter;
        this.output = output;
    }

    /**
     * An output into a new compound. The registries go unused: the stand-in's codecs name
     * registry entries without them.
     */
    public static TagValueOutput createWithContext(final ProblemReporter problemReporter, final HolderLookup.Provider registries) {
        return new TagValueOutput(problemReporter, new CompoundTag());
    }

    /** The compound written so far. */
    public CompoundTag buildResult() {
        return this.output;
    }

    @Override
    public <T> void store(final String key, final Codec<T> codec, final T value) {
        codec.encodeStart(NbtOps.INSTANCE, value)
                .resultOrPartial(error -> this.problemReporter.report("Failed to encode value '" + value + "' to field '" + key + "': " + error))
                .ifPresent(tag -> this.output.put(key, tag));
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        this.output.putBoolean(key, value);
    }

    @Override
    public void putInt(final String key, final int value) {
        this.output.putInt(key, value);
    }

    @Override
    public void putLong(final String key, final long value) {
        this.output.putLong(key, value);
    }

    @Override
    public void putFloat(final String key, final float value) {
        this.output.putFloat(key, value);
    }

    @Override
    public void putDouble(final String key, final double value) {
        this.output.putDouble(key, value);
    }

    @Override
    public void putString(final String key, final String value) {
        this.output.putString(key, value);
    }

    @Override
    public ValueOutput child(final String key) {
        final CompoundTag child = this.output.getCompound(key).orElseGet(CompoundTag::new);
        this.output.put(key, child);
        return new TagValueOutput(this.problemReporter, child);
    }

    @Override
    public <T> TypedOutputList<T> list(final String key, final Codec<T> codec) {
        final ListTag list = this.output.get(key) instanceof final ListTag existing ? existing : new ListTag();
        this.output.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(final T value) {
                codec.encodeStart(NbtOps.INSTANCE, value)
                        .resultOrPartial(error -> TagValueOutput.this.problemReporter.report(
                                "Failed to encode value '" + value + "' to list '" + key + "': " + error))
                        .ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(final String key) {
        this.output.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return this.output.isEmpty();
    }
}
