package com.valsalor.sgcraft.api;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * The chain of objects and subjects responsible for a state change.
 *
 * <p>The {@linkplain #root() root} is the element everything else in the cause is relative to;
 * the remaining elements follow it in order.
 */
public interface Cause extends Iterable<Object> {

    /**
     * Creates a cause using the installed SGCraft API implementation.
     *
     * @param root The root of the cause
     * @param others The remaining elements of the cause, ordered from the root outwards
     * @return A new cause
     */
    static Cause of(Object root, Object... others) {
        // Every call goes through the installed implementation, so this throws
        // IllegalStateException when none is installed, as get() does.
        return SGCraftApi.get().causeFactory().of(root, others);
    }

    /**
     * Gets the root of this cause, the element that everything else in it is relative to.
     *
     * @return The root
     */
    Object root();

    /**
     * Gets the element in this cause nearest to the root that is an instance of the given type.
     *
     * @param type The type to look for
     * @param <T> The type
     * @return The matching element, or empty when there is none
     */
    <T> Optional<T> first(Class<T> type);

    /**
     * Gets the element in this cause furthest from the root that is an instance of the given type.
     *
     * @param type The type to look for
     * @param <T> The type
     * @return The matching element, or empty when there is none
     */
    <T> Optional<T> last(Class<T> type);

    /**
     * Gets every element in this cause that is an instance of the given type.
     *
     * @param type The type to look for
     * @param <T> The type
     * @return The matching elements
     */
    <T> List<T> all(Class<T> type);

    /**
     * Gets whether this cause contains an element of the given type.
     *
     * @param type The type to look for
     * @return True when this cause contains an element of the type
     */
    boolean contains(Class<?> type);

    /**
     * Gets the objects of this cause.
     *
     * @return The objects, in order
     */
    List<Object> objects();

    /**
     * Gets a cause with the given element added as its direct cause.
     *
     * @param object The element to add
     * @return A cause containing the new element
     */
    Cause withDirect(Object object);

    /**
     * Iteration walks objects() in order, so a for-each loop visits the root first and then the
     * other elements outwards from it.
     */
    @Override
    default Iterator<Object> iterator() {
        // The implementation decides whether objects() is a fresh copy, so changing the list while
        // iterating depends on it.
        return this.objects().iterator();
    }

    /**
     * A factory for creating {@link Cause}s, so that those who need to consume them do not need to
     * be tied to a specific implementation.
     */
    interface Factory {

        /**
         * Creates a cause.
         *
         * @param root The root of the cause
         * @param others The remaining elements of the cause, ordered from the root outwards
         * @return A new cause
         */
        Cause of(Object root, Object... others);
    }
}
