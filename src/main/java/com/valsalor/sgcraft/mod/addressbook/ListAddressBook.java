/*
 * Implements the shared editing rules of an address book over a list that a subclass supplies and
 * stores. Each edit reads entries(), copies it into a new ArrayList, changes the copy and hands
 * the whole list to save(), so a subclass may return an immutable list and only ever receives
 * complete lists. Edits that change nothing return before calling save(). Reads return copies or
 * search the current list, and the lock hook only blocks rename and remove, not add or move.
 */
package com.valsalor.sgcraft.mod.addressbook;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** An {@link AddressBook} implementation over a list read from and written to a subclass. */
public abstract class ListAddressBook implements AddressBook {    /** The maximum number of addresses in one book. */
    /**
     * Enforced only in add; rename, remove and move never grow the list.
     */
    public static final int MAX_ENTRIES = 200;    /** An address book entry (de)serialized within larger stored data. */
    public static final Codec<AddressBookEntry> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            Address.CODEC.fieldOf("address").forGetter(AddressBookEntry::address),
            ComponentSerialization.CODEC.fieldOf("name").forGetter(AddressBookEntry::name))
            .apply(i, AddressBookEntry::new));    /** The backing list, in user-defined order. */
    protected abstract List<AddressBookEntry> entries();    /** Stores {@code entries} back, making the edits durable. */
    protected abstract void save(List<AddressBookEntry> entries);    /** Whether {@code address} may not be renamed or removed; none are by default. */
    protected boolean isLocked(final Address address) {
        return false;
    }    @Override
    public boolean isEditable() {
        return true;
    }    @Override
    public int size() {
        return entries().size();
    }    @Override
    public Stream<AddressBookEntry> stream() {
        // Snapshots the list, so a caller that edits the book while consuming this stream or the
        // iterator below keeps working on a fixed view.
        return List.copyOf(entries()).stream();
    }    @Override
    public Iterator<AddressBookEntry> iterator() {
        return List.copyOf(entries()).iterator();
    }    @Override
    public Optional<AddressBookEntry> find(final Address address) {
        // Returns the first match; add never inserts a second entry for an address already
        // present.
        return entries().stream().filter(e -> e.address().equals(address)).findFirst();
    }    @Override
    public ActionResult add(
            final Address address, final Component name, @SuppressWarnings("unused") final Cause cause) {
        // One entry per address: naming it again is for rename, so report no change
        if (find(address).isPresent()) {
            return ActionResult.NO_CHANGE;
        }
        final List<AddressBookEntry> entries = new ArrayList<>(entries());
        // Checked after the duplicate test, so re-adding a known address to a full book reports
        // NO_CHANGE rather than NOT_POSSIBLE.
        if (entries.size() >= MAX_ENTRIES) {
            return ActionResult.NOT_POSSIBLE;
        }
        entries.add(new AddressBookEntry(address, name));
        save(entries);
        return ActionResult.DONE;
    }    @Override
    public ActionResult rename(
            final Address address, final Component name, @SuppressWarnings("unused") final Cause cause) {
        // The lock is checked before the address is looked up, so a locked address yields DENIED
        // even when no entry holds it.
        if (isLocked(address)) {
            return ActionResult.DENIED;
        }
        final List<AddressBookEntry> entries = new ArrayList<>(entries());
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).address().equals(address)) {
                continue;
            }
            // An unchanged name returns without calling save().
            if (entries.get(i).name().equals(name)) {
                return ActionResult.NO_CHANGE;
            }
            entries.set(i, new AddressBookEntry(address, name));
            save(entries);
            return ActionResult.DONE;
        }
        return ActionResult.NOT_POSSIBLE;
    }    @Override
    public ActionResult remove(final Address address, @SuppressWarnings("unused") final Cause cause) {
        if (isLocked(address)) {
            return ActionResult.DENIED;
        }
        final List<AddressBookEntry> entries = new ArrayList<>(entries());
        // removeIf drops every entry with this address; an absent address reports NO_CHANGE,
        // unlike rename, which reports NOT_POSSIBLE.
        if (!entries.removeIf(e -> e.address().equals(address))) {
            return ActionResult.NO_CHANGE;
        }
        save(entries);
        return ActionResult.DONE;
    }    @Override
    public ActionResult move(
            final Address address, final int toIndex, @SuppressWarnings("unused") final Cause cause) {
        final List<AddressBookEntry> entries = new ArrayList<>(entries());
        final Optional<AddressBookEntry> entry = find(address);
        // toIndex is a position in the current list, from 0 to size-1. With [A, B, C], moving C to
        // 0 removes it from index 2 and inserts it at 0, giving [C, A, B]; moving A to 2 gives [B,
        // C, A], because the insertion happens after the removal.
        if (entry.isEmpty() || toIndex < 0 || toIndex >= entries.size()) {
            return ActionResult.NOT_POSSIBLE;
        }
        final int old = entries.indexOf(entry.get());
        if (old == toIndex) {
            return ActionResult.NO_CHANGE;
        }
        entries.remove(old);
        entries.add(toIndex, entry.get());
        save(entries);
        return ActionResult.DONE;
    }
}
