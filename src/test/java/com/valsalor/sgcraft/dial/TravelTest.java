/*
 * Walks villagers through an open wormhole to check travel rules. By default the wormhole is one
 * way, so a villager entering the target's side stays put. The dialer's reverse_travel_kills then
 * makes that attempt fatal, and turning off one_way_travel lets the villager through to the
 * dialer. With the target's iris closed, a plain villager dies on the way and one holding a Tollan
 * phase shift device arrives near the target.
 */
package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Travel rules beyond the plain walk through (see GateTravelTest): the one-way wormhole and its
 * reverse kill, and the closed iris at the far end.
 */
class TravelTest {

    @Test
    void oneWayWormholeSendsNothingBackAndKillsWhatTriesWhenSetTo() {
        final SGStargate target = Play.gate(20300, 12000);
        final SGStargate dialer = Play.gate(20000, 12000);
        Play.set(dialer, "requires_power", "false");
        Play.dial(dialer, Play.address(target));
        assertTrue(Play.awaitOpen(dialer));

        // Each villager is walked through only after the setting before it is applied, so the
        // three runs test default, killing and two-way travel in turn.
        final Villager stays = walkThrough(target);
        // Both settings are set on the dialer, though the villagers walk into the target.
        Play.set(dialer, "reverse_travel_kills", "true");
        final Villager killed = walkThrough(target);
        Play.set(dialer, "one_way_travel", "false");
        final Villager sent = walkThrough(target);

        assertTrue(TestGame.onServer(stays::isAlive));
        // The one-way refusal leaves the villager near the target's x of 20300, within two blocks.
        assertEquals(20300, TestGame.onServer(stays::getX), 2.0D);
        assertFalse(TestGame.onServer(killed::isAlive));
        // With two-way travel, the villager comes out near the dialer's x of 20000.
        assertEquals(20000, TestGame.onServer(sent::getX), 2.0D);
        Play.disconnect(dialer);
    }

    @Test
    void closedIrisAtTheFarEndCrushesTravellersButNotPhaseShiftedOnes() {
        final SGStargate target = Play.gate(20300, 14000);
        final SGStargate dialer = Play.gate(20000, 14000);
        Play.set(dialer, "requires_power", "false");
        Play.verb(target, "iris fit");
        Play.verb(target, "iris close");
        // The iris must be fully closed before dialing, so the traveller meets it closed.
        assertTrue(TestGame.tickUntil(100, () -> target.irisState().state() == IrisState.CLOSED));
        Play.dial(dialer, Play.address(target));
        assertTrue(Play.awaitOpen(dialer));

        final Villager crushed = walkThrough(dialer);
        final Villager phased = Play.villager(Vec3.ZERO);
        TestGame.onServer(() -> {
            phased.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SGItems.TOLLAN_PHASE_SHIFT_DEVICE));
            // onServer takes a task that returns a value, so null is returned when there is
            // nothing to give back.
            return null;
        });
        walk(dialer, phased);

        assertFalse(TestGame.onServer(crushed::isAlive));
        assertTrue(TestGame.onServer(phased::isAlive));
        // The phase-shifted villager both survives and comes out near the target.
        assertEquals(20300, TestGame.onServer(phased::getX), 2.0D);
        Play.disconnect(dialer);
    }

    /** A new villager walks into the gate's open front and out of its back. */
    private static Villager walkThrough(final SGStargate gate) {
        // The villager is spawned at the origin and moved to the gate by walk.
        final Villager villager = Play.villager(Vec3.ZERO);
        walk(gate, villager);
        return villager;
    }

    /** Steps the villager from a block in front of the gate's plane to just behind it, a tick apart. */
    private static void walk(final SGStargate gate, final Villager villager) {
        // These are depths in the gate's own frame: 1.0 is a block in front of the plane and -0.4
        // is just behind it. A tick after each move lets the game see the villager cross the
        // plane.
        for (final double z : new double[] {1.0D, -0.4D}) {
            TestGame.onServer(() -> {
                villager.snapTo(gate.frame().toWorld(new Vec3(0.0D, 0.5D, z)), 0.0F, 0.0F);
                return null;
            });
            TestGame.ticks(1);
        }
    }
}
