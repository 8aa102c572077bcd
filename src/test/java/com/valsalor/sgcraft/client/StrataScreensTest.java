/*
 * Checks that the client config's Strata switch decides which screen a machine menu or a tool
 * opens. A naquadah generator is placed and used twice: with the switch off it must open
 * GeneratorScreen, and with it on it must open the Strata generator view. A held PDD is then used
 * with the switch on and must open the Strata PDD page. The config is changed on the client thread
 * inside SavedSettings, and every changed config is built from the one read at the start, so only
 * the switch differs.
 */
package com.valsalor.sgcraft.client;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.client.generator.GeneratorScreen;
import com.valsalor.sgcraft.mod.client.strata.StrataHost;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.client.strata.generator.StrataGeneratorScreen;
import com.valsalor.sgcraft.mod.client.strata.tool.StrataPddScreen;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** With Strata screens switched on in the client config, machine menus and tool states open Strata views. */
class StrataScreensTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void strataScreensOnOpenTheGeneratorAndPddViews() {
        final BlockPos generator = new BlockPos(60200, 64, 60002);
        TestGame.command("tp 60200 64 60000");
        TestGame.command("setblock 60200 64 60002 sgcraft:naquadah_generator_mk1");
        // Settings are taken before any change, and try-with-resources closes them on every way
        // out of the block, failures included.
        try (SavedSettings saved = SavedSettings.take()) {
            final SGClientConfig before = SGClientConfig.get();
            // Switched off, the plain screen opens.
            TestGame.onClient(() -> SGClientConfig.set(strata(before, false)));
            Play.use(generator);
            Play.screen(GeneratorScreen.class);
            Play.closeScreen();

            TestGame.onClient(() -> SGClientConfig.set(strata(before, true)));
            Play.use(generator);
            // Strata views are found through StrataMenuScreen.current rather than the client's
            // screen field, and awaitClient waits, under the given name, until one of the
            // generator's type is present.
            TestGame.awaitClient("the generator's Strata view", () -> StrataMenuScreen.current(StrataGeneratorScreen.class).isPresent());
            Play.closeScreen();

            Play.hold(new ItemStack(SGItems.PDD));
            Play.useItem();
            // The PDD's page is looked up through StrataHost, not StrataMenuScreen, since a tool
            // opens from a state and not from a menu.
            TestGame.awaitClient("the PDD's Strata page", () -> StrataHost.current(StrataPddScreen.class).isPresent());
            Play.closeScreen();
        }
    }

    /**
     * Copies config with its first three fields unchanged and only the last, the Strata switch,
     * set to on.
     */
    private static SGClientConfig strata(final SGClientConfig config, final boolean on) {
        return new SGClientConfig(config.hdEventHorizon(), config.copyAddressOnOpen(), config.soundVolume(), on);
    }
}
