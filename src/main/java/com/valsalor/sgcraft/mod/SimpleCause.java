/*
 * Keeps a cause as an ordered list of non-null links. of places its first argument at index 0, and
 * withDirect builds a new instance with one more link at index 0. first and all scan the list from
 * the front, and last scans it from the back. Equality and hashing depend only on that list, so
 * two instances with the same links in the same order are equal.
 */
package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.api.Cause;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** An immutable {@link Cause}; {@link #withDirect} returns a copy with the added link at the front. */
public final class SimpleCause implements Cause {

    private final List<Object> objects;

    private SimpleCause(final List<Object> objects) {
        // List.copyOf returns an unmodifiable list and rejects null elements, so objects() can
        // return the list directly.
        this.objects = List.copyOf(objects);
    }

    /**
     * @param root the root link
     * @param others the remaining links
     */
    public static Cause of(final Object root, final Object... others) {
        // A null root or link throws NullPointerException with the argument's name. For example,
        // of(a, b, c) stores [a, b, c].
        final List<Object> objects = new ArrayList<>(others.length + 1);
        objects.add(Objects.requireNonNull(root, "root"));
        for (final Object other : others) {
            objects.add(Objects.requireNonNull(other, "others"));
        }
        return new SimpleCause(objects);
    }

    @Override
    public Object root() {
        // Returns index 0, which after a withDirect call is the most recently added link.
        return this.objects.getFirst();
    }

    @Override
    public <T> Optional<T> first(final Class<T> type) {
        // For [String s, Integer i, String t], first(String.class) returns s, and
        // last(String.class) returns t.
        for (final Object object : this.objects) {
            if (type.isInstance(object)) {
                return Optional.of(type.cast(object));
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> last(final Class<T> type) {
        for (int i = this.objects.size() - 1; i >= 0; i--) {
            if (type.isInstance(this.objects.get(i))) {
                return Optional.of(type.cast(this.objects.get(i)));
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> List<T> all(final Class<T> type) {
        return this.objects.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Override
    public boolean contains(final Class<?> type) {
        return this.objects.stream().anyMatch(type::isInstance);
    }

    @Override
    public List<Object> objects() {
        return this.objects;
    }

    /** A copy of this chain with {@code direct} added at the very front. */
    @Override
    public Cause withDirect(final Object direct) {
        // withDirect(x) on [a, b] gives a new cause [x, a, b], and this instance is left
        // unchanged.
        final List<Object> objects = new ArrayList<>(this.objects.size() + 1);
        objects.add(Objects.requireNonNull(direct, "direct"));
        objects.addAll(this.objects);
        return new SimpleCause(objects);
    }

    @Override
    public boolean equals(final Object other) {
        // Only another SimpleCause can be equal, even when a different Cause holds the same links.
        return other instanceof SimpleCause cause && this.objects.equals(cause.objects);
    }

    @Override
    public int hashCode() {
        return this.objects.hashCode();
    }

    @Override
    public String toString() {
        return "Cause" + this.objects;
    }
}
