/*
 * Shows a generator's menu as a screen with an energy gauge, four status lines and a button that
 * switches the generator on or off. Every value is read from the menu each frame, so the screen
 * holds no copy of the generator's state. The button is created in init and relabelled during
 * background drawing, which skips it until init has run.
 */
package com.valsalor.sgcraft.mod.client.generator;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

public final class GeneratorScreen extends AbstractContainerScreen<NaquadahGeneratorMenu> {

    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/naquadah_generator.png");
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    private static final int GAUGE_X = 8;
    private static final int GAUGE_Y = 18;
    private static final int GAUGE_WIDTH = 10;
    private static final int GAUGE_HEIGHT = 44;
    private static final int TEXT_X = 70;
    private static final int TEXT_Y = 18;
    private static final int LINE = 10;

    private @Nullable Button toggle;

    public GeneratorScreen(final NaquadahGeneratorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Places the inventory label at 73 pixels from the top of the 166-pixel panel.
        this.inventoryLabelY = HEIGHT - 93;
    }

    @Override
    protected void init() {
        super.init();
        // A click sends only the menu's container id and the TOGGLE button id through the game
        // mode; nothing happens while the client or its game mode is null.
        this.toggle = this.addRenderableWidget(Button.builder(Component.empty(), $ -> {
            if (this.minecraft != null && this.minecraft.gameMode != null)
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, NaquadahGeneratorMenu.TOGGLE);
        }).bounds(this.leftPos + 116, this.topPos + 57, 52, 14).build());
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
        super.extractBackground(graphics, mouseX, mouseY, a);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0, 0, WIDTH, HEIGHT, 256, 256);
        // the energy gauge, drawn as a filling block rather than a texture of its own
        final long capacity = Math.max(1, this.menu.capacity());
        // With 500 stored of 2000, the fraction is 0.25 and 11 of the 44 pixels fill; the min caps
        // an overfull store at the full height.
        final int filled = (int) Math.round(GAUGE_HEIGHT * Math.min(1.0, (double) this.menu.stored() / capacity));
        final int x = this.leftPos + GAUGE_X;
        final int bottom = this.topPos + GAUGE_Y + GAUGE_HEIGHT;
        // The fill grows upward from the gauge's bottom edge.
        graphics.fill(x, bottom - filled, x + GAUGE_WIDTH, bottom, 0xFF4FA3E0);
        // Relabelling every frame lets the button follow the menu's on flag without a separate
        // update hook.
        if (this.toggle != null) {
            this.toggle.setMessage(this.menu.on()
                ? Component.translatableWithFallback("container.sgcraft.naquadah_generator.switch_off", "Off")
                : Component.translatableWithFallback("container.sgcraft.naquadah_generator.switch_on", "On"));
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int xm, final int ym) {
        super.extractLabels(graphics, xm, ym);
        // The root locale keeps digit grouping the same on every client, so 12345 shows as
        // "12,345".
        final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.ROOT);
        final boolean on = this.menu.on();
        // A switched-on generator counts as running while it has either stored energy or fuel
        // ticks left; with neither, the status reads "No fuel".
        final boolean running = on && (this.menu.stored() > 0 || this.menu.ticksLeft() > 0);
        final Component status = !on
            ? Component.translatableWithFallback("container.sgcraft.naquadah_generator.off", "Switched off")
            : running
                ? Component.translatableWithFallback("container.sgcraft.naquadah_generator.running", "Running")
                : Component.translatableWithFallback("container.sgcraft.naquadah_generator.no_fuel", "No fuel");
        int y = TEXT_Y;
        // Green marks running; both off and out of fuel are shown in red.
        graphics.text(this.font, status, TEXT_X, y, running ? 0xFF207020 : 0xFF902020, false);
        y += LINE;
        graphics.text(this.font, Component.translatableWithFallback(
            "container.sgcraft.naquadah_generator.stored", "%s/%s GE",
            numbers.format(this.menu.stored()), numbers.format(this.menu.capacity())
        ), TEXT_X, y, 0xFF404040, false);
        y += LINE;
        graphics.text(this.font, Component.translatableWithFallback(
            "container.sgcraft.naquadah_generator.output", "Makes %s GE a tick",
            decimal(this.menu.perTick())
        ), TEXT_X, y, 0xFF404040, false);
        y += LINE;
        // Integer division at 20 ticks a second drops partial seconds, so 1250 ticks become 62
        // seconds.
        final long seconds = this.menu.ticksLeft() / 20;
        graphics.text(this.font, Component.translatableWithFallback(
            "container.sgcraft.naquadah_generator.lasts", "Fuel lasts %s", duration(seconds)
        ), TEXT_X, y, 0xFF404040, false);
    }

    /// Whole values are shown without decimals, others with two.
    private static String decimal(final double value) {
        // 3.0 prints as "3", while 2.5 prints as "2.50".
        return value == Math.rint(value)
            ? Long.toString((long) value)
            : String.format(Locale.ROOT, "%.2f", value);
    }

    private static String duration(final long seconds) {
        // Minutes are the remainder within the hour, so 3725 seconds give 1 hour and 2 minutes.
        final long hours = seconds / 3_600;
        final long minutes = seconds / 60 % 60;
        // Once there are hours, seconds are dropped and 3725 seconds show as "1h 2m".
        if (hours > 0) return hours + "h " + minutes + "m";
        // Under an hour, 125 seconds show as "2m 5s" and 45 seconds as "45s".
        return minutes > 0 ? minutes + "m " + seconds % 60 + "s" : seconds + "s";
    }
}
