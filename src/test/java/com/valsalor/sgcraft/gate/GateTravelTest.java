/*
 * Two Milky Way gates are placed 500 blocks apart. Commands select the second gate, switch off its
 * power needs and dial the first gate's address. The player is then teleported through the second
 * gate's plane and must come out at the first gate's x and z.
 */
package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Dialing from one gate to another by command, the wormhole opening and a player walking through. */
class GateTravelTest {

    /** The far gate turns whoever comes out of it to face away from it. */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void playerDialsAndWalksThroughTheWormhole() {
        final ServerPlayer player = TestGame.player();
        // placeGate at z 2000 puts the base at z 2003, as the next line's lookup assumes.
        TestGame.placeGate(2000, 2000, "sgcraft:milky_way");
        TestGame.placeGate(2500, 2000, "sgcraft:milky_way");
        final String address = Play.address(Play.gateAt(new BlockPos(2000, 64, 2003)));
        // Selecting the second gate makes the following property command apply to it.
        TestGame.command("sgcraft select 2500 64 2003");
        TestGame.command("sgcraft property sgcraft:requires_power set false");
        TestGame.command("tp 2490 64 1990");

        final List<String> told = TestGame.command("sgcraft dial " + address + " --quick");
        // Four hundred ticks leave time for the dial and for the wormhole to open.
        TestGame.ticks(400);

        assertTrue(told.getFirst().startsWith("[chat] Dialing"), told.toString());
        // The player is put just before the gate's plane, then a tick later just past it at z
        // 2003.9, so the crossing happens between two ticks.
        TestGame.command("tp 2500.5 64 2002.5");
        TestGame.ticks(1);
        TestGame.command("tp 2500.5 64 2003.9");
        TestGame.ticks(1);
        assertEquals(2000, player.blockPosition().getX());
        assertEquals(2003, player.blockPosition().getZ());
    }
}
