/*
 * Draws a battery charger's container screen from two percentages held in the menu's synced data:
 * the background texture, then a bar for the store and one for the battery, each filled upward
 * from its base. The battery percentage is also printed beside its bar when it is not negative.
 */
package com.valsalor.sgcraft.mod.client.power;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.power.BatteryChargerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Draws the two bars from the percentages the menu syncs: the store on the left and the battery's charge on the
 * right, with the battery's percentage as text.
 */
public final class BatteryChargerScreen extends AbstractContainerScreen<BatteryChargerMenu> {

    /**
     * The texture's 176 by 166 panel is read from the top-left of a 256 by 256 image.
     */
    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/battery_charger.png");

    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;

    private static final int STORE_X = 22;
    private static final int BATTERY_X = 142;
    private static final int BAR_TOP = 18;
    private static final int BAR_WIDTH = 10;
    private static final int BAR_HEIGHT = 50;

    private static final int STORE_COLOR = 0xFFE0A020;
    private static final int BATTERY_COLOR = 0xFF3FD07F;
    private static final int TEXT_COLOR = 0xFF404040;
    public BatteryChargerScreen(final BatteryChargerMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Inventory label placed 94 pixels above the bottom, as vanilla container screens do.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0, 0, WIDTH, HEIGHT, 256, 256);
        this.bar(graphics, STORE_X, this.menu.data().get(BatteryChargerMenu.STORE_PERCENT), STORE_COLOR);
        this.bar(graphics, BATTERY_X, this.menu.data().get(BatteryChargerMenu.BATTERY_PERCENT), BATTERY_COLOR);
    }

    private void bar(final GuiGraphicsExtractor graphics, final int x, final int percent, final int color) {
        // Clamps to 0..100, then scales to pixels: 37% gives 50 * 37 / 100 = 18.5, rounded to 19;
        // a negative value gives 0 and nothing is drawn.
        final int filled = Math.round(BAR_HEIGHT * Math.max(0, Math.min(percent, 100)) / 100f);
        if (filled <= 0) {
            return;
        }
        final int left = this.leftPos + x;
        final int bottom = this.topPos + BAR_TOP + BAR_HEIGHT;
        // The bar grows upward from a fixed base 68 pixels below the panel top.
        graphics.fill(left, bottom - filled, left + BAR_WIDTH, bottom, color);
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        final int battery = this.menu.data().get(BatteryChargerMenu.BATTERY_PERCENT);
        if (battery >= 0) {
            final Component text = Component.literal(battery + "%");
            // Centred on x 124 and drawn without shadow; a negative percentage prints no text.
            graphics.text(this.font, text, 124 - this.font.width(text) / 2, 55, TEXT_COLOR, false);
        }
    }
}
