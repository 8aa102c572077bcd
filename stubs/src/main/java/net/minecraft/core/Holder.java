// Stand-in for Minecraft's net.minecraft.core.Holder: only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A reference to a value: either a registered entry with its key ({@link Reference}) or a bare value ({@link Direct}). */
public interface Holder<T> {

    T value();

    /** The entry's key, empty for a bare value. */
    Optional<ResourceKey<T>> unwrapKey();

    /** Whether this is a registered entry in the given tag. */
    boolean is(TagKey<T> tag);

    default boolean is(final ResourceKey<T> key) {
        return unwrapKey().map(own -> own == key).orElse(false);
    }

    static <T> Holder<T> direct(final T value) {
        return new Direct<>(value);
    }

    /** A value that belongs to no registry. */
    record Direct<T>(T value) implements Holder<T> {

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public boolean is(final TagKey<T> tag) {
            return false;
        }
    }

    /** A registered entry: its registry, key and value. */
    final class Reference<T> implements Holder<T> {

        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(final MappedRegistry<T> owner, final ResourceKey<T> key, final T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public T value() {
            return this.value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }

        @Override
        public boolean is(final TagKey<T> tag) {
            return this.owner.tagContains(tag, this.key.identifier());
        }

        @Override
        public String toString() {
            return "Reference{" + this.key + "=" + this.value + "}";
        }
    }
}
