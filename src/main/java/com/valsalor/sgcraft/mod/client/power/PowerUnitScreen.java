/*
 * Draws a power unit's container screen: a background texture, a panel texture over it, a red
 * gauge whose width follows stored energy against capacity, and labelled values read from the
 * menu. Labels are drawn right-aligned at one column and numbers right-aligned at another,
 * formatted with US thousands separators. The label pass replaces the default one, so the title
 * and inventory label are drawn here in the screen's own colour and position.
 */
package com.valsalor.sgcraft.mod.client.power;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.power.PowerUnitMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Draws the panel, a gauge of stored energy against capacity as a filled rectangle, and the labels and values as
 * plain text with thousands separators.
 */
public final class PowerUnitScreen extends AbstractContainerScreen<PowerUnitMenu> {

    /**
     * Full-size background; the panel texture is drawn over it at PANEL_X, PANEL_Y.
     */
    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/power_unit_battery.png");
    private static final Identifier PANEL = SGCraft.id("textures/gui/power_unit.png");

    private static final int WIDTH = 176;
    private static final int HEIGHT = 180;

    private static final int PANEL_X = 14;
    private static final int PANEL_Y = 4;
    private static final int PANEL_WIDTH = 148;
    private static final int PANEL_HEIGHT = 64;

    private static final int GAUGE_X = 34;
    private static final int GAUGE_Y = 32;
    private static final int GAUGE_WIDTH = 24;
    private static final int GAUGE_HEIGHT = 9;
    private static final int GAUGE_COLOR = 0xFFCC0000;

    /**
     * Right edge for numbers; labels end at LABELS_X, leaving a 51-pixel column for values.
     */
    private static final int NUMBERS_X = 155;
    private static final int LABELS_X = 104;
    private static final int STORED_Y = 27;
    private static final int CAPACITY_Y = 49;
    private static final int BATTERY_Y = 76;

    private static final int TEXT_COLOR = 0xFF404040;

    /**
     * Groups digits with commas, e.g. 1234567 is shown as 1,234,567.
     */
    private final NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);

    public PowerUnitScreen(final PowerUnitMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Title centred across the panel width.
        this.titleLabelX = (WIDTH - this.font.width(title)) / 2;
        this.titleLabelY = 12;
        this.inventoryLabelY = HEIGHT - 93;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Texture size equals the drawn size, so each image is drawn once without scaling or
        // tiling.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
        graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, this.leftPos + PANEL_X, this.topPos + PANEL_Y, 0, 0,
                PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);

        final long capacity = this.menu.capacity();
        // A capacity of zero or less gives an empty gauge and avoids dividing by it; otherwise the
        // fraction is capped at 1, e.g. 750 of 1000 gives round(24 * 0.75) = 18 pixels.
        final int filled = capacity <= 0 ? 0 : (int) Math.round(GAUGE_WIDTH * Math.min(1d, (double) this.menu.stored() / capacity));
        if (filled > 0) {
            final int x = this.leftPos + GAUGE_X;
            final int y = this.topPos + GAUGE_Y;
            graphics.fill(x, y, x + filled, y + GAUGE_HEIGHT, GAUGE_COLOR);
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // Super is not called, so these two lines replace the default title and inventory labels.
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT_COLOR, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT_COLOR, false);
        this.row(graphics, Component.translatableWithFallback("container.sgcraft.power_unit.stored", "GE:"), this.menu.stored(), STORED_Y);
        this.row(graphics, Component.translatableWithFallback("container.sgcraft.power_unit.capacity", "Max:"), this.menu.capacity(), CAPACITY_Y);
        final Component battery = Component.translatableWithFallback("container.sgcraft.power_unit.battery", "Battery");
        // Right-aligned so the label ends at x 74.
        graphics.text(this.font, battery, 74 - this.font.width(battery), BATTERY_Y, TEXT_COLOR, false);
        final int charge = this.menu.batteryPercent();
        if (charge >= 0) {
            // Starts at x 102, left-aligned unlike the rows above; a negative percentage prints
            // nothing.
            graphics.text(this.font, Component.literal(charge + "%"), NUMBERS_X - 53, BATTERY_Y, TEXT_COLOR, false);
        }
    }

    /**
     * Right-aligns the label against LABELS_X and the formatted value against NUMBERS_X on the
     * same line.
     */
    private void row(final GuiGraphicsExtractor graphics, final Component label, final long value, final int y) {
        final Component number = Component.literal(this.format.format(value));
        graphics.text(this.font, label, LABELS_X - this.font.width(label), y, TEXT_COLOR, false);
        graphics.text(this.font, number, NUMBERS_X - this.font.width(number), y, TEXT_COLOR, false);
    }
}
