/*
 * Serves address books on the server: each player's personal book lives in one saved-data store
 * keyed by player UUID, and the books offered to a player are gathered from every registered
 * provider. Player books are thin views that fetch the store on every read and write, so they hold
 * no copy that could go stale. Fetching checks that the caller is on the server thread and creates
 * the store the first time it is needed.
 */
package com.valsalor.sgcraft.mod.addressbook;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.valsalor.sgcraft.api.addressbook.AddressBookProvider;
import com.valsalor.sgcraft.api.addressbook.AddressBookSource;
import com.valsalor.sgcraft.api.addressbook.AddressBooks;
import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The platform-provided {@link AddressBooks}: every {@linkplain AddressBooks#forPlayer
 * player}'s book in one saved-data store, plus the books of the registered
 * {@link AddressBookProvider providers}.
 */
public final class SGAddressBooks implements AddressBooks {    private final MinecraftServer server;    public SGAddressBooks(final MinecraftServer server) {
        this.server = server;
    }    private Store store() {
        checkThread();
        // computeIfAbsent loads the store from the world's saved data or creates an empty one with
        // Store's no-argument constructor.
        return this.server.getDataStorage().computeIfAbsent(Store.TYPE);
    }    private void checkThread() {
        if (!this.server.isSameThread()) {
            throw new IllegalStateException("Address books are only used on the server thread");
        }
    }    @Override
    public AddressBook forPlayer(final UUID player) {
        // Creating the view touches neither the store nor the thread check; both happen on the
        // first read or edit.
        return new PlayerBook(player);
    }    @Override
    public List<AddressBook> available(final ServerPlayer player) {
        final List<AddressBook> books = new ArrayList<>();
        // Books are concatenated in registry iteration order; the player's own book appears only
        // if some provider returns it.
        for (final AddressBookProvider provider : this.server.registryAccess()
                .lookupOrThrow(SGCraftRegistries.ADDRESS_BOOK_PROVIDER)) {
            books.addAll(provider.booksFor(player));
        }
        return books;
    }    /** A player's part of the store, read from and written to the store on each use. */
    private final class PlayerBook extends ListAddressBook {        private static final AddressBookSource SOURCE = new AddressBookSource(
                AddressBookSource.PLAYER, Component.translatableWithFallback(
                        "address_book.sgcraft.player", "Your addresses"));        private final UUID player;        PlayerBook(final UUID player) {
            this.player = player;
        }        @Override
        protected List<AddressBookEntry> entries() {
            return SGAddressBooks.this.store().books.getOrDefault(this.player, List.of());
        }        @Override
        protected void save(final List<AddressBookEntry> entries) {
            final Store store = SGAddressBooks.this.store();
            // An emptied book removes the player's key rather than storing an empty list, and
            // setDirty then marks the store to be written with the world.
            if (entries.isEmpty()) {
                store.books.remove(this.player);
            } else {
                store.books.put(this.player, List.copyOf(entries));
            }
            store.setDirty();
        }        @Override
        public AddressBookSource source() {
            return SOURCE;
        }
    }    /** The saved data holding every player's book. */
    static final class Store extends SavedData {        private static final Codec<Store> CODEC = Codec.unboundedMap(
                        UUIDUtil.STRING_CODEC, ListAddressBook.ENTRY_CODEC.listOf())
                .xmap(Store::new, store -> store.books);        static final SavedDataType<Store> TYPE = new SavedDataType<>(
                SGCraft.id("address_books"), Store::new, CODEC, null);        private final Map<UUID, List<AddressBookEntry>> books = new HashMap<>();        private Store() {}        private Store(final Map<UUID, List<AddressBookEntry>> books) {
            // Copying into the HashMap keeps the map mutable, since PlayerBook.save puts and
            // removes keys after the store has been decoded.
            this.books.putAll(books);
        }
    }
}
