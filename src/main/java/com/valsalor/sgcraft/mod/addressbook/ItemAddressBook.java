/*
 * Presents the address list stored as a data component on an item stack as an editable address
 * book. Reads go straight to the stack's ADDRESSES component, and edits from the base class
 * replace that component with a copy. Lock checks consult the separate LOCKED_ADDRESSES component,
 * which is only read here, never written.
 */
package com.valsalor.sgcraft.mod.addressbook;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.valsalor.sgcraft.api.addressbook.AddressBookSource;
import com.valsalor.sgcraft.mod.item.SGDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Adapts a PDD/tablet's saved address book component as an {@link AddressBook}. */
public final class ItemAddressBook extends ListAddressBook {    private final ItemStack stack;    private ItemAddressBook(final ItemStack stack) {
        this.stack = stack;
    }    /** Allocates the adapter of {@code stack}'s address book. */
    public static AddressBook of(final ItemStack stack) {
        return new ItemAddressBook(stack);
    }    @Override
    public AddressBookSource source() {
        return new AddressBookSource(AddressBookSource.ITEM, Component.translatableWithFallback(
                "address_book.sgcraft.item_named", "The addresses on this %s", this.stack.getHoverName()));
    }    @Override
    protected List<AddressBookEntry> entries() {
        // A stack without the component reads as an empty book; the base class copies the list
        // before editing, so this immutable default is never changed in place.
        return this.stack.getOrDefault(SGDataComponents.ADDRESSES, List.of());
    }    @Override
    public boolean isLocked(final Address address) {
        return this.stack.getOrDefault(SGDataComponents.LOCKED_ADDRESSES, List.of()).contains(address);
    }    @Override
    protected void save(final List<AddressBookEntry> entries) {
        this.stack.set(SGDataComponents.ADDRESSES, List.copyOf(entries));
    }
}
