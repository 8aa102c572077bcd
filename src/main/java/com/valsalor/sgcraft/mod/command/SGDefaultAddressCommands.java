/*
 * Manages the list of address book entries that each newly made PDD and tablet starts with. Each
 * change copies the server's current list into a fresh ArrayList and edits the copy. It then
 * passes the whole list to SGServer.setDefaultAddresses, which reports whether the file was
 * written. Addresses are parsed from the rest of the input and matched with Address.equals. add
 * appends a new unlocked entry, or renames an existing one and keeps its lock. remove, lock and
 * unlock fail with NOT_LISTED when the address isn't found.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBookEntry;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** The {@code default_addresses} command: the addresses every new PDD and tablet starts with. */
final class SGDefaultAddressCommands {
    /**
     * Thrown by address() when Address.parse finds no address in the text.
     */
    private static final SimpleCommandExceptionType NOT_AN_ADDRESS = new SimpleCommandExceptionType(
            SGCommands.text("not_an_address", "That isn't an address. Use letters, digits and @, such as AB12-CDE"));

    private static final SimpleCommandExceptionType NOT_LISTED = new SimpleCommandExceptionType(
            SGCommands.text("default_addresses.not_listed", "That address isn't one of the default addresses"));

    private SGDefaultAddressCommands() {
    }

    /**
     * The name is a single word or a quoted phrase, while the address is a greedy string that
     * takes the rest of the input. For that reason the address is always the last argument.
     */
    static ArgumentBuilder<CommandSourceStack, ?> defaultAddresses() {
        return Commands.literal("default_addresses")
                .requires(SGPermissions.commandCheck("default_addresses"))
                .executes(context -> show(context.getSource()))
                .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .then(Commands.argument("address", StringArgumentType.greedyString())
                                        .executes(SGDefaultAddressCommands::add))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                .executes(SGDefaultAddressCommands::remove)))
                .then(Commands.literal("lock")
                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                .executes(context -> lock(context, true))))
                .then(Commands.literal("unlock")
                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                .executes(context -> lock(context, false))));
    }

    /**
     * Returns the number of entries, or 0 when the list is empty. The command result therefore
     * reports the list's size.
     */
    private static int show(CommandSourceStack source) {
        List<DefaultAddresses.Entry> addresses = SGServer.require().defaultAddresses();
        if (addresses.isEmpty()) {
            source.sendSuccess(() -> SGCommands.text("default_addresses.none",
                    "New PDDs and tablets start with no addresses"), false);
            return 0;
        }
        source.sendSuccess(() -> SGCommands.text("default_addresses.header",
                "New PDDs and tablets start with these addresses:"), false);
        for (DefaultAddresses.Entry entry : addresses) {
            Component line = Component.literal("  ")
                    .append(Component.literal(entry.entry().address().toString()).withStyle(ChatFormatting.GOLD))
                    .append(" ").append(entry.entry().name());
            // append changes a component in place. Copying first lets the supplier build the
            // message again without stacking a second "(locked)" suffix.
            source.sendSuccess(() -> entry.locked()
                    ? line.copy().append(" ").append(SGCommands.text("default_addresses.locked", "(locked)")
                    .withStyle(ChatFormatting.GRAY))
                    : line, false);
        }
        return addresses.size();
    }

    private static int add(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Address address = address(context);
        String name = StringArgumentType.getString(context, "name");

        // Edits a copy, so the server's list stays as it was until setDefaultAddresses replaces
        // it.
        List<DefaultAddresses.Entry> addresses = new ArrayList<>(SGServer.require().defaultAddresses());
        int index = indexOf(addresses, address);
        AddressBookEntry entry = new AddressBookEntry(address, Component.literal(name));
        // A new address starts unlocked. Re-adding a listed address keeps whatever lock it already
        // had.
        if (index < 0) {
            addresses.add(new DefaultAddresses.Entry(entry, false));
        } else {
            // Re-adding an address renames it rather than writing it down twice.
            addresses.set(index, new DefaultAddresses.Entry(entry, addresses.get(index).locked()));
        }
        return save(context.getSource(), addresses, SGCommands.text("default_addresses.added",
                "New PDDs and tablets will start with %s as %s", address.toString(), name));
    }

    private static int remove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Address address = address(context);

        List<DefaultAddresses.Entry> addresses = new ArrayList<>(SGServer.require().defaultAddresses());
        // listed throws before anything changes. Because it returns an int, this calls
        // List.remove(int) and removes by position rather than by value.
        addresses.remove(listed(addresses, address));
        return save(context.getSource(), addresses,
                SGCommands.text("default_addresses.removed", "New PDDs and tablets won't start with %s",
                        address.toString()));
    }

    private static int lock(CommandContext<CommandSourceStack> context, boolean locked) throws CommandSyntaxException {
        Address address = address(context);

        List<DefaultAddresses.Entry> addresses = new ArrayList<>(SGServer.require().defaultAddresses());
        int index = listed(addresses, address);
        // Keeps the entry's address and name and swaps only the lock flag. Locking an already
        // locked entry still saves and reports success.
        addresses.set(index, new DefaultAddresses.Entry(addresses.get(index).entry(), locked));
        return save(context.getSource(), addresses, locked
                ? SGCommands.text("default_addresses.now_locked",
                "New PDDs and tablets will hold %s locked, so their holders can't rename or remove it", address.toString())
                : SGCommands.text("default_addresses.now_unlocked",
                "Holders of new PDDs and tablets may rename or remove %s", address.toString()));
    }

    private static Address address(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return Address.parse(StringArgumentType.getString(context, "address")).orElseThrow(NOT_AN_ADDRESS::create);
    }

    /**
     * A linear scan that returns the first entry with an equal address, or -1 when none matches.
     */
    private static int indexOf(List<DefaultAddresses.Entry> addresses, Address address) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).entry().address().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    private static int listed(List<DefaultAddresses.Entry> addresses, Address address) throws CommandSyntaxException {
        int index = indexOf(addresses, address);
        if (index < 0) {
            throw NOT_LISTED.create();
        }
        return index;
    }

    /**
     * The done message is broadcast to operators. The method returns 1 even when the write fails,
     * so callers can't tell a saved change from one held only in memory by the result.
     */
    private static int save(CommandSourceStack source, List<DefaultAddresses.Entry> addresses, Component done) {
        boolean saved = SGServer.require().setDefaultAddresses(addresses);
        source.sendSuccess(() -> done, true);
        if (!saved) {
            // The change is made, but not written to the file.
            source.sendFailure(SGCommands.text("default_addresses.not_saved",
                    "The file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }
}
