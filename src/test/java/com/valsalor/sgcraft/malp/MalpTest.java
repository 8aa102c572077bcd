/*
 * Drives the MALP probe through a real client and server. The tests cover placing, naming, opening
 * and picking it up, refusing strangers, pairing it with a console or tablet, driving it and
 * switching its lamp and feed, saving its settings, and reaching it through an open wormhole. The
 * static helpers console, deploy and charged build the shared pieces and are also used by
 * RemoteViewTest. Every test works at x between 32000 and 35000, inside the band that letGo clears
 * of MALPs after each test, along with the open screen, the player's link and any seat.
 */
package com.valsalor.sgcraft.malp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.malp.MalpConfigScreen;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleScreen;
import com.valsalor.sgcraft.mod.client.malp.MalpScreen;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.entity.SeatEntity;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.malp.MalpOptions;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.malp.MalpRegistry;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The MALP probe: deploying and handling it, its console and tablet, driving it, its settings and its signal. */
class MalpTest {

    @AfterEach
    void letGo() {
        Play.closeScreen();
        // Links, riding and entities belong to the server, so this runs on its thread; the null
        // return only satisfies onServer.
        TestGame.onServer(() -> {
            MalpLinks.close(TestGame.player());
            TestGame.player().stopRiding();
            // Other tests list the MALPs the server knows of.
            TestGame.player().level().getEntitiesOfClass(MalpEntity.class, new AABB(30000, -64, -30000000, 39999, 320, 30000000))
                    .forEach(MalpEntity::discard);
            return null;
        });
        Play.reset();
    }

    @Test
    void playerDeploysNamesOpensAndPicksUpTheMalp() {
        final ServerPlayer player = TestGame.player();
        // Four blocks south of where the MALP is set down, close enough to use it.
        TestGame.command("tp 32002 64 32006");
        final MalpEntity malp = deploy(new ItemStack(SGItems.MALP), new BlockPos(32002, 64, 32002));
        final ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal("Scout"));
        Play.hold(tag);
        // Using the MALP with a name tag in hand gives it the tag's name.
        Play.useEntity(malp);
        Play.hold(charged(new ItemStack(SGItems.BATTERY)));
        // A second use, now holding a charged battery, opens the MALP's screen, whose title should
        // carry the new name.
        Play.useEntity(malp);
        final String menu = Play.screen(MalpScreen.class).getTitle().getString();
        Play.closeScreen();
        // The server's registry finding the MALP by its new name shows the rename was recorded
        // there.
        final boolean recorded = TestGame.onServer(() -> MalpRegistry.get(TestGame.server()).byName("Scout").isPresent());

        Play.hold(ItemStack.EMPTY);
        Play.sneak(true);
        // Sneak-use with an empty hand picks the MALP up, which removes the entity.
        Play.useEntity(malp);

