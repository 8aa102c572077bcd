/*
 * Checks the machine admin commands on a live server through their chat replies and, for settings,
 * through the saved SGConfig. The first test charges a power unit, raises and lowers a city shield
 * near it, and links, tries to start and unlinks two ring platforms. The second gives a ZPM into
 * the main hand, sets its energy, and checks the refusal when the hand is empty. The third saves
 * range and size options inside SavedSettings and reads them back from the loaded config.
 * Play.reset runs after each test.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The machine commands: power units, ring platforms, shields, ZPMs and dialing computers. */
class MachineCommandsTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void machinesAreChargedLinkedAndRaised() {
        TestGame.command("setblock 52000 64 52000 sgcraft:power_unit");
        // Setting 50000 fills the unit: the next query shows 50000 of 50000.
        assertEquals(List.of("[chat] The power unit at 52000, 64, 52000 now holds 50000 GE"), TestGame.command("sgcraft power 52000 64 52000 set 50000"));
        assertTrue(TestGame.command("sgcraft power 52000 64 52000").getFirst().startsWith("[chat] The power unit at 52000, 64, 52000 holds 50000 of 50000 GE"));
        // One block over has no power unit, so the command is refused there.
        assertEquals(List.of("[chat] There is no power unit there"), TestGame.command("sgcraft power 52001 64 52000"));

        // The shield draws on the power unit beside it.
        TestGame.command("setblock 52002 64 52000 sgcraft:city_shield_generator");
        // All three sizes are 5, so the raise reply shows 5 all around, up and down whatever order
        // the arguments take.
        TestGame.command("sgcraft shields city 52002 64 52000 size 5 5 5");
        assertTrue(TestGame.command("sgcraft shields city 52002 64 52000 raise").getFirst()
            .startsWith("[chat] The city shield at 52002, 64, 52000 is raised, reaching 5 all around, 5 up and 5 down;"));
        assertTrue(TestGame.command("sgcraft shields city 52002 64 52000 lower").getFirst().contains(" is lowered, "));

        TestGame.command("setblock 52100 64 52000 sgcraft:ring_platform");
        TestGame.command("setblock 52100 64 52020 sgcraft:ring_platform");
        final String rings = "sgcraft rings 52100 64 52000 ";
        assertEquals(List.of("[chat] Linked the ring platforms at 52100, 64, 52000 and 52100, 64, 52020"), TestGame.command(rings + "link 52100 64 52020"));
        // strip drops the trailing space so the bare rings command queries the platform.
        assertTrue(TestGame.command(rings.strip()).getFirst().startsWith("[chat] The ring platform at 52100, 64, 52000 is linked to 52100, 64, 52020,"));
        // Nothing here gives the platform energy or naquadah, so start is refused rather than
        // sending.
        assertEquals(List.of("[chat] That ring platform doesn't have the energy, with its naquadah, to send"), TestGame.command(rings + "start"));
        TestGame.command(rings + "unlink");
        // A second unlink is refused, which shows the first one took effect.
        assertEquals(List.of("[chat] That ring platform isn't linked to another"), TestGame.command(rings + "unlink"));
    }

    @Test
    void zpmIsGivenAndCharged() {
        final ServerPlayer player = TestGame.player();
        assertEquals(List.of("[chat] Gave a full ZPM"), TestGame.command("sgcraft zpm give"));
        // give puts the ZPM in the main hand, where the energy command below looks for it.
        assertTrue(ZpmItem.is(player.getItemInHand(InteractionHand.MAIN_HAND)));
        // The reply groups thousands with a comma, while the stored energy is the plain double
        // 1000.0.
        assertEquals(List.of("[chat] The ZPM holds 1,000 GE"), TestGame.command("sgcraft zpm energy 1000"));
        assertEquals(1000.0, ZpmItem.energy(player.getItemInHand(InteractionHand.MAIN_HAND)));
        // With the main hand empty, the same energy command has no ZPM to act on.
        Play.hold(ItemStack.EMPTY);
        assertEquals(List.of("[chat] Hold a ZPM in your main hand"), TestGame.command("sgcraft zpm energy 1000"));
    }

    @Test
    void machineSettingsAreSaved() {
        try (SavedSettings saved = SavedSettings.take()) {
            // Each setting command replies with several lines, so only its name = value line is
            // looked for.
            assertTrue(TestGame.command("sgcraft shields console_range 50").contains("[chat]   console_range = 50"));
            assertTrue(TestGame.command("sgcraft zpm search_range 9").contains("[chat]   search_range = 9"));
            assertTrue(TestGame.command("sgcraft computers history_size 5").contains("[chat]   history_size = 5"));
            // Read from the saved config file, so the checks prove the values were written, not
            // only applied.
            final SGConfig file = TestGame.onServer(SGConfig::load);
            assertEquals(50, file.options().shields().consoleRange());
            assertEquals(9, file.options().zpm().searchRange());
            assertEquals(5, file.options().computers().historySize());
            // Brigadier's bound on the argument refuses 65 before the command runs.
            assertEquals("[chat] Integer must not be more than 64, found 65", TestGame.command("sgcraft computers link_range 65").getFirst());
        }
    }
}
