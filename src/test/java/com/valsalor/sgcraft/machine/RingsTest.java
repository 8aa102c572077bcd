package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.rings.RingPlatformScreen;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.rings.RingPlatformBlockEntity;
import com.valsalor.sgcraft.mod.rings.Rings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Ring transporters: two platforms linked by sneak-use, fuelled in their screen, and a panel that swaps who stands on them. */
class RingsTest {

    private static final int X = 41400;

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void sneakUseLinksTwoPlatformsAndTheScreenTakesNaquadah() {
        final BlockPos a = platform(new BlockPos(X, 64, 0));
        final BlockPos b = platform(new BlockPos(X + 20, 64, 0));
        Play.tp(a.offset(0, 1, -2));

        Play.sneak(true);
        final List<String> started = Play.use(a);
        assertTrue(started.getFirst().startsWith("[action bar] Now sneak-use another ring platform"), started.toString());
        final List<String> linked = Play.use(b);
        Play.sneak(false);
        assertEquals("[action bar] The ring platforms are linked", linked.getFirst());

        Play.use(a);
        final RingPlatformScreen screen = Play.screen(RingPlatformScreen.class);
        Play.shiftIn(new ItemStack(SGItems.NAQUADAH, 2));
        // Two naquadah at 96,000 each, for jumps of 1000 plus 20 for the distance.
        TestGame.awaitClient("two naquadah's jumps", () -> screen.getMenu().linked() && screen.getMenu().usesLeft() == 2 * 96000 / 1020);
    }

    @Test
    void panelSwapsWhoStandsOnTheLinkedPlatforms() {
        final BlockPos a = platform(new BlockPos(X + 100, 64, 0));
        final BlockPos b = platform(new BlockPos(X + 130, 64, 0));
        final BlockPos panel = a.offset(2, 1, 2);
        Play.setblock(panel, "sgcraft:ring_panel");
        // Linked by command with a's and b's own coordinates, so no sneak-use is needed.
        TestGame.command("sgcraft rings " + a.getX() + " 64 0 link " + b.getX() + " 64 0");
        // Standing on platform a, so the player is the one carried.
        Play.tp(a.above());

        // Without fuel or energy, the rings don't go.
        final List<String> refused = Play.use(panel);
        assertTrue(refused.getFirst().startsWith("[action bar] Not enough power"), refused.toString());

        TestGame.command("sgcraft rings " + a.getX() + " 64 0 energy 5000");
        Play.use(panel);
        // The whole jump, over once the rings let their travellers go.
        TestGame.ticks(Rings.DONE_TICKS);
        // Lands on b's block centre, one above the platform.
        assertEquals(new Vec3(b.getX() + 0.5, 65, 0.5), TestGame.player().position());
        final RingPlatformBlockEntity sender = Play.blockEntity(a);
        // The platforms are 30 apart, so the jump costs 1,000 + 30.
        assertEquals(5000 - 1030, TestGame.onServer(sender::stored), 1e-6);
    }

    /** A ring platform standing on a floor, so its rings rise above it. */
    private static BlockPos platform(final BlockPos pos) {
        // The floor under the platform.
        Play.setblock(pos.below(), "minecraft:stone");
        Play.setblock(pos, "sgcraft:ring_platform");
        return pos;
    }
}
