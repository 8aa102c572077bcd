/*
 * Checks that the configurator's apply payload changes the gate at the given position. The chevron
 * count and each property change whose value reads are set, and a change whose value doesn't read
 * is dropped without stopping the others.
 */
package com.valsalor.sgcraft.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.client.tool.ConfiguratorScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.Change;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.ConfiguratorApply;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The configurator's sheet, applied to the gate near the player. */
class ConfiguratorTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void configuratorAppliesTheSheetAndSkipsValuesThatDoNotRead() {
        final SGStargate gate = Play.gate(21000, 6000);
        Play.hold(new ItemStack(SGItems.CONFIGURATOR));

        Play.useItem();
        Play.screen(ConfiguratorScreen.class);
        // Values go as text to be read: "200" reads as a number, while "\"far\"" is a quoted
        // string that the range property is expected not to take. The 8 is the chevron count
        // checked below.
        Play.send(new ConfiguratorApply("minecraft:overworld", gate.position().pos(), "", 8, List.of(
                new Change("sgcraft:open_ticks", Optional.of("200")),
                new Change("sgcraft:dhd_range", Optional.of("\"far\""))), "", false, ""));

        assertEquals(8, TestGame.onServer(gate::chevrons));
        assertEquals(200, TestGame.onServer(() -> gate.get(GateProperties.OPEN_TICKS).orElseThrow()));
        // The gate's own properties are asked, so an empty result means the unreadable change left
        // nothing set on this gate.
        assertEquals(Optional.empty(), TestGame.onServer(
                () -> SGServer.require().stargates().ownProperty(gate.position(), GateProperties.DHD_RANGE)));
    }
}
