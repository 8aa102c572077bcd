package com.valsalor.sgcraft.api.address;

import java.util.Optional;

/**
 * A single glyph of an address, of which there are thirty-nine.
 *
 * <p>Symbols are ordered by their index in the set.
 */
public record Symbol(int index) implements Comparable<Symbol> {

    /** The number of symbols in the full set. */
    public static final int COUNT = 39;

    // The characters of the symbols, in index order.
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@+.";

    /** The Giza symbol. */
    public static final Symbol GIZA = new Symbol(36);

    /**
     * Every symbol is an index into CHARACTERS, so this bound keeps character() from failing on a
     * symbol made directly with the constructor.
     */
    public Symbol {
        if (index < 0 || index >= COUNT) {
            throw new IllegalArgumentException("Symbol index must be from 0 to " + (COUNT - 1) + ", not " + index);
        }
    }

    /**
     * Gets the symbol a single character names, if it names one. Letters are matched regardless
     * of case.
     *
     * @param character The character
     * @return The symbol, or empty when the character is not part of the set
     */
    public static Optional<Symbol> of(final char character) {
        // Letters are upper-cased before the lookup, so 'a' and 'A' both give index 0. Characters
        // outside the set, including lowercase forms of the non-letters, give -1 and so empty.
        final int index = CHARACTERS.indexOf(Character.toUpperCase(character));
        return index < 0 ? Optional.empty() : Optional.of(new Symbol(index));
    }

    /**
     * Gets the character printed for this symbol.
     *
     * @return The character
     */
    public char character() {
        // This is the inverse of of(char), so printing and parsing a symbol round-trip.
        return CHARACTERS.charAt(this.index);
    }

    @Override
    public int compareTo(final Symbol other) {
        // The ordering is by index alone, which matches equals because the record has only that
        // one component.
        return Integer.compare(this.index, other.index);
    }

    @Override
    public String toString() {
        return String.valueOf(this.character());
    }
}
