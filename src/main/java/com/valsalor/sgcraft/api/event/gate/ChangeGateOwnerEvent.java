package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;

import java.util.Optional;
import java.util.UUID;

/**
 * The ownership of a gate changes.
 */
public interface ChangeGateOwnerEvent extends GateEvent {

    /** The former owner, if any. */
    Optional<UUID> oldOwner();

    /** The new owner, if any. */
    Optional<UUID> newOwner();

    /**
     * Canceling keeps the old owner. No setter exists, so the new owner cannot be replaced.
     */
    interface Pre extends ChangeGateOwnerEvent, Cancelable {}

    /**
     * Not cancelable.
     */
    interface Post extends ChangeGateOwnerEvent {}
}
