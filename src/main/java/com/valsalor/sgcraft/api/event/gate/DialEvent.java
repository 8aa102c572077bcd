package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Optional;

/**
 * The dialing events of a gate.
 */
public interface DialEvent extends GateEvent {

    /**
     * Address dialed.
     */
    Address address();

    /** Before dialing. Cancelable. */
    interface Pre extends DialEvent, Cancelable {

        /**
         * The dialed gate.
         */
        Stargate target();
    }

    /**
     * Energy cost computation of the dial.
     */
    interface Cost extends DialEvent {

        /** The dialed gate. */
        Stargate target();

        /** Energy cost for locking a chevron. */
        long chevronCost();

        /**
         * Listeners can override each part of the dial cost. Chevron and open costs are whole
         * energy units.
         */
        void setChevronCost(long chevronCost);

        /** Energy cost of opening the connection. */
        long openCost();

        /**
         * The cost to open the connection, separate from the per-chevron cost.
         */
        void setOpenCost(long openCost);

        /** Energy cost per tick. */
        double tickCost();

        /**
         * A double rather than a long, so a per-tick cost can be a fraction of a unit.
         */
        void setTickCost(double tickCost);
    }

    /**
     * A chevron is locked.
     */
    interface LockChevron extends DialEvent {

        /** Index of the chevron. */
        int index();
    }

    /** After resolution of the dial. */
    interface Post extends DialEvent {
        /**
         * Any DialResult other than CONNECTED is a failure. In that case target() can be empty.
         */
        DialResult result();

        /**
         * Target gate, empty if unresolved.
         */
        Optional<Stargate> target();
    }
}
