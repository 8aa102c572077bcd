// Stand-in for Minecraft's net.minecraft.core.NonNullList: only the members the mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A list that refuses nulls; a fixed-size one is filled with a default, such as the empty item stack. */
public class NonNullList<E> extends AbstractList<E> {

    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(final List<E> list, final E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    /** A list of fixed size, each slot holding {@code defaultValue}. */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(final int size, final E defaultValue) {
        Objects.requireNonNull(defaultValue);
        final Object[] items = new Object[size];
        Arrays.fill(items, defaultValue);
        return new NonNullList<>(Arrays.asList((E[]) items), defaultValue);
    }

    @Override
    public E get(final int index) {
        return this.list.get(index);
    }

    @Override
    public E set(final int index, final E value) {
        return this.list.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(final int index, final E value) {
        this.list.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(final int index) {
        return this.list.remove(index);
    }

    /** A fixed-size list is refilled with its default rather than emptied, as the game's is. */
    @Override
    public void clear() {
        if (this.defaultValue == null) {
            super.clear();
        } else {
            for (int i = 0; i < this.size(); i++) {
                this.set(i, this.defaultValue);
            }
        }
    }

    @Override
    public int size() {
        return this.list.size();
    }
}
