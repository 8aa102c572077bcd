package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.gate.GatePlacement;

/**
 * A gate is placed.
 */
public interface PlaceGateEvent extends Event {

    /**
     * Before placement. Cancelable; the placement can be replaced.
     */
    interface Pre extends PlaceGateEvent, Cancelable {
        /**
         * Read the current placement, which may already have been replaced by earlier listeners.
         */
        GatePlacement placement();

        /**
         * Replaces the whole placement. GatePlacement copies its fixtures, so later edits to the
         * given buffer have no effect.
         */
        void setPlacement(GatePlacement placement);
    }

    /**
     * After placement.
     */
    interface Post extends PlaceGateEvent, GateEvent {
        /**
         * The placement that was actually carried out.
         */
        GatePlacement placement();
    }
}
