// Stand-in for the Strata UI library's Event: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.event;

/** A kind of event a component fires; its listeners receive an {@code E}. Compared by identity. */
public final class Event<E> {

    private final String name;

    private Event(final String name) {
        this.name = name;
    }

    public static <E> Event<E> of(final String name) {
        return new Event<>(name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
