/*
 * Delegates each API service. Addressing, gates and address books are fetched from
 * SGServer.require() on every call, so they throw IllegalStateException when no server is running.
 * The energy service, event bus and cause factory work without a server.
 */
package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.addressbook.AddressBooks;
import com.valsalor.sgcraft.api.energy.EnergyService;
import com.valsalor.sgcraft.api.event.EventBus;
import com.valsalor.sgcraft.api.gate.Stargates;
import com.valsalor.sgcraft.mod.energy.SGEnergyService;
import com.valsalor.sgcraft.mod.event.SGEventBus;

/** The implementation published as {@link SGCraftApi}. Server-bound services resolve the running server's own. */
public final class SGCraftModApi implements SGCraftApi {

    /**
     * This service is created once per API instance and kept in a field, unlike the server-bound
     * services, which are looked up anew on each call.
     */
    private final EnergyService energy = new SGEnergyService();

    @Override
    public Addressing addressing() {
        return SGServer.require().addressing();
    }

    @Override
    public Stargates stargates() {
        return SGServer.require().stargates();
    }

    @Override
    public AddressBooks addressBooks() {
        return SGServer.require().addressBooks();
    }

    @Override
    public EnergyService energy() {
        return this.energy;
    }

    @Override
    public EventBus eventBus() {
        return SGEventBus.get();
    }

    @Override
    public Cause.Factory causeFactory() {
        // A method reference to SimpleCause.of, so every cause this factory builds is a
        // SimpleCause.
        return SimpleCause::of;
    }
}
