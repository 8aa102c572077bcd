package com.valsalor.sgcraft.api;

/**
 * The outcome of attempting a state-changing operation.
 *
 * <p>The outcome is never just success or failure: an operation can have nothing left to do,
 * be refused, be cancelled, or be impossible outright.
 */
public enum ActionResult {

    /** The operation completed, changing the state of the affected objects. */
    DONE,

    /** The operation was valid but changed nothing. */
    NO_CHANGE,

    /** The acting subject is not permitted to perform the operation. */
    DENIED,

    /** The operation was cancelled. */
    CANCELED,

    /** The operation cannot be performed. */
    NOT_POSSIBLE
}
