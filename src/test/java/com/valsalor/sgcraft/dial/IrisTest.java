/*
 * Drives a gate's iris through its chat commands and checks its state over time. A fitted iris
 * closes, which takes more than 35 ticks but no more than 75. It then puts solid plate entities in
 * the opening, and opening it clears them again. A shield iris refuses to rise without energy,
 * rises when 40 is stored, and drops back to open once that energy is spent down to zero.
 */
package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.entity.IrisPlateEntity;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** A gate's iris and its shield. */
class IrisTest {

    @Test
    void irisClosesOverItsMoveIntoSolidPlatesAndOpensAgain() {
        final SGStargate gate = Play.gate(20000, 18000);
        assertTrue(Play.verb(gate, "iris fit").getFirst().startsWith("[chat] Fitted an iris"));

        assertEquals("[chat] The iris is closing", Play.verb(gate, "iris close").getFirst());
        // After 35 ticks the iris must still be CLOSING, which sets a lower bound on how long
        // closing takes.
        TestGame.ticks(35);
        assertEquals(IrisState.CLOSING, TestGame.onServer(() -> gate.irisState().state()));
        assertTrue(TestGame.tickUntil(40, () -> gate.irisState().state() == IrisState.CLOSED));
        // The plates appear within a few ticks of the CLOSED state, not at the start of the close.
        assertTrue(TestGame.tickUntil(5, () -> plates(gate) > 0));

        assertEquals("[chat] The iris is opening", Play.verb(gate, "iris open").getFirst());
        assertTrue(TestGame.tickUntil(75, () -> gate.irisState().state() == IrisState.OPEN));
        assertTrue(TestGame.tickUntil(5, () -> plates(gate) == 0));
    }

    @Test
    void shieldRisesOnlyWhenItCanBePaidForAndFallsWhenItNoLongerCan() {
        final SGStargate gate = Play.gate(20300, 18000);
        Play.verb(gate, "iris fit shield");

        // With no energy stored yet, this close is ignored and the shield stays OPEN.
        Play.verb(gate, "iris close");
        assertEquals(IrisState.OPEN, TestGame.onServer(() -> gate.irisState().state()));

        Play.verb(gate, "energy set 40");
        assertEquals("[chat] The shield is rising", Play.verb(gate, "iris close").getFirst());
        // The shield rises within 20 ticks and then falls on its own within 100. The 40 units set
        // above are fully used up by then.
        assertTrue(TestGame.tickUntil(20, () -> gate.irisState().state() == IrisState.CLOSED));
        assertTrue(TestGame.tickUntil(100, () -> gate.irisState().state() == IrisState.OPEN));
        assertEquals(0L, TestGame.onServer(() -> gate.energy().stored()));
    }

    /** The iris plates standing in the gate's opening; asked on the server thread. */
    private static int plates(final SGStargate gate) {
        // The box runs between the centres of the frame blocks from (-2, 0, -1) to (2, 4, 1).
        // Inflating it by one block catches plates that overhang those centres.
        final AABB opening = new AABB(gate.frame().block(-2, 0, -1).getCenter(), gate.frame().block(2, 4, 1).getCenter());
        return TestGame.server().overworld().getEntitiesOfClass(IrisPlateEntity.class, opening.inflate(1.0D), plate -> true).size();
    }
}
