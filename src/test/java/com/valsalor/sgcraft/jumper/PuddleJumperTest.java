/*
 * Each test deploys a jumper on a fresh floor at its own x between 37000 and 37700 at z 37000,
 * then boards it by standing in the cabin, looking at a seat and using the entity. It drives the
 * jumper through button presses sent as JumperPayloads, key presses on the client, or using the
 * entity where the player looks. getOut releases any held keys, closes screens, unseats the
 * player, restores their health and discards every jumper in the box around those sites. Each test
 * therefore starts with no jumper left behind.
 */
package com.valsalor.sgcraft.jumper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.client.computer.DialingComputerScreen;
import com.valsalor.sgcraft.mod.client.jumper.JumperHud;
import com.valsalor.sgcraft.mod.client.jumper.JumperKeys;
import com.valsalor.sgcraft.mod.computer.DialerRef;
import com.valsalor.sgcraft.mod.entity.DroneEntity;
import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.JumperPayloads;
import com.valsalor.sgcraft.mod.entity.JumperSeat;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The puddle jumper: placing and boarding it, flying it, its cockpit, drones, computer, shield and cloak, and its HUD. */
class PuddleJumperTest {

    /**
     * The keys are released first, because the flying test leaves them held and they would still
     * be steering.
     */
    @AfterEach
    void getOut() {
        TestGame.onClient(() -> {
            for (final KeyMapping key : new KeyMapping[] {Minecraft.getInstance().options.keyUp, Minecraft.getInstance().options.keyJump}) {
                key.setDown(false);
            }
            return null;
        });
        Play.closeScreen();
        TestGame.onServer(() -> {
            // Off the jumper and the jumper gone at once: a jumper seats whoever stands in its hull each tick.
            TestGame.player().stopRiding();
            // The shield test's blast reaches the pilot too.
            TestGame.player().setHealth(TestGame.player().getMaxHealth());
            // This box takes in every deploy site in the class.
            TestGame.player().level().getEntitiesOfClass(PuddleJumperEntity.class, new AABB(37000, 0, 37000, 39999, 320, 39999))
                    .forEach(PuddleJumperEntity::discard);
            return null;
        });
        Play.reset();
    }

    @Test
    void playerPlacesWorksTheHatchBoardsAndPicksUpTheJumper() {
        final ServerPlayer player = TestGame.player();
        // The first use opens the hatch and the second shuts it; each state is read straight after
        // its use.
        final PuddleJumperEntity jumper = deploy(new BlockPos(37000, 64, 37000));
        Play.useEntity(jumper);
        final boolean opened = jumper.hatchOpen();
        Play.useEntity(jumper);
        final boolean shut = !jumper.hatchOpen();

        board(jumper, JumperSeat.HELM);
        final JumperSeat seat = TestGame.onServer(() -> jumper.seatOf(player));
        final boolean aboard = player.getVehicle() == jumper;
        TestGame.onServer(() -> {
            player.stopRiding();
            return null;
        });
        // Standing about ten blocks north of the jumper keeps the player outside its hull, where
        // it would otherwise seat them again.
        TestGame.command("tp 37000.5 64 36990.5");
        Play.sneak(true);
        // Using the jumper while sneaking picks it up, so the jumper is removed and the item goes
        // into the inventory.
        Play.useEntity(jumper);

        assertTrue(opened);
        assertTrue(shut);
        assertTrue(aboard);
        assertEquals(JumperSeat.HELM, seat);
        assertTrue(jumper.isRemoved());
        assertTrue(TestGame.onServer(() -> {
            // Every inventory slot is scanned, then the inventory is cleared so later tests don't
            // carry the item.
            final boolean carried = java.util.stream.IntStream.range(0, player.getInventory().getContainerSize())
                    .anyMatch(slot -> player.getInventory().getItem(slot).is(SGItems.PUDDLE_JUMPER));
            player.getInventory().clearContent();
            return carried;
        }));
    }

