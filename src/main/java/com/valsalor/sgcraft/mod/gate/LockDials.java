package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.GlobalPos;

/**
 * Dialling that engages one symbol at a time - the {@code CHEVRONS_LOCK_AS_DIALED} property.
 *
 * <p>A symbol is engaged every {@link #SYMBOL_TICKS} ticks; once all of them are engaged, the gate dials the
 * engaged address as usual.
 */
public final class LockDials {

    /** Ticks between engaging symbols. */
    public static final int SYMBOL_TICKS = 15;

    /** Gates being locked as they are dialled. */
    private static final Map<GlobalPos, LockDial> DIALS = new HashMap<>();

    private LockDials() {
    }

    /**
     * @return whether {@code gate}'s dialling is locked as it goes rather than all at once.
     * @see GateProperties#CHEVRONS_LOCK_AS_DIALED
     */
    public static boolean wanted(final Stargate gate) {
        // Locking on dial takes precedence, so this only applies when that property is off.
        return gate.get(GateProperties.CHEVRONS_LOCK_AS_DIALED).orElse(false)
                && !gate.get(GateProperties.CHEVRONS_LOCK_ON_DIAL).orElse(false);
    }

    /**
     * @return whether a lock-as-dialled dial could be started on {@code gate}.
     * @param failed receives the failed outcome of dialling - or {@link DialResult#BUSY} right away, when
     *               the gate is busy.
     */
    public static boolean start(final Stargate gate, final Address address, final Cause cause, final Consumer<DialResult> failed) {
        // A gate already busy, with symbols engaged, or already in a running dial is refused, so
        // there is at most one dial per position.
        if (gate.state() != GateState.IDLE || !gate.engaged().isEmpty() || DIALS.containsKey(gate.position())) {
            failed.accept(DialResult.BUSY);
            return false;
        }
        if (gate instanceof final SGStargate sg) {
            // The gate is told the address length before the first symbol goes in.
            sg.expectEngaged(address.size());
        }
        final var dial = new LockDial(gate, address, cause, failed);
        DIALS.put(gate.position(), dial);
        // The first symbol is engaged at once, not after the first delay.
        if (!dial.next()) {
            // The dial already ended on its first symbol.
            DIALS.remove(gate.position());
        }
        return true;
    }

    /** Engage the next symbol of every dial that is due one. */
    public static void tick() {
        final var dials = DIALS.values().iterator();
        while (dials.hasNext()) {
            final var dial = dials.next();
            // Example: with 15 ticks per symbol, a seven-symbol address dials its last symbol 90
            // ticks after the first.
            if (++dial.ticks < SYMBOL_TICKS) {
                continue;
            }
            if (!dial.next()) {
                // The iterator's remove is used so the map is not changed in the middle of the
                // loop.
                dials.remove();
            }
        }
    }

    /** Drop every running dial. */
    public static void clear() {
        // Failure callbacks are not run for dials dropped here.
        DIALS.clear();
    }

    private static final class LockDial {

        private final Stargate gate;
        private final Address address;
        private final Cause cause;
        private final Consumer<DialResult> failed;

        /** The next symbol to engage. */
        private int symbol;

        /** Ticks since the last symbol was engaged. */
        private int ticks;

        LockDial(final Stargate gate, final Address address, final Cause cause, final Consumer<DialResult> failed) {
            this.gate = gate;
            this.address = address;
            this.cause = cause;
            this.failed = failed;
        }

        /**
         * Engage the next symbol - or, with all of them in, hand the engaged address to
         * {@link Stargate#dialEngaged}.
         *
         * @return whether the dial is still running; {@code false} once it has failed or finished.
         */
        boolean next() {
            this.ticks = 0;
            // Stop if the gate is gone or something else has engaged symbols meanwhile.
            if (!this.gate.exists() || this.gate.engaged().size() != this.symbol) {
                return false;
            }
            final ActionResult result = this.gate.engage(this.address.get(this.symbol), this.cause);
            if (result != ActionResult.DONE) {
                this.failed.accept(result == ActionResult.DENIED ? DialResult.DENIED : DialResult.INTERRUPTED);
                // A failed symbol disconnects the gate so its partly engaged address is not left
                // in place.
                this.gate.disconnect(this.cause);
                return false;
            }
            if (++this.symbol < this.address.size()) {
                return true;
            }
            // The dial ends here; the outcome arrives later and only failures are reported.
            this.gate.dialEngaged(this.cause).thenAccept(outcome -> {
                if (outcome != DialResult.CONNECTED) {
                    this.failed.accept(outcome);
                }
            });
            return false;
        }

    }

}
