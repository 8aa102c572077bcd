/*
 * Looks up SGCraft's built-in gate types, iris, address reaches, gate property, energy sources and
 * the player address book provider in the server's registries. Also checks that an energy bridge's
 * rate follows the server settings: the test edits the settings file, reloads it, and relies on
 * SavedSettings to put the config and files back, so the rate returns to its default afterwards.
 */
package com.valsalor.sgcraft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.address.AddressReaches;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.addressbook.AddressBookSource;
import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The registries other mods look SGCraft's parts up in, and add their own to. */
class RegistriesTest {

    /**
     * Builds an identifier in the API's namespace, so id("zpm") names the mod's own zpm entry.
     */
    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, path);
    }

    @Test
    void builtInPartsAreRegistered() {
        final RegistryAccess registries = TestGame.server().registryAccess();
        for (final var type : List.of(GateTypes.MILKY_WAY, GateTypes.PEGASUS, GateTypes.UNIVERSE, GateTypes.ORI)) {
            // The type is the failure message, telling which gate type is missing.
            assertTrue(registries.lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(type).isPresent(), type.toString());
        }
        assertTrue(registries.lookupOrThrow(SGCraftRegistries.IRIS_TYPE).get(IrisTypes.SHIELD).isPresent());
        // Each reach maps to its address length: 7 symbols within one world, 8 within a group, 9
        // across groups.
        Map.of(AddressReaches.SAME_WORLD, 7, AddressReaches.SAME_GROUP, 8, AddressReaches.OTHER_GROUP, 9).forEach((reach, symbols) ->
            assertEquals(symbols, registries.lookupOrThrow(SGCraftRegistries.ADDRESS_REACH).getOrThrow(reach).value().symbolCount()));
        // The registry holds the very constant, not an equal copy.
        assertSame(GateProperties.REQUIRES_POWER, registries.lookupOrThrow(SGCraftRegistries.GATE_PROPERTY).getOptional(id("requires_power")).orElseThrow());
        for (final String source : List.of("dhd_fuel", "power_unit", "naquadah_generator", "zpm")) {
            assertTrue(registries.lookupOrThrow(SGCraftRegistries.ENERGY_SOURCE_PROVIDER).getOptional(id(source)).isPresent(), source);
        }
        // Asked on the server thread since the provider reads the player; getFirst throws if the
        // provider gives no book.
        final List<AddressBook> books = TestGame.onServer(() -> registries.lookupOrThrow(SGCraftRegistries.ADDRESS_BOOK_PROVIDER)
            .getOptional(id("player")).orElseThrow().booksFor(TestGame.player()));
        assertEquals(AddressBookSource.PLAYER, books.getFirst().source().kind());
    }

    @Test
    void bridgeRateFollowsTheSettings() {
        final EnergyBridge direct = TestGame.server().registryAccess().lookupOrThrow(SGCraftRegistries.ENERGY_BRIDGE).getOptional(id("direct")).orElseThrow();
        // With no setting for it, the direct bridge passes energy at a rate of 1.0.
        assertEquals(1.0, TestGame.onServer(() -> SGCraftApi.get().energy().rate(direct)));
        // Closing SavedSettings at the end of this block restores the server's config, the client
        // config and the settings files.
        try (SavedSettings saved = SavedSettings.take()) {
            // The server owner sets the bridge's rate in the settings file, and the server takes it up.
            TestGame.onServer(() -> {
                SGConfig.edit(json -> {
                    // Creates the energy and bridge_rates objects only when absent, so other
                    // settings in them are kept.
                    final JsonObject energy = json.has("energy") ? json.getAsJsonObject("energy") : new JsonObject();
                    final JsonObject rates = energy.has("bridge_rates") ? energy.getAsJsonObject("bridge_rates") : new JsonObject();
                    rates.addProperty("sgcraft:direct", 2.5);
                    energy.add("bridge_rates", rates);
                    json.add("energy", energy);
                });
                // Reloads the edited file and hands it to the gates, the same call SavedSettings
                // uses to put the old config back.
                SGServer.require().stargates().useConfig(SGConfig.load());
                return null;
            });
            assertEquals(2.5, TestGame.onServer(() -> SGCraftApi.get().energy().rate(direct)));
        }
        // Back at 1.0 once the saved settings were restored.
        assertEquals(1.0, TestGame.onServer(() -> SGCraftApi.get().energy().rate(direct)));
    }
}
