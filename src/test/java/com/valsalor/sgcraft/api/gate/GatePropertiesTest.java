/*
 * Checks two property codecs that saves and commands pass through. Player rights must come back
 * from JSON unchanged, with each right written as its namespaced id. An address-rule map one entry
 * past MAX_ENTRIES, and a negative energy capacity, must both be refused by their codecs.
 */
package com.valsalor.sgcraft.api.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The gate properties that access control and energy rest on, as they are saved and set by command. */
class GatePropertiesTest {

    @Test
    void playerRightsSurviveASaveAsIds() {
        // A single player holding two rights is enough to check that the UUID keys and the set of
        // rights both survive the trip.
        final Map<UUID, Set<GateRight>> rights = Map.of(UUID.randomUUID(), Set.of(GateRight.USE, GateRight.CONFIGURE));

        final JsonElement saved = GateProperties.PLAYER_RIGHTS.codec().encodeStart(JsonOps.INSTANCE, rights).getOrThrow();

        // Decoding what was encoded must give a map equal to the original.
        assertEquals(rights, GateProperties.PLAYER_RIGHTS.codec().parse(JsonOps.INSTANCE, saved).getOrThrow());
        assertEquals(GateRight.IRIS, GateRight.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("sgcraft:iris")).getOrThrow());
    }

    @Test
    void rulesPastTheCapAndNegativeEnergyAreRefused() {
        final Map<Address, AddressRule> rules = new HashMap<>();
        // The loop stops once the map holds MAX_ENTRIES + 1 entries, one past the cap. Each key is
        // two symbols, i % COUNT then i / COUNT, so keys stay distinct. For example, i = COUNT + 1
        // gives symbols 1 and 1.
        for (int i = 0; rules.size() <= GateProperties.MAX_ENTRIES; i++) {
            rules.put(new Address(List.of(new Symbol(i % Symbol.COUNT), new Symbol(i / Symbol.COUNT))), new AddressRule(true, false));
        }

        // The cap is enforced on encoding, so an oversized map cannot be saved, not only refused
        // when read.
        assertFalse(GateProperties.ADDRESS_RULES.codec().encodeStart(JsonOps.INSTANCE, rules).isSuccess());
        // A capacity of -1 is rejected when read.
        assertFalse(GateProperties.ENERGY_CAPACITY.codec().parse(JsonOps.INSTANCE, new JsonPrimitive(-1L)).isSuccess());
    }
}
