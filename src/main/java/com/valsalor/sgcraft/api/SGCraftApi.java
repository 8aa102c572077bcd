package com.valsalor.sgcraft.api;

import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.addressbook.AddressBooks;
import com.valsalor.sgcraft.api.energy.EnergyService;
import com.valsalor.sgcraft.api.event.EventBus;
import com.valsalor.sgcraft.api.gate.Stargates;

import java.util.ServiceLoader;

/**
 * The entry point into the SGCraft API.
 *
 * <p>An instance is obtained through {@link #get()}, which loads the installed implementation.
 * Components are reached through the accessor methods on this interface so that callers are not
 * coupled to any particular implementation.
 */
public interface SGCraftApi {

    /** The version of the SGCraft API. */
    String VERSION = "0.1.0";

    /** The namespace of SGCraft's objects within the game's registries and identifiers. */
    String NAMESPACE = "sgcraft";

    /**
     * Gets the instance of the SGCraft API.
     *
     * @return The instance of the SGCraft API
     * @throws IllegalStateException If no implementation is installed
     */
    static SGCraftApi get() {
        // The holder class is first initialized here, so the service lookup runs on the first call
        // and never when the interface is only loaded.
        return Holder.INSTANCE;
    }

    /**
     * Gets the addressing service.
     *
     * @return The addressing service
     */
    Addressing addressing();

    /**
     * Gets the stargate service.
     *
     * @return The stargate service
     */
    Stargates stargates();

    /**
     * Gets the address book service.
     *
     * @return The address book service
     */
    AddressBooks addressBooks();

    /**
     * Gets the energy service.
     *
     * @return The energy service
     */
    EnergyService energy();

    /**
     * Gets the event bus for SGCraft events.
     *
     * @return The event bus
     */
    EventBus eventBus();

    /**
     * Gets the factory creating causes.
     *
     * @return The cause factory
     */
    Cause.Factory causeFactory();

    /** Lazily loads the instance of the API through the {@link ServiceLoader}. */
    final class Holder {
        /**
         * The first provider found is used, and any others are ignored. A failure while
         * initializing a class leaves it unusable, so after a missing implementation every later
         * call fails too.
         */
        private static final SGCraftApi INSTANCE = ServiceLoader.load(SGCraftApi.class, SGCraftApi.class.getClassLoader()).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation of " + SGCraftApi.class.getName() + " is installed"));

        /**
         * This class holds only the lazily loaded instance and is never instantiated.
         */
        private Holder() {
        }
    }
}
