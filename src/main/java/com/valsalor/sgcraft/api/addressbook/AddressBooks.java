package com.valsalor.sgcraft.api.addressbook;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves the address books a player has access to.
 */
public interface AddressBooks {

    /**
     * Gets the book stored with the given player.
     *
     * @param player The player
     * @return The book
     */
    AddressBook forPlayer(UUID player);

    /**
     * Gets the books available to a player.
     *
     * @param player The player
     * @return The books
     */
    List<AddressBook> available(ServerPlayer player);
}
