package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Dialing from one gate to another by command, the wormhole opening and a player walking through. */
class GateTravelTest {

    @Test
    void playerDialsAndWalksThroughTheWormhole() {
        final ServerPlayer player = TestGame.player();
        TestGame.command("tp 2000 64 2000");
        TestGame.command("sgcraft place sgcraft:milky_way");
        TestGame.command("tp 2500 64 2000");
        TestGame.command("sgcraft place sgcraft:milky_way");
        // "  From this world: <address> <glyphs> <dial link>"
        final String address = TestGame.command("sgcraft gate 2000 64 2003 address").get(1).split(": ")[1].split(" ")[0];
        TestGame.command("sgcraft select 2500 64 2003");
        TestGame.command("sgcraft property sgcraft:requires_power set false");
        TestGame.command("tp 2490 64 1990");

        final List<String> told = TestGame.command("sgcraft dial " + address + " --quick");
        TestGame.ticks(400);

        assertTrue(told.getFirst().startsWith("[chat] Dialing"), told.toString());
        TestGame.command("tp 2500.5 64 2002.5");
        TestGame.ticks(1);
        TestGame.command("tp 2500.5 64 2003.9");
        TestGame.ticks(1);
        assertEquals(2000, player.blockPosition().getX());
        assertEquals(2003, player.blockPosition().getZ());
    }
}
