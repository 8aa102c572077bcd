package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Events around gate access control.
 */
public interface AccessEvent extends GateEvent {

    /**
     * The gate evaluated a player's right to use it.
     */
    interface CheckPlayer extends AccessEvent {

        /** The player whose right is checked, if any. */
        Optional<UUID> player();

        /** The right checked. */
        GateRight right();

        /** Whether the right is granted. */
        boolean allowed();

        /** Grants or denies the right. */
        void setAllowed(boolean allowed);
    }

    /**
     * The gate decided whether to accept a connection with another gate.
     */
    interface CheckConnection extends AccessEvent {

        /** The other gate of the connection evaluated. */
        Stargate other();

        /** Whether the connection comes in from {@code other}. */
        boolean incoming();

        /** Whether the connection is accepted. */
        boolean allowed();

        /** Accepts or refuses the connection. */
        void setAllowed(boolean allowed);
    }

    /**
     * The address rule of the gate changes.
     */
    interface ChangeAddressRule extends AccessEvent {

        /** The address of the rule, if any. */
        Optional<Address> address();

        /** Old rule, if any. */
        Optional<AddressRule> oldRule();

        /** New rule, if any. */
        Optional<AddressRule> newRule();

        /**
         * Fired before the rule changes. Listeners can cancel it or swap the rule through
         * setNewRule. An empty Optional means no rule.
         */
        interface Pre extends ChangeAddressRule, Cancelable {
            /**
             * Replaces the rule to apply.
             *
             * @param newRule the rule which will be applied
             */
            void setNewRule(Optional<AddressRule> newRule);
        }

        /**
         * Fired after the change. It is read-only and cannot be canceled.
         */
        interface Post extends ChangeAddressRule {}
    }

    /**
     * The rights on the gate change.
     */
    interface ChangeRights extends AccessEvent {

        /**
         * The affected player, if any.
         */
        Optional<UUID> player();

        /**
         * Rights before the change.
         */
        Optional<Set<GateRight>> oldRights();

        /**
         * Rights after the change.
         */
        Optional<Set<GateRight>> newRights();

        /**
         * Fired before the rights change. Listeners can cancel it or replace the rights with
         * setNewRights. An empty Optional means no rights set.
         */
        interface Pre extends ChangeRights, Cancelable {
            /**
             * Replaces the rights to apply.
             *
             * @param newRights the rights which will be applied
             */
            void setNewRights(Optional<Set<GateRight>> newRights);
        }

        /**
         * Fired after the change. It is read-only, so it only reports the rights finally applied.
         */
        interface Post extends ChangeRights {}
    }
}
