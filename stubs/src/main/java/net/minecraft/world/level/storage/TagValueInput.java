// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput: only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A {@link ValueInput} that reads from a compound tag. */
public class TagValueInput implements ValueInput {

    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider registries;
    private final CompoundTag input;

    private TagValueInput(final ProblemReporter problemReporter, final HolderLookup.Provider registries, final CompoundTag input) {
        this.problemReporter = problemReporter;
        this.registries = registries;
        this.input = input;
    }

    public static ValueInput create(final ProblemReporter problemReporter, final HolderLookup.Provider registries, final CompoundTag input) {
        return new TagValueInput(problemReporter, registries, input);
    }

    @Override
    public <T> Optional<T> read(final String key, final Codec<T> codec) {
        final Tag tag = this.input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        // This stub decodes with plain NbtOps, so codecs get no registry access, whereas the
        // game's TagValueInput parses with registry-aware ops built from the lookup it was created
        // with.
        return codec.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(error -> this.problemReporter.report("Failed to decode value '" + tag + "' from field '" + key + "': " + error));
    }

    @Override
    public boolean getBooleanOr(final String key, final boolean fallback) {
        return this.input.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(final String key, final int fallback) {
        return this.input.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(final String key, final long fallback) {
        return this.input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(final String key, final float fallback) {
        return this.input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(final String key, final double fallback) {
        return this.input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(final String key) {
        return this.input.getString(key);
    }

    @Override
    public String getStringOr(final String key, final String fallback) {
        return this.input.getStringOr(key, fallback);
    }

    @Override
    public Optional<ValueInput> child(final String key) {
        return this.input.getCompound(key).map(child -> create(this.problemReporter, this.registries, child));
    }

    @Override
    public ValueInput childOrEmpty(final String key) {
        return this.child(key).orElseGet(() -> create(this.problemReporter, this.registries, new CompoundTag()));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(final String key, final Codec<T> codec) {
        if (!(this.input.get(key) instanceof final ListTag tags)) {
            return Optional.empty();
        }
        final List<T> values = new ArrayList<>();
        for (final Tag tag : tags) {
            codec.parse(NbtOps.INSTANCE, tag)
                    .resultOrPartial(error -> this.problemReporter.report("Failed to decode value '" + tag + "' from list '" + key + "': " + error))
                    .ifPresent(values::add);
        }
        return Optional.of(typedList(values));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(final String key, final Codec<T> codec) {
        return this.list(key, codec).orElseGet(() -> typedList(List.of()));
    }

    private static <T> TypedInputList<T> typedList(final List<T> values) {
        return new TypedInputList<>() {
            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }

            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return values.stream();
            }
        };
    }

    @Override
    public HolderLookup.Provider lookup() {
        return this.registries;
    }
}
