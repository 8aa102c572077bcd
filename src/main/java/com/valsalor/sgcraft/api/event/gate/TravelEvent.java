package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.gate.Stargate;

import net.minecraft.world.entity.Entity;

/**
 * An entity travels through {@link #gate()}.
 */
public interface TravelEvent extends GateEvent {

    /** The traversing entity. */
    Entity traveler();

    /**
     * Before the travel. Cancelable; the destination can be replaced.
     */
    interface Pre extends TravelEvent, Cancelable {

        /** The destination gate. */
        Stargate destination();

        /**
         * Lets a listener send the traveler to another gate before the travel happens.
         */
        void setDestination(Stargate destination);
    }

    /** After the travel. */
    interface Post extends TravelEvent {

        /** The destination gate. */
        Stargate destination();
    }
}
