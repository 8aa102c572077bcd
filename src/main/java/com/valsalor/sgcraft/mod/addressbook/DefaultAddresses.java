package com.valsalor.sgcraft.mod.addressbook;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The addresses new PDDs and tablets start with are configured by the
 * {@value #FILE} file: a JSON list of addresses with a name and optionally
 * {@code "locked": true} to write-protect an entry. The file is created empty
 * by {@link #load()} when it is missing, so default addresses are added by
 * hand in the file.
 */
public final class DefaultAddresses {    private static final String FILE = "sgcraft-default-addresses.json";    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();    /**
     * A default address in the config, optionally locked against renaming and
     * removal.
     */
    public record Entry(AddressBookEntry entry, boolean locked){

        /**
         * Reads "address", "name" and an optional "locked" that defaults to false, so an entry
         * without "locked" stays editable. The name is kept as a plain string and comes back as a
         * literal component, so styling or translation keys are not preserved.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Address.CODEC.fieldOf("address").forGetter(e -> e.entry.address()),
                Codec.STRING.fieldOf("name").forGetter(e -> e.entry.name().getString()),
                Codec.BOOL.optionalFieldOf("locked", false).forGetter(Entry::locked))
                .apply(i, (address, name, locked) -> new Entry(
                        new AddressBookEntry(address, Component.literal(name)), locked)));
    }    private static final Codec<List<Entry>> CODEC = Entry.CODEC.listOf();    private DefaultAddresses() {}    /**
     * Installs {@code defaults} into {@code stack} when it has no saved address
     * book yet. A stack that already has a book keeps it, even when the config
     * changed.
     */
    public static void fill(final ItemStack stack, final List<Entry> defaults) {
        // A stack that already has the component, even an empty list, counts as filled; clearing
        // every address must not bring the defaults back.
        if (stack.has(SGDataComponents.ADDRESSES)) {
            return;
        }
        stack.set(SGDataComponents.ADDRESSES, defaults.stream().map(Entry::entry).toList());

        // Locks are stored by address, separately from the entries, so renaming an entry does not
        // drop its lock.
        final List<Address> locked = defaults.stream().filter(Entry::locked).map(e -> e.entry().address()).toList();
        // Leaves LOCKED_ADDRESSES unset when nothing is locked, so the stack carries no empty
        // component.
        if (!locked.isEmpty()) {
            stack.set(SGDataComponents.LOCKED_ADDRESSES, locked);
        }
    }    /**
     * The configured default addresses, creating the (empty) config file on
     * first use. A config that can't be read yields no defaults and is
     * reported — a typo shouldn't keep everybody from using a stargate.
     */
    public static List<Entry> load() {
        final Path path = path();
        try {
            // Only a missing file gets written; an existing file that fails to parse is left as it
            // is, so a hand-edited config is never overwritten.
            if (Files.notExists(path)) {
                // Write the empty config so there is a file to fill in
                save(List.of());
                return List.of();
            }
            final JsonElement json = JsonParser.parseString(Files.readString(path));
            // With resultOrPartial, entries that decode are kept even when others fail; the error
            // is logged, and only a total failure yields an empty list.
            return CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> SGCraft.LOG.error(
                            "{} has a mistake, so new PDDs and tablets start empty: {}", path, error))
                    .map(List::copyOf)
                    .orElse(List.of());
        } catch (final IOException | RuntimeException e) {
            // RuntimeException is caught too, because malformed JSON throws from JsonParser and
            // the server should keep running with no defaults.
            SGCraft.LOG.error("Couldn't read {}, so new PDDs and tablets start empty", path, e);
            return List.of();
        }
    }    /** Writes {@code addresses} as the default addresses; logs and says so on failure. */
    public static boolean save(final List<Entry> addresses) {
        final Path path = path();
        try {
            // Creates the config directory first, because writeString fails when the parent is
            // missing.
            Files.createDirectories(path.getParent());
            // getOrThrow turns an encode error into a RuntimeException, which lands in the same
            // catch as an IO failure.
            Files.writeString(path, GSON.toJson(CODEC.encodeStart(JsonOps.INSTANCE, addresses).getOrThrow()));
            return true;
        } catch (final IOException | RuntimeException e) {
            SGCraft.LOG.error("Couldn't write the default addresses to {}", path, e);
            return false;
        }
    }    private static java.nio.file.Path path() {
        return Platform.get().configDir().resolve(FILE);
    }
}