    @Test
    void pilotFliesTheJumperUpAndAheadWithTheMovementKeys() {
        final PuddleJumperEntity jumper = deploy(new BlockPos(37100, 64, 37000));
        board(jumper, JumperSeat.HELM);
        // A key press travels from the client, so the drive coming on is awaited on the server.
        press(JumperKeys.POWER);
        TestGame.awaitServer("the drive on", jumper::powered);

        TestGame.onClient(() -> {
            Minecraft.getInstance().options.keyUp.setDown(true);
            // Jump is held with forward: the jumper must climb more than three blocks above its
            // deploy height while moving south past z 37010.
            Minecraft.getInstance().options.keyJump.setDown(true);
            return null;
        });
        TestGame.awaitServer("the jumper up and ahead", () -> jumper.getZ() > 37010 && jumper.getY() > 67);
        TestGame.awaitServer("the drive pods out", jumper::podsOut);
        // Asking for the cargo door in flight is refused with a message, and the hatch stays shut.
        final List<String> door = Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.DOOR));

        assertTrue(door.contains("[action bar] Stop the jumper to lower its cargo door"), door.toString());
        assertFalse(jumper.hatchOpen());
    }

    @Test
    void cockpitButtonsAnswerThePilotAndTheWeaponsOperator() {
        final ServerPlayer player = TestGame.player();
        final PuddleJumperEntity jumper = deploy(new BlockPos(37200, 64, 37000));
        board(jumper, JumperSeat.HELM);
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.WEAPONS));
        // The weapons press came before any power, so armed is read here as false.
        final boolean armedWithoutPower = jumper.armed();
        // The power button's spot is hull-local; toWorld turns it by the jumper's yaw in radians
        // so the player looks at it in world space, and using the entity then presses it.
        lookAt(jumper.position().add(JumperHull.toWorld(PuddleJumperEntity.Button.POWER.at(), jumper.getYRot() * Mth.DEG_TO_RAD)));
        Play.useEntity(jumper);
        // Pressing the power button switches on both the drive and the headlights, and both are
        // read together.
        final boolean lit = jumper.powered() && jumper.headlights();
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.HEADLIGHTS));
        // The cargo door only opens once the jumper has stood still for a moment.
        TestGame.ticks(10);
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.DOOR));

        // Looking at the dialer's seat and using the jumper moves the player from the helm to that
        // seat.
        lookAt(seat(jumper, JumperSeat.DIALER));
        Play.useEntity(jumper);
        // Power and weapons pressed from the dialer's seat leave the jumper powered and armed, as
        // the assertions below check.
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.POWER));
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.WEAPONS));

        assertFalse(armedWithoutPower);
        assertTrue(lit);
        assertFalse(jumper.headlights());
        assertTrue(jumper.hatchOpen());
        assertEquals(JumperSeat.DIALER, TestGame.onServer(() -> jumper.seatOf(player)));
        assertTrue(jumper.powered());
        assertTrue(jumper.armed());
    }

    @Test
    void droneFliesAtTheLockedTargetOnlyWithFriendlyFireForANonHostile() {
        final PuddleJumperEntity jumper = deploy(new BlockPos(37300, 64, 37000));
        // The floor under the villager lies 15 to 25 blocks ahead of the jumper's nose.
        Play.floor(new BlockPos(37298, 64, 37015), new BlockPos(37302, 64, 37025));
        final Villager villager = Play.villager(new Vec3(37300.5, 64, 37020.5));
        board(jumper, JumperSeat.HELM);
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.POWER));
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.WEAPONS));
        TestGame.ticks(20);
        Play.send(new JumperPayloads.Target(villager.getId()));

        // With friendly fire off, firing at the villager launches nothing, so the drone count
        // stays full.
        Play.send(new JumperPayloads.Fire(villager.getId()));
        final int spared = jumper.drones();
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.FRIENDLY_FIRE));
        Play.send(new JumperPayloads.Fire(villager.getId()));
        // A drone must be found within eight blocks of the hull straight after the second shot.
        final boolean launched = TestGame.onServer(() -> !TestGame.player().level().getEntitiesOfClass(DroneEntity.class, jumper.getBoundingBox().inflate(8)).isEmpty());
        TestGame.ticks(40);

        assertEquals(PuddleJumperEntity.DRONES, spared);
        assertEquals(villager.getId(), jumper.target());
        assertTrue(launched);
        // Exactly one drone is spent, on the shot with friendly fire on.
        assertEquals(PuddleJumperEntity.DRONES - 1, jumper.drones());
        assertTrue(villager.isRemoved() || villager.getHealth() < villager.getMaxHealth());
        // The villager is discarded if it survived, so it doesn't stay in the shared world.
        TestGame.onServer(() -> {
            villager.discard();
            return null;
        });
    }

    @Test
    void copilotDialsTheGateAheadFromTheJumpersComputerOnceItsDriveIsOn() {
        final SGStargate gate = Play.gate(37400, 36980);
        final String far = Play.address(Play.gate(37900, 36980));
        Play.set(gate, "requires_power", "false");
        final PuddleJumperEntity jumper = deploy(new BlockPos(37400, 64, 37000));
        board(jumper, JumperSeat.HELM);

        // With the drive off, the computer is refused with a message and opens no screen.
        final List<String> dark = Play.send(new JumperPayloads.Computer());
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.POWER));
        Play.send(new JumperPayloads.Computer());
        final DialingComputerScreen screen = Play.screen(DialingComputerScreen.class);
        // The address typed on the terminal's keyboard (its dashes are no symbols and are left out), then Return.
        TestGame.onClient(() -> {
            // Each character of the address goes in as a typed character event on the client.
            far.chars().forEach(symbol -> screen.charTyped(new CharacterEvent(symbol, 0)));
            return screen.keyPressed(new KeyEvent(40, 0, 0));
        });
        TestGame.awaitServer("the dial started", () -> gate.state() != GateState.IDLE);
        // Once the dial has started, the gate has up to 2000 ticks to connect.
        assertTrue(TestGame.tickUntil(2000, () -> gate.state() == GateState.CONNECTED));

        assertTrue(dark.contains("[action bar] The computer is dark with the drive off"), dark.toString());
        assertEquals(DialerRef.ABOARD, screen.computer());
        // The dial the jumper's computer made is the newest entry in its dialer history.
        assertEquals(far, jumper.dialer().history().getFirst().address());
        Play.disconnect(gate);
    }

    @Test
    void shieldTakesTheBlowOutOfTheGeneratorAndNeverRunsWithTheCloak() {
        final PuddleJumperEntity jumper = deploy(new BlockPos(37500, 64, 37000));
        board(jumper, JumperSeat.HELM);
        // The cloak is asked for before any power and refused, with the message checked below.
        final List<String> off = Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.CLOAK));
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.POWER));
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.CLOAK));
        final boolean cloaked = jumper.cloaked();
        // Raising the shield drops the cloak, so cloaked is read as true before this press and
        // false after it.
        Play.send(new JumperPayloads.Press(PuddleJumperEntity.Button.SHIELD));
        // The generator's charge just before the blast is the baseline for its loss.
        final double charge = TestGame.onServer(jumper::generatorEnergy);

        TestGame.onServer(() -> {
            // The blast's centre is three blocks from the jumper, at power 2, and it leaves blocks
            // untouched.
            TestGame.player().level().explode(null, null, null, 37503.0, 65, 37000.5, 2F, false, Level.ExplosionInteraction.NONE);
            return null;
        });

        assertTrue(off.contains("[action bar] The cloak generator needs the drive on"), off.toString());
        assertTrue(cloaked);
        assertTrue(jumper.shieldUp());
        assertFalse(jumper.cloaked());
        // The blow costs the generator far more than the shield's own drain over a tick or two.
        assertTrue(charge - TestGame.onServer(jumper::generatorEnergy) > 10, () -> charge + " -> " + jumper.generatorEnergy());
        // The shield took the blow, so the hull records no damage.
        assertEquals(0F, jumper.getDamage());
    }

    @Test
    void pilotStandsUpBesideTheSeatAfterABlastPushedTheJumper() {
        final ServerPlayer player = TestGame.player();
        final PuddleJumperEntity jumper = deploy(new BlockPos(37700, 64, 37000));
        board(jumper, JumperSeat.HELM);
        press(JumperKeys.POWER);
        TestGame.awaitServer("the drive on", jumper::powered);
        TestGame.onServer(() -> {
            // The same blast as in the shield test, here with no shield up, pushes the jumper.
            player.level().explode(null, null, null, 37703.0, 65, 37000.5, 2F, false, Level.ExplosionInteraction.NONE);
            return null;
        });
        TestGame.ticks(5);

        // Leaving the seat returns the spot where the player stood up, read in the same server
        // call.
        final Vec3 aisle = TestGame.onServer(() -> {
            player.stopRiding();
            return player.position();
        });
        TestGame.ticks(40);

        assertNull(player.getVehicle());
        // Forty ticks later the player is unseated and still within 1e-6 of that spot.
        assertEquals(0, player.position().distanceTo(aisle), 1e-6);
    }

    @Test
    void seatedPilotGetsTheCockpitHudInPlaceOfTheHotbar() {
        final PuddleJumperEntity jumper = deploy(new BlockPos(37600, 64, 37000));
        // Before boarding, the hotbar isn't replaced.
        final boolean before = TestGame.onClient(PuddleJumperTest::hotbarReplaced);

        board(jumper, JumperSeat.HELM);
        TestGame.awaitClient("the player aboard", () -> Minecraft.getInstance().player.getVehicle() instanceof PuddleJumperEntity);
        TestGame.onClient(() -> {
            // Extracting the registered HUD elements into a fresh frame draws one frame while
            // seated, so the HUD's state can be read afterwards.
            HudElementRegistry.extractRenderState(frame(), Minecraft.getInstance().getDeltaTracker());
            return null;
        });

        assertFalse(before);
        assertTrue(TestGame.onClient(PuddleJumperTest::hotbarReplaced));
        assertTrue(TestGame.onClient(JumperHud::vitalsShown));
    }

    /** Sets a jumper down at {@code at} on a floor, nose to the south, from behind it; gives it back. */
    private static PuddleJumperEntity deploy(final BlockPos at) {
        // The floor reaches four blocks to each side, from nine behind to eight ahead, so it
        // covers the jumper and the player's standing spot.
        Play.floor(at.offset(-4, 0, -9), at.offset(4, 0, 8));
        Play.tp(at.offset(0, 0, -8));
        // Yaw 0 faces south, and the jumper is set down facing the way the player looks.
        Play.look(0, 0);
        Play.useWith(new ItemStack(SGItems.PUDDLE_JUMPER), at.below());
        // The first jumper in the block at {@code at} is the one just placed.
        return TestGame.onServer(() -> TestGame.player().level().getEntitiesOfClass(PuddleJumperEntity.class, new AABB(at)).getFirst());
    }

    /** Steps into the jumper's cabin and takes {@code seat}, looking at it. */
    private static void board(final PuddleJumperEntity jumper, final JumperSeat seat) {
        // The cabin point is given in hull coordinates and turned into world space by the jumper's
        // yaw in radians.
        final Vec3 cabin = jumper.position().add(JumperHull.toWorld(new Vec3(0, 0.25, -1.5), jumper.getYRot() * Mth.DEG_TO_RAD));
        TestGame.command("tp " + cabin.x + " " + cabin.y + " " + cabin.z);
        lookAt(seat(jumper, seat));
        Play.useEntity(jumper);
        // After a tick, boarding is awaited on the client, so later client checks see the player
        // seated.
        TestGame.ticks(1);
        TestGame.awaitClient("the player aboard", () -> Minecraft.getInstance().player.getVehicle() instanceof PuddleJumperEntity);
    }

    /** Where the player looks to take a seat. */
    private static Vec3 seat(final PuddleJumperEntity jumper, final JumperSeat seat) {
        // The seat's hull offset is raised half a block and turned by the negated yaw with
        // Vec3.yRot, to give the world point to look at.
        return jumper.position().add(seat.offset().add(0, 0.5, 0).yRot(-jumper.getYRot() * Mth.DEG_TO_RAD));
    }

    private static void lookAt(final Vec3 point) {
        TestGame.onServer(() -> {
            // The player's eyes are aimed at the point on the server, where entity use is
            // resolved.
            TestGame.player().lookAt(EntityAnchorArgument.Anchor.EYES, point);
            return null;
        });
    }

    /** Taps a key of the jumper's own controls. */
    private static void press(final KeyMapping key) {
        TestGame.onClient(() -> {
            // The key goes down and straight back up in one call on the client, so it is never
            // left held.
            key.setDown(true);
            key.setDown(false);
            return null;
        });
    }

    private static GuiGraphicsExtractor frame() {
        // A 480 by 270 frame over an empty render state serves both for the HUD extraction and for
        // the hotbar check.
        return new GuiGraphicsExtractor(new GuiRenderState(), 480, 270);
    }

    private static boolean hotbarReplaced() {
        // A true result is read here as the jumper HUD drawing in place of the hotbar.
        return JumperHud.extractHotbar(frame(), Minecraft.getInstance().getDeltaTracker());
    }
}
