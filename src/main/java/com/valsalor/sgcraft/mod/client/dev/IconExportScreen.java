package com.valsalor.sgcraft.mod.client.dev;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Saves a large icon of every entry of the mod's creative tab as a PNG, one per client tick, then
 * hands on to {@link SceneExport}, whose shots start once a world is open. Runs when the game starts
 * with {@code -Dsgcraft.exportIcons}; a value other than empty names the output folder.
 */
public final class IconExportScreen extends Screen {

    /** The edge of each icon, in window pixels. */
    private static final int SIZE = 128;
    /** The background, cut out of the icons; magenta reads the same as ARGB and as ABGR. */
    private static final int KEY = 0xFFFF00FF;

    /** The title screen comes back after every world, but the export runs once a game. */
    private static boolean started;

    private final Screen parent;
    private final Path out;
    private final List<ItemStack> stacks = SGItems.tabItems();
    /**
     * Index of the icon being drawn. It grows by one per save, so it equals the list's size once
     * every icon is done.
     */
    private int index;
    /** Whether the current icon has been drawn, so the next capture shows it. */
    private boolean drawn;
    /** Waiting on a capture to be saved; the next icon comes after it. */
    private boolean shooting;

    private IconExportScreen(final Screen parent, final Path out) {
        super(Component.translatableWithFallback("screen.sgcraft.icon_export", "Icon export"));
        this.parent = parent;
        this.out = out;
    }

    /** Opens the export over the title screen, if the game was started for it and it hasn't run yet. */
    public static void startIfRequested(final Minecraft minecraft, final TitleScreen titleScreen) {
        final String folder = System.getProperty("sgcraft.exportIcons");
        // No property means the game wasn't started for the export. started stops it running again
        // when the title screen returns.
        if (folder == null || started) {
            return;
        }
        started = true;
        // A blank value gives a relative folder, resolved against the working directory.
        minecraft.gui.setScreen(new IconExportScreen(titleScreen, Path.of(folder.isBlank() ? "sgcraft-export" : folder)));
    }

    /** Captures the icon on screen, or hands on to the scenes once every icon is saved. */
    public static void tickClient(final Minecraft minecraft) {
        // While a capture is pending, ticks do nothing, so no icon is captured twice.
        if (minecraft.gui.screen() instanceof final IconExportScreen screen && !screen.shooting) {
            screen.step(minecraft);
        }
    }

    private void step(final Minecraft minecraft) {
        if (this.index == this.stacks.size()) {
            SGCraft.LOG.info("Saved {} icons to {}", this.index, this.out);
            // The scenes close this screen and wait for a world.
            SceneExport.start(minecraft, this.out.resolve("scenes"));
        } else if (this.drawn) {
            this.shooting = true;
            final ItemStack stack = this.stacks.get(this.index);
            // Numbered, as one item can have more than one entry in the tab.
            final String name = String.format("%02d_%s", this.index, BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
            // The image arrives through a callback. It is saved on the client thread, where the
            // screen's fields are changed.
            Screenshot.takeScreenshot(minecraft.gameRenderer.mainRenderTarget(), image -> minecraft.execute(() -> this.save(name, image)));
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The whole screen is the key colour, so every pixel the item doesn't cover is cut out.
        graphics.fill(0, 0, this.width, this.height, KEY);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (this.index < this.stacks.size()) {
            // Drawn in the top left corner, scaled so the 16-unit item fills SIZE window pixels;
            // the window's width over the screen's is its pixels per GUI unit.
            final float scale = SIZE * this.width / (16.0F * this.minecraft.getWindow().getWidth());
            graphics.pose().pushMatrix();
            graphics.pose().scale(scale, scale);
            graphics.item(this.minecraft.player, this.stacks.get(this.index), 0, 0, 0);
            graphics.pose().popMatrix();
            this.drawn = true;
        }
    }

    /** Cuts the icon out of the capture, with the background made transparent, and moves on. */
    private void save(final String name, final NativeImage capture) {
        // Both images are closed, even when writing fails.
        try (capture; NativeImage icon = new NativeImage(SIZE, SIZE, false)) {
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    final int pixel = capture.getPixel(x, y);
                    // Only RGB is compared; any item pixel of that exact colour also turns clear.
                    icon.setPixel(x, y, (pixel & 0xFFFFFF) == (KEY & 0xFFFFFF) ? 0 : pixel);
                }
            }
            final Path file = this.out.resolve("icons").resolve(name + ".png");
            Files.createDirectories(file.getParent());
            icon.writeToFile(file);
        } catch (final IOException e) {
            SGCraft.LOG.error("Couldn't save the icon {}", name, e);
        }
        // Advances even after a failed save, so one bad icon doesn't stall the rest.
        this.index++;
        this.drawn = false;
        this.shooting = false;
    }

    @Override
    public void onClose() {
        // Escape stops the export.
        this.minecraft.gui.setScreen(this.parent);
    }
}
