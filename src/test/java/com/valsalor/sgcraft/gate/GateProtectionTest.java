package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Who may break the blocks of a gate, asked through the game's break event. */
class GateProtectionTest {

    /** A player who is no operator can't break someone else's gate; an operator can. */
    @Test
    void onlyAnOperatorBreaksAGateThatIsNotTheirs() {
        final SGStargate gate = Play.gate(11000, 0);
        final BlockPos ring = gate.position().pos().above(4);
        // With no owner, the player who is no operator has no claim to this gate.
        Play.verb(gate, "owner --none");

        // The messages sent to the player while the break is tried are collected.
        final List<String> told = TestGame.told(() -> assertFalse(Play.asPlayer(() -> Play.breakBlock(ring))));

        assertEquals(List.of("[action bar] This gate can't be broken"), told);
        assertTrue(Play.block(ring).getValue(RingBlock.MERGED));
        assertNotNull(Play.gateAt(gate.position().pos()));
        // Without asPlayer the player is an operator, who may break the gate.
        assertTrue(Play.breakBlock(ring));
        assertNull(Play.gateAt(gate.position().pos()));
    }

    /** An invulnerable gate withstands even an operator out of creative mode; a gate's owner may break it. */
    @Test
    void invulnerabilityOverridesAdminsAndOwnersMayBreak() {
        final SGStargate invulnerable = Play.gate(11000, 500);
        Play.set(invulnerable, "invulnerable", "true");
        // The operator here is not in creative mode, so invulnerability holds against them.
        final List<String> told = TestGame.told(() -> assertFalse(Play.breakBlock(invulnerable.position().pos().above(4))));
        assertEquals(List.of("[action bar] This gate is invulnerable. Only a player in creative mode can break it"), told);
        assertNotNull(Play.gateAt(invulnerable.position().pos()));

        // A player who places a gate owns it.
        final BlockPos owned = Play.gate(11000, 1000).position().pos();
        // The gate was placed by this same player, who owns it and so may break it without being
        // an operator.
        assertTrue(Play.asPlayer(() -> Play.breakBlock(owned.above(4))));
        assertNull(Play.gateAt(owned));
    }
}
