/*
 * Plays two battery checks in a live game. In the first, a charger is placed by command and its
 * screen is opened through Play; a battery and two naquadah are shift-clicked in, and the
 * client-side menu is polled until charge shows. In the second, the recharge recipe file is
 * decoded straight from the classpath and tried on 2x2 crafting grids on the server thread.
 * Play.reset runs after each test, because both tests drive the same shared player and game.
 */
package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.power.BatteryChargerScreen;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.power.BatteryChargerMenu;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The battery: charged in the charger from burnt naquadah, or on the crafting grid by the recharge recipe. */
class BatteryTest {

    @AfterEach
    void tidy() {
        // Runs after every test, since each test leaves the shared player in whatever state its
        // Play calls put it.
        Play.reset();
    }

    @Test
    void chargerBurnsNaquadahIntoTheBatteryInItsSlot() {
        // The setblock command repeats these coordinates as literals, so a change here must be
        // made there too. The teleport puts the player two blocks south of the charger, within
        // reach for Play.use.
        final BlockPos pos = new BlockPos(40400, 64, 0);
        TestGame.command("setblock 40400 64 0 sgcraft:battery_charger");
        TestGame.command("tp 40400 64 -2");

        Play.use(pos);
        final BatteryChargerScreen screen = Play.screen(BatteryChargerScreen.class);
        Play.shiftIn(new ItemStack(SGItems.BATTERY));
        // Two naquadah go in so that the wait below can tell one was burnt: exactly one must be
        // left in slot 1.
        Play.shiftIn(new ItemStack(SGItems.NAQUADAH, 2));
        // One naquadah fills the store at once; it gives the battery 12.5 a tick.
        TestGame.ticks(100);
        // Polled on the client because the percent reaches the screen only through the menu's
        // synced data. The server tick count alone doesn't prove the screen has caught up.
        TestGame.awaitClient("a tenth of a charge for one naquadah", () -> screen.getMenu().data().get(BatteryChargerMenu.BATTERY_PERCENT) >= 10
                && screen.getMenu().getSlot(1).getItem().getCount() == 1);
    }

    @Test
    void rechargeRecipeAddsEachNaquadahToOneBattery() {
        // The "type" field picks the registered serializer, whose codec decodes the whole file.
        // getOrThrow fails the test at once on a malformed recipe.
        final JsonElement file = RegistryDataLoader.readJson(getClass().getClassLoader().getResource("data/sgcraft/recipe/battery_recharge.json"));
        final CraftingRecipe recipe = (CraftingRecipe) BuiltInRegistries.RECIPE_SERIALIZER
                .getValue(Identifier.parse(file.getAsJsonObject().get("type").getAsString()))
                .codec().codec().parse(JsonOps.INSTANCE, file).getOrThrow();
        final ItemStack battery = new ItemStack(SGItems.BATTERY);
        // The battery starts at 100 rather than empty, so a full result shows the naquadah topped
        // it up.
        BatteryItem.setEnergy(battery, 100);
        final ItemStack naquadah = new ItemStack(SGItems.NAQUADAH);

        // Row-major order: the battery and the naquadah fill the top row, and the bottom row is
        // empty.
        final CraftingInput grid = CraftingInput.of(2, 2, List.of(battery, naquadah, ItemStack.EMPTY, ItemStack.EMPTY));
        // Matching runs on the server thread, against the player's level.
        assertTrue(TestGame.onServer(() -> recipe.matches(grid, TestGame.player().level())));
        // One naquadah is worth far more than a battery holds: the battery comes out full.
        final ItemStack charged = recipe.assemble(grid, TestGame.server().registryAccess());
        assertEquals(BatteryItem.capacity(), BatteryItem.energy(charged), 1e-6);

        // Anything else on the grid, a second battery or no naquadah is some other recipe.
        for (final List<ItemStack> other : List.of(
                List.of(battery, naquadah, new ItemStack(SGItems.NAQUADAH_INGOT), ItemStack.EMPTY),
                List.of(battery, naquadah, battery, ItemStack.EMPTY),
                List.of(battery, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY))) {
            // The three grids hold an extra ingot, a second battery, and no naquadah; none of them
            // may match.
            assertFalse(TestGame.onServer(() -> recipe.matches(CraftingInput.of(2, 2, other), TestGame.player().level())));
        }
    }
}
