/*
 * Places one of each machine next to a Milky Way gate, powers a dialing computer, and waits until
 * the client has them all. It then draws each machine's block entity. The DHD's dome must light
 * for its linked gate. The other machines only have to yield a state. The computer's terminal
 * texture must hold at least one pixel that is not black.
 */
package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.client.dhd.DhdRenderer;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The machines' block entity renderers: every one draws, the DHD dome lights for its gate, the computer paints its terminal. */
class MachineRenderersTest {

    @Test
    void machinesDrawWithLinkedDomeAndLiveTerminal() {
        TestGame.placeGate(60300, 60000, "sgcraft:milky_way");
        // The DHD sits four blocks from where the gate was placed; the wait below needs it to
        // report a linked gate.
        final BlockPos dhd = new BlockPos(60304, 64, 60000);
        final BlockPos generator = new BlockPos(60310, 64, 60000);
        final BlockPos obelisk = new BlockPos(60315, 64, 60000);
        final BlockPos rings = new BlockPos(60320, 64, 60000);
        final BlockPos console = new BlockPos(60330, 64, 60000);
        final BlockPos computer = new BlockPos(60340, 64, 60000);
        final BlockPos shield = new BlockPos(60350, 64, 60000);
        TestGame.command("setblock 60304 64 60000 sgcraft:dhd");
        TestGame.command("setblock 60310 64 60000 sgcraft:naquadah_generator_mk1");
        TestGame.command("setblock 60315 64 60000 sgcraft:asgard_obelisk");
        TestGame.command("setblock 60320 64 60000 sgcraft:ring_platform");
        // The console and the computer are placed by using their items, not with setblock.
        Play.useWith(new ItemStack(SGBlocks.MALP_CONSOLE.asItem()), console);
        Play.useWith(new ItemStack(SGBlocks.DIALING_COMPUTER.asItem()), computer);
        // The power unit two blocks from the computer is filled so the computer can be running
        // when the client is checked.
        TestGame.command("setblock 60340 64 60002 sgcraft:power_unit");
        TestGame.command("sgcraft power 60340 64 60002 set 1000");
        TestGame.command("setblock 60350 64 60000 sgcraft:city_shield_generator");
        TestGame.ticks(40);
        // The player stands three blocks from the computer, which satisfies the camera distance
        // the wait below demands.
        TestGame.command("tp 60340 64 59997");
        // The wait covers the last machine placed, the DHD's link, the computer running, and the
        // camera within 8 blocks of the computer.
        TestGame.awaitClient("the machines", () -> Minecraft.getInstance().level.getBlockEntity(shield) != null
                && Minecraft.getInstance().level.getBlockEntity(dhd) instanceof final DhdBlockEntity linked && linked.linked().isPresent()
                && Minecraft.getInstance().level.getBlockEntity(computer) instanceof final DialingComputerBlockEntity on && on.running()
                && Minecraft.getInstance().gameRenderer.mainCamera().position().closerThan(Vec3.atCenterOf(computer), 8));

        final DhdRenderer.State dome = ClientTests.render(ClientTests.clientCopy(dhd, DhdBlockEntity.class));
        // A linked DHD draws its dome with the value 1.
        assertEquals(1, dome.dome);
        // These machines are only required to produce a render state.
        for (final BlockPos machine : new BlockPos[] {generator, obelisk, rings, console, shield}) {
            assertNotNull(ClientTests.render(ClientTests.clientCopy(machine, BlockEntity.class)), machine.toString());
        }
        final DialingComputerBlockEntity terminal = ClientTests.clientCopy(computer, DialingComputerBlockEntity.class);
        // Rendering the terminal first is what the texture read below depends on.
        ClientTests.render(terminal);
        // The texture is looked up under an id built from the computer's picture name and must be
        // a DynamicTexture, whose pixels are then read.
        final NativeImage painted = TestGame.onClient(() -> assertInstanceOf(DynamicTexture.class, Minecraft.getInstance().getTextureManager()
                .getTexture(SGCraft.id("dynamic/dialing_computer_" + terminal.pictureName()))).getPixels());
        assertTrue(lit(painted), "the terminal's texture is blank");
    }

    /**
     * Scans every pixel and stops at the first lit one.
     */
    private static boolean lit(final NativeImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Masking with 0xFFFFFF drops the top byte, so an opaque black pixel such as
                // 0xFF000000 still counts as unlit.
                if ((image.getPixel(x, y) & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
