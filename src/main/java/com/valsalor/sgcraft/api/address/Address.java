package com.valsalor.sgcraft.api.address;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A sequence of symbols identifying the location of a stargate.
 *
 * <p>An address always holds at least one symbol.
 */
public record Address(List<Symbol> symbols) implements Iterable<Symbol> {

    /** The codec describing an address as a string of its symbol characters, in printed form. */
    public static final Codec<Address> CODEC = Codec.STRING.comapFlatMap(
        text -> parse(text).map(DataResult::success)
            .orElseGet(() -> DataResult.error(() -> "Not an address: " + text)),
        Address::toString
    );

    /**
     * The copy makes the address immutable and detached from the caller's list. List.copyOf also
     * rejects null symbols.
     */
    public Address {
        symbols = List.copyOf(Objects.requireNonNull(symbols, "symbols"));
        // Parsing and toString both rely on at least one symbol, and the codec turns empty input
        // into an error rather than an address.
        if (symbols.isEmpty()) {
            throw new IllegalArgumentException("An address has at least one symbol");
        }
    }

    /**
     * Parses an address from its symbol characters.
     *
     * <p>Dashes and whitespace are ignored. Any other character that is not a symbol rejects the
     * whole address.
     *
     * @param text The text to parse
     * @return The address, or empty when the text holds no symbols or anything that is not a symbol
     */
    public static Optional<Address> parse(final String text) {
        // One bad character makes the whole parse fail, so nothing partly parsed is ever returned.
        final List<Symbol> parsed = new ArrayList<>();
        for (final char character : Objects.requireNonNull(text, "text").toCharArray()) {
            // Separators are skipped, so the printed form and loosely typed input read back as the
            // same address. For example, "ABCD-EFG-H" and "abcd efgh" both parse to eight symbols.
            if (character == '-' || Character.isWhitespace(character)) {
                continue;
            }
            final Optional<Symbol> symbol = Symbol.of(character);
            if (symbol.isEmpty()) {
                return Optional.empty();
            }
            parsed.add(symbol.get());
        }
        // Text made only of dashes or whitespace gives empty instead of throwing from the
        // constructor.
        return parsed.isEmpty() ? Optional.empty() : Optional.of(new Address(parsed));
    }

    /**
     * Gets the number of symbols in this address.
     *
     * @return The length
     */
    public int size() {
        return this.symbols.size();
    }

    /**
     * Gets the symbol at the given position.
     *
     * @param index The position, numbered from the start of the address
     * @return The symbol
     */
    public Symbol get(final int index) {
        return this.symbols.get(index);
    }

    @Override
    public Iterator<Symbol> iterator() {
        return this.symbols.iterator();
    }

    /**
     * Gets the address in printed form, with a dash before the fifth and the eighth symbol.
     *
     * @return The printed form
     */
    @Override
    public String toString() {
        // The capacity allows for two dashes. With seven symbols the printed form is "ABCD-EFG",
        // and with three or fewer there is no dash at all.
        final StringBuilder text = new StringBuilder(this.symbols.size() + 2);
        for (int i = 0; i < this.symbols.size(); i++) {
            // Dashes go before the symbols at positions 4 and 7, so nine symbols print as
            // "ABCD-EFG-HI".
            if (i == 4 || i == 7) {
                text.append('-');
            }
            text.append(this.symbols.get(i).character());
        }
        return text.toString();
    }
}
