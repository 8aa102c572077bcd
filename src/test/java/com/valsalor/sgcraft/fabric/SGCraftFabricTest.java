package com.valsalor.sgcraft.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The mod started as the loader starts it: its commands answer a player and its config is written. */
class SGCraftFabricTest {

    @Test
    void startedModAnswersAPlayersCommand() {
        assertEquals(java.util.List.of("[chat] 0 gates in minecraft:the_end"), TestGame.command("/sgcraft list minecraft:the_end"));
        assertTrue(Files.exists(TestGame.gameDir().resolve("config/sgcraft-server.json")));
    }
}
