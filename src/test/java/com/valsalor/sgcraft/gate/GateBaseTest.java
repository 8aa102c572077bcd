package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.client.gate.GateAddressScreen;
import com.valsalor.sgcraft.mod.client.gate.GateBaseScreen;
import com.valsalor.sgcraft.mod.entity.IrisPlateEntity;
import com.valsalor.sgcraft.mod.gate.GateBaseMenu;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The gate base: its menu opened from the ring, and the upkeep its block entity does every tick. */
class GateBaseTest {

    /** The base screen's height, in GUI pixels; the address sits 24 to 68 pixels below its top. */
    private static final int SCREEN_HEIGHT = 208;

    /**
     * Runs after every test in this class, so one test's changes made through Play don't carry
     * into the next.
     */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    /** Using a formed ring with an empty hand opens the base's menu, whose address a click copies. */
    @Test
    void usingTheRingOpensTheBaseWithACopyableAddress() {
        // Each test here uses its own site on x 13000, 500 blocks apart along z, so their gates
        // never meet.
        final SGStargate gate = Play.gate(13000, 0);
        final String address = Play.address(gate);

        // Four blocks above the base stands a block of the ring; using it with an empty hand is
        // what opens the menu.
        Play.use(gate.position().pos().above(4));
        Play.screen(GateBaseScreen.class);
        assertTrue(TestGame.onServer(() -> TestGame.player().containerMenu instanceof GateBaseMenu));
        TestGame.onClient(() -> {
            // Emptied first, so the clipboard can only match the address through the click below.
            Minecraft.getInstance().keyboardHandler.setClipboard("");
            return null;
        });
        // The click sits inside the awaited check, so it is made again on each try until the copy
        // shows.
        TestGame.awaitClient("the address copied", () -> {
            final Screen screen = Minecraft.getInstance().screen;
            // The screen's top is (height - 208) / 2, in whole pixels, and 40 below it falls
            // inside the address band of 24 to 68. With a height of 270: 31 + 40 = 71.
            screen.mouseClicked(new MouseButtonEvent(screen.width / 2.0, (screen.height - SCREEN_HEIGHT) / 2 + 40.0,
                    new MouseButtonInfo(MouseButtonEvent.LEFT, 0)), false);
            return address.equals(Minecraft.getInstance().keyboardHandler.getClipboard());
        });
    }

    /** Only the address shows, with no menu, to a player who may not configure the gate and for a gate lying flat. */
    @Test
    void noMenuForAPlayerWhoMayNotConfigureOrForAFlatGate() {
        final SGStargate standing = Play.gate(13000, 500);
        // With no owner, a player who is no operator may not configure this gate.
        Play.verb(standing, "owner --none");
        final SGStargate flat = Play.gate(13000, 1000, "9 2 face_up");

        for (final Runnable use : List.<Runnable>of(
                () -> Play.asPlayer(() -> Play.use(standing.position().pos().above(4))),
                () -> Play.use(flat.position().pos().offset(0, 0, 4)))) {
            use.run();
            Play.screen(GateAddressScreen.class);
            assertFalse(TestGame.onServer(() -> TestGame.player().containerMenu instanceof GateBaseMenu));
            // Closed before the next use, so the next screen check sees a screen that use opened.
            Play.closeScreen();
        }
    }

    /** Every tick the base spawns iris plates while its iris is shut and clears them once it opens; a formed base registers its gate again. */
    @Test
    void theBaseKeepsItsIrisPlatesAndItsRegistration() {
        final SGStargate gate = Play.gate(13000, 1500);
        final BlockPos base = gate.position().pos();
        Play.verb(gate, "iris fit metal");
        Play.verb(gate, "iris close");
        // 80 ticks gives the base's per-tick upkeep time to spawn the plates.
        TestGame.ticks(80);
        assertFalse(plates(base).isEmpty(), "the shut iris has plates");
        Play.verb(gate, "iris open");
        TestGame.ticks(80);
        assertTrue(plates(base).isEmpty(), "the open iris has none");

        // A formed base whose gate the server does not know, as after a load, registers it again.
        TestGame.onServer(() -> {
            SGServer.require().stargates().store().remove(GlobalPos.of(Level.OVERWORLD, base));
            return null;
        });
        // 20 ticks gives the formed base time to register its gate again.
        TestGame.ticks(20);
        assertNotNull(Play.gateAt(base));
    }

    /** A plate that goes in the tick the iris comes off doesn't leave the others standing. */
    @Test
    void irisTakenOffJustAsAPlateWentLeavesNoPlateStanding() {
        final SGStargate gate = Play.gate(13000, 2000);
        final BlockPos base = gate.position().pos();
        Play.verb(gate, "iris fit metal");
        Play.verb(gate, "iris close");
        TestGame.ticks(80);
        final IrisPlateEntity gone = plates(base).getFirst();
        // The discard and the iris removal run in one server task, so both land in the same tick.
        TestGame.onServer(() -> {
            gone.discard();
            return gate.remove(GateProperties.IRIS, Cause.of(TestGame.player()));
        });
        // The base has only two ticks to clear the plates left standing.
        TestGame.ticks(2);
        assertTrue(plates(base).isEmpty());
    }

    /** A supergate's base menu shows the ZPMs in its slots. */
    @Test
    void supergateBaseMenuCountsItsZpms() {
        final SGStargate gate = Play.gate(13000, 2500, "9 4");
        final StargateBaseBlockEntity base = Play.blockEntity(gate.position().pos());
        TestGame.onServer(() -> {
            base.zpms().setItem(0, ZpmItem.full(false));
            return null;
        });
        // A supergate's ring is reached eight blocks above its base, where a standard ring's is
        // four.
        Play.use(gate.position().pos().above(8));
        Play.screen(GateBaseScreen.class);
        assertEquals(1, TestGame.onServer(() -> ((GateBaseMenu) TestGame.player().containerMenu).zpmCount()));
    }

    /**
     * Only plates within four blocks of the base that are not yet removed are counted, so a plate
     * discarded this tick doesn't count.
     */
    private static List<IrisPlateEntity> plates(final BlockPos base) {
        return TestGame.onServer(() -> TestGame.server().overworld()
                .getEntitiesOfClass(IrisPlateEntity.class, new AABB(base).inflate(4.0), plate -> !plate.isRemoved()));
    }
}
