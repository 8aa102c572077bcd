package com.valsalor.sgcraft.api.addressbook;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

/**
 * A list of named {@link Address}es.
 *
 * <p>Implementations own their storage, so modifications are made through the book.
 */
public interface AddressBook extends Iterable<AddressBookEntry> {

    /**
     * Gets the source of this address book.
     *
     * @return The source
     */
    AddressBookSource source();

    /**
     * Gets whether the book allows entries to be added, renamed, removed and moved.
     *
     * @return True if the book can be modified
     */
    boolean isEditable();

    /**
     * Gets the number of entries in the address book.
     *
     * @return The size of the book
     */
    int size();

    /**
     * Gets whether the book is empty.
     *
     * @return True if empty
     */
    default boolean isEmpty() {
        // This relies on size() alone, so an implementation only needs to keep size() accurate.
        return this.size() == 0;
    }

    /**
     * Gets the entries of the book in the order stored.
     *
     * @return The entries
     */
    Stream<AddressBookEntry> stream();

    /**
     * Gets the entry under the specified address, if it exists.
     *
     * @param address The address to search for
     * @return The entry, or empty
     */
    Optional<AddressBookEntry> find(final Address address);

    /**
     * Adds an entry of the specified address and name to the book.
     *
     * @param address The address
     * @param name The name
     * @param cause The cause of the change
     * @return The effect
     */
    ActionResult add(Address address, Component name, final Cause cause);

    /**
     * Renames the entry with the specified address.
     *
     * @param address The entry to rename
     * @param name The new name
     * @param cause The cause of the rename
     * @return The effect
     */
    ActionResult rename(Address address, Component name, final Cause cause);

    /**
     * Removes the entry with the specified address from the book.
     *
     * @param address The entry to remove
     * @param cause The cause of the change
     * @return The effect
     */
    ActionResult remove(Address address, final Cause cause);

    /**
     * Moves the entry with the specified address to the given index.
     *
     * @param address The entry to move
     * @param index The index to move the entry to
     * @param cause The cause of the move
     * @return The effect
     */
    ActionResult move(Address address, int index, final Cause cause);
}
