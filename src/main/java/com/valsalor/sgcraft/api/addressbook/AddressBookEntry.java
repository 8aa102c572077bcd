package com.valsalor.sgcraft.api.addressbook;

import com.valsalor.sgcraft.api.address.Address;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * A row of an {@link AddressBook}. Immutable.
 *
 * @param address The address
 * @param name The name
 */
public record AddressBookEntry(Address address, Component name) {

    /**
     * Both parts are required, so every row of a book has an address and a name.
     */
    public AddressBookEntry {
        Objects.requireNonNull(address, "address");
        Objects.requireNonNull(name, "name");
    }
}
