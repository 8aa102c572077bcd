package com.valsalor.sgcraft.api.addressbook;

import com.valsalor.sgcraft.api.SGCraftApi;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Describes the source of an address book.
 *
 * @param kind The kind
 * @param label The label
 */
public record AddressBookSource(Identifier kind, Component label) {

    /** A book kept by a player. */
    public static final Identifier PLAYER = Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, "player");

    /** A book kept by an item. */
    public static final Identifier ITEM = Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, "item");

    /** A book kept by a block. */
    public static final Identifier BLOCK = Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, "block");

    /**
     * Both parts are required. The kind may be one of the sgcraft identifiers below or one defined
     * by another mod.
     */
    public AddressBookSource {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(label, "label");
    }
}
