package com.valsalor.sgcraft.api.addressbook;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Supplies address books available to a player.
 */
@FunctionalInterface
public interface AddressBookProvider {

    /**
     * Gets the books available to the given player.
     *
     * @param player The player
     * @return The books
     */
    List<AddressBook> booksFor(final ServerPlayer player);
}
