package com.valsalor.sgcraft.api.access;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.UUID;

/**
 * The rules governing who may do what with a single {@link Stargate}.
 */
public interface GateAccess {

    /**
     * Gets whether incoming connections from the given gate are allowed.
     *
     * @param gate The gate
     * @return True when the connection is allowed
     */
    boolean allowsIncoming(Stargate gate);

    /**
     * Gets whether outgoing connections to the given gate are allowed.
     *
     * @param gate The gate
     * @return True when the connection is allowed
     */
    boolean allowsOutgoing(Stargate gate);

    /**
     * Gets whether the given player is permitted to exercise the given right.
     *
     * @param subject The player
     * @param right The right
     * @return True when the player is permitted
     */
    boolean allows(UUID subject, GateRight right);

    /**
     * Gets whether the given cause is permitted to exercise the given right.
     *
     * @param cause The cause of the attempt
     * @param right The right
     * @return True when the attempt may proceed
     */
    boolean allows(Cause cause, GateRight right);

    /**
     * Gets whether the given cause may manage the access rules of the gate.
     *
     * @param cause The cause of the attempt
     * @return True when the cause may manage the gate
     */
    boolean mayManage(Cause cause);
}