        assertEquals("Scout", menu);
        assertTrue(recorded);
        assertTrue(malp.isRemoved());
        // Every slot is searched; orElseThrow fails the test if no MALP item came back.
        final ItemStack carried = TestGame.onServer(() -> inventory(player).stream().filter(stack -> stack.is(SGItems.MALP)).findFirst().orElseThrow());
        assertEquals("Scout", carried.getHoverName().getString());
        // The picked-up item keeps its owner as a data component.
        assertEquals(player.getUUID(), carried.get(SGDataComponents.MALP_OWNER));
        TestGame.onServer(() -> {
            // A count of zero empties the stack, taking the MALP item back out of the inventory.
            carried.setCount(0);
            return null;
        });
    }

    @Test
    void someoneElsesMalpWillNotBeOpenedOrPickedUp() {
        TestGame.command("tp 32502 64 32006");
        final ItemStack item = new ItemStack(SGItems.MALP);
        // A fresh random owner, which is not the player.
        item.set(SGDataComponents.MALP_OWNER, UUID.randomUUID());
        final MalpEntity malp = deploy(item, new BlockPos(32502, 64, 32002));
        final List<String> opened = Play.asPlayer(() -> Play.useEntity(malp));
        Play.sneak(true);
        // Sneaking makes this second use a pick-up attempt.
        final List<String> picked = Play.asPlayer(() -> Play.useEntity(malp));

        assertEquals(List.of("[action bar] This MALP isn't yours"), opened);
        assertEquals(List.of("[action bar] This MALP isn't yours"), picked);
        assertFalse(malp.isRemoved());
        // No screen was opened on the client either.
        assertNull(TestGame.onClient(() -> Minecraft.getInstance().screen));
    }

    @Test
    void malpUsedOnTheConsoleIsPairedAndShownLiveOnItsScreen() {
        final ServerPlayer player = TestGame.player();
        final BlockPos console = console(new BlockPos(32110, 64, 32010));
        final ItemStack item = charged(new ItemStack(SGItems.MALP));
        Play.hold(item);

        // Using the console with the MALP item in hand pairs the item; the same item, deployed
        // next, brings the pairing with it.
        final List<String> paired = Play.use(console, Direction.SOUTH);
        final MalpEntity malp = deploy(item, console.offset(3, 0, 2));
        // A chair in front of the console; the next use of the console leaves the player on a
        // SeatEntity, as checked below.
        Play.useWith(new ItemStack(SGItems.OFFICE_CHAIR), console.offset(0, 0, 1));
        Play.use(console, Direction.SOUTH);

        assertEquals(List.of("[chat] The MALP is paired with this console"), paired);
        assertTrue(player.getVehicle() instanceof SeatEntity);
        assertEquals("MALP Console", Play.screen(MalpConsoleScreen.class).getTitle().getString());
        // The entity records its console as the overworld position of the console's main part.
        assertEquals(GlobalPos.of(Level.OVERWORLD, console), malp.console());
        assertEquals(Optional.of(malp.getUUID()), TestGame.onServer(() -> MalpLinks.selected(player)));
        assertEquals(Optional.of(MalpPayloads.Feed.LIVE), TestGame.onServer(() -> MalpLinks.feed(player)));
    }

    @Test
    void driverMovesTheMalpAndWorksItsLampAndFeedFromTheConsole() {
        final ServerPlayer player = TestGame.player();
        final BlockPos console = console(new BlockPos(32210, 64, 32010));
        final ItemStack item = charged(new ItemStack(SGItems.MALP));
        Play.hold(item);
        Play.use(console, Direction.SOUTH);
        // A floor running fourteen blocks north of the console, the way the MALP will be driven.
        Play.floor(console.offset(2, 0, -14), console.offset(4, 0, 3));
        final MalpEntity malp = deploy(item, console.offset(3, 0, 2));
        // Read before driving so the spend can be checked at the end.
        final double charge = TestGame.onServer(malp::energy);
        Play.use(console, Direction.SOUTH);
        final MalpConsoleScreen screen = Play.screen(MalpConsoleScreen.class);

        // The forward key, held on the console's screen, drives the MALP the way it faces: north.
        TestGame.onClient(() -> screen.keyPressed(new KeyEvent(26, 0, 0)));
        // Waits on the server until the MALP is more than four blocks north of the console.
        TestGame.awaitServer("the MALP driven north", () -> malp.getZ() < console.getZ() - 4);
        // Releasing the key stops the drive before the button clicks.
        TestGame.onClient(() -> screen.keyReleased(new KeyEvent(26, 0, 0)));
        Play.click("Lamp On");
        TestGame.awaitServer("the lamp on", malp::lamp);
        Play.click("Power Down Feed");
        TestGame.awaitServer("the feed off", () -> MalpLinks.feed(player).equals(Optional.of(MalpPayloads.Feed.OFF)));

        // Driving spent some of the MALP's battery.
        assertTrue(TestGame.onServer(malp::energy) < charge);
        // Set down at console x + 3, the MALP stands at the block's centre, x + 3.5; driving
        // straight north must keep it within 0.01 of that.
        assertEquals(console.getX() + 3.5, malp.getX(), 0.01);
    }

    @Test
    void tabletPairedWithTheMalpViewsItOnTheTabletsOwnBattery() {
        final BlockPos at = new BlockPos(32302, 64, 32002);
        TestGame.command("tp 32302 64 32006");
        final MalpEntity malp = deploy(charged(new ItemStack(SGItems.MALP)), at);
        final ItemStack tablet = new ItemStack(SGItems.MALP_TABLET);
        // The tablet carries its own full battery, whose energy is read as the starting charge.
        MalpTabletItem.setBattery(tablet, charged(new ItemStack(SGItems.BATTERY)));
        final double charge = MalpTabletItem.energy(tablet);
        Play.hold(tablet);

        Play.sneak(true);
        // Sneak-use of the tablet on the MALP pairs them, with a reply that names the MALP.
        final List<String> paired = Play.useEntity(malp);
        Play.sneak(false);
        // A plain use of the paired tablet opens the console screen under the tablet's title.
        Play.useItem();
        final String title = Play.screen(MalpConsoleScreen.class).getTitle().getString();
        final Optional<MalpPayloads.Feed> feed = TestGame.onServer(() -> MalpLinks.feed(TestGame.player()));
        // The tablet pays for the live feed when the link closes.
        TestGame.ticks(100);
        Play.closeScreen();
        // The link closes on the server after the screen is shut, so the wait comes before the
        // tablet's charge is read.
        TestGame.awaitServer("the link closed", () -> !MalpLinks.linked(TestGame.player()));
        Play.sneak(true);
        // Sneak-use of the tablet away from the MALP brings up the MALP's own screen, fetched at
        // the end.
        Play.useItem();

        assertEquals(List.of("[action bar] " + malp.displayName() + " is paired with this tablet"), paired);
        assertEquals("MALP Tablet", title);
        assertEquals(Optional.of(MalpPayloads.Feed.LIVE), feed);
        assertTrue(TestGame.onServer(() -> MalpTabletItem.energy(tablet)) < charge);
        Play.screen(MalpScreen.class);
    }

    @Test
    void ownerSavesTheMalpsSettingsAndUnpairsItButOnlyFromNearby() {
        final BlockPos at = new BlockPos(32402, 64, 32002);
        TestGame.command("tp 32402 64 32006");
        final ItemStack item = new ItemStack(SGItems.MALP);
        // The item comes pre-paired with a console position where this test builds nothing, so
        // Unpair has a pairing to clear.
        item.set(SGDataComponents.MALP_CONSOLE, GlobalPos.of(Level.OVERWORLD, new BlockPos(32410, 64, 32010)));
        final MalpEntity malp = deploy(item, at);
        // With no battery in the MALP and power still required, it starts unpowered.
        final boolean flat = malp.powered();
        Play.hold(new ItemStack(SGItems.CONFIGURATOR));

        Play.useEntity(malp);
        Play.screen(MalpConfigScreen.class);
        // Toggles the power requirement off; Save below sends it along with the name typed in.
        Play.click("Requires power");
        TestGame.onClient(() -> {
            Play.widget(EditBox.class, "Name").setValue("Rover");
            return null;
        });
        Play.click("Save");
        // Each click is only a request to the server, hence the wait after it.
        TestGame.awaitServer("the settings saved", () -> !malp.options().powerRequired());
        Play.click("Unpair");
        TestGame.awaitServer("the MALP unpaired", () -> malp.console() == null);
        Play.closeScreen();
        // Twenty-eight blocks south of the MALP, too far for settings to be applied.
        TestGame.command("tp 32402 64 32030");
        // Sent straight as a payload, as a client would send it, so the server's own distance
        // check is what answers.
        final List<String> far = Play.send(new MalpPayloads.ConfigApply(malp.getUUID(), false, MalpOptions.DEFAULTS, Optional.empty()));

        assertEquals("Rover", malp.displayName());
        assertTrue(far.contains("[action bar] That MALP isn't near you"), far.toString());
        assertFalse(flat);
        // With power no longer required, the MALP counts as powered without a battery.
        assertTrue(malp.powered());
    }

    @Test
    void consoleReachesAMalpBeyondRangeOnlyThroughAnOpenWormhole() {
        final ServerPlayer player = TestGame.player();
        final SGStargate near = Play.gate(34000, 34000);
        final SGStargate far = Play.gate(34600, 34000);
        // Only the near gate needs no power, since it is the one that dials.
        Play.set(near, "requires_power", "false");
        final BlockPos console = console(new BlockPos(34010, 64, 34010));
        final ItemStack item = charged(new ItemStack(SGItems.MALP));
        Play.hold(item);
        Play.use(console, Direction.SOUTH);
        // Six hundred blocks off, well past the console's signal range, but close to the far gate.
        TestGame.command("tp 34605 64 34014");
        // Five blocks east of the far gate, set down while the player stands beside it.
        final MalpEntity malp = deploy(item, new BlockPos(34605, 64, 34010));
        // Back in front of the console, on block centres.
        TestGame.command("tp 34010.5 64 34012.5");
        Play.use(console, Direction.SOUTH);
        Play.screen(MalpConsoleScreen.class);
        // Sampled with the gate closed; expected to be NO_SIGNAL.
        final Optional<MalpPayloads.Feed> before = TestGame.onServer(() -> MalpLinks.feed(player));

        // --quick dials at once; awaitOpen waits for the wormhole, and ten ticks let the feed
        // catch up.
        Play.verb(near, "dial " + Play.address(far) + " --quick");
        assertTrue(Play.awaitOpen(near));
        TestGame.ticks(10);
        final Optional<MalpPayloads.Feed> open = TestGame.onServer(() -> MalpLinks.feed(player));
        Play.disconnect(near);
        // Ten more ticks for the feed to notice the wormhole has closed.
        TestGame.ticks(10);

        assertEquals(Optional.of(MalpPayloads.Feed.NO_SIGNAL), before);
        assertEquals(Optional.of(MalpPayloads.Feed.LIVE), open);
        assertEquals(Optional.of(MalpPayloads.Feed.NO_SIGNAL), TestGame.onServer(() -> MalpLinks.feed(player)));
        // Losing the signal keeps the MALP selected on the player's link.
        assertEquals(malp.getUUID(), TestGame.onServer(() -> MalpLinks.selected(player)).orElseThrow());
    }

    /**
     * A MALP console with its main part at {@code at}, facing south, with a charged power unit
     * three blocks west of it; the player is left standing in front of it.
     */
    static BlockPos console(final BlockPos at) {
        // The power unit three blocks west feeds the console.
        final BlockPos unit = at.offset(-3, 0, 0);
        Play.setblock(unit, "sgcraft:power_unit");
        // Loaded to 1000 by command so the console has energy from the start.
        TestGame.command("sgcraft power " + unit.getX() + " " + unit.getY() + " " + unit.getZ() + " set 1000");
        Play.tp(at.offset(0, 0, 2));
        // Yaw 180 faces north, so the console placed next is set facing south, toward the player.
        Play.look(180, 0);
        Play.useWith(new ItemStack(SGItems.MALP_CONSOLE), at);
        return at;
    }

    /** Sets the MALP of {@code item} down at {@code at}, on a patch of floor, and gives it back. */
    static MalpEntity deploy(final ItemStack item, final BlockPos at) {
        // A 3 by 3 patch centred on at, so the MALP has ground under it.
        Play.floor(at.offset(-1, 0, -1), at.offset(1, 0, 1));
        // Used on the block below, the item puts the MALP at at.
        Play.useWith(item, at.below());
        // The search box is the single block at at; getFirst throws if nothing was placed there.
        return TestGame.onServer(() -> TestGame.player().level().getEntitiesOfClass(MalpEntity.class, new AABB(at)).getFirst());
    }

    /** {@code stack} holding a full battery: a battery itself, or a MALP or tablet item carrying one. */
    static ItemStack charged(final ItemStack stack) {
        final ItemStack battery = new ItemStack(SGItems.BATTERY);
        BatteryItem.setEnergy(battery, BatteryItem.capacity());
        // A battery stack is left unchanged, and a new full battery is returned in its place.
        if (stack.is(SGItems.BATTERY)) {
            return battery;
        }
        // Any other stack is given a container holding only the battery, replacing what it held,
        // and is itself returned.
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(battery)));
        return stack;
    }

    private static List<ItemStack> inventory(final ServerPlayer player) {
        final Inventory inventory = player.getInventory();
        // Includes empty slots, as empty stacks.
        return IntStream.range(0, inventory.getContainerSize()).mapToObj(inventory::getItem).toList();
    }
}
