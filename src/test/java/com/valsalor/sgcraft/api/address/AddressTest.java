/*
 * Checks how Address turns typed text into symbols and back. Loose input with spaces, lower case
 * and dashes parses, prints in a dashed upper-case form and reparses to the same address. Text
 * with a foreign character, or with only separators, parses to nothing. The codec accepts printed
 * text and rejects anything else.
 */
package com.valsalor.sgcraft.api.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** Addresses as players type and read them: every dialer and the address commands rest on these. */
class AddressTest {

    @Test
    void looseInputParsesAndPrintsInDashedForm() {
        // Separators and case are not symbols: nine symbols remain from this input.
        final Address address = Address.parse("abcd efg-h@").orElseThrow();

        assertEquals(9, address.size());
        // In this example the printed form keeps the input's grouping, with a dash for the space
        // and upper-case letters.
        assertEquals("ABCD-EFG-H@", address.toString());
        assertEquals(Symbol.GIZA, address.get(8));
        // Printing and parsing again must give an equal address.
        assertEquals(Optional.of(address), Address.parse(address.toString()));
    }

    @Test
    void textWithAForeignCharacterOrNoSymbolIsNoAddress() {
        assertEquals(Optional.empty(), Address.parse("ABCD!EFG"));
        // Separators alone leave no symbol, so this is no address.
        assertEquals(Optional.empty(), Address.parse(" - "));
        assertEquals(Optional.empty(), Symbol.of('#'));
    }

    @Test
    void codecReadsPrintedAddressesAndRefusesOthers() {
        assertTrue(Address.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("ABCD-EFG")).isSuccess());
        assertFalse(Address.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("AB?")).isSuccess());
    }
}
