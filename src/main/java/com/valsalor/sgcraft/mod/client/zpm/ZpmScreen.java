package com.valsalor.sgcraft.mod.client.zpm;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.zpm.ZpmMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The ZPM menu of a single device or a hub, without Strata: its slots, the power available and,
 * for a hub with more than one ZPM loaded, the optimisation factor.
 */
public final class ZpmScreen extends AbstractContainerScreen<ZpmMenu> {

    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/zpm.png");
    private static final int WIDTH = 256;
    private static final int HEIGHT = 208;
    private static final int AVAILABLE_Y = 20;
    private static final int EFFICIENCY_Y = 30;
    private static final int SLOTS_LABEL_Y = 42;
    private static final int TEXT_COLOR = 0xFF404040;

    /** The US locale groups digits the same for every player, e.g. 1,234,567. */
    private final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.US);

    public ZpmScreen(final ZpmMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // The title is centred across the full 256-pixel background. For example, a 100-pixel
        // title starts at x 78.
        this.titleLabelX = (WIDTH - this.font.width(title)) / 2;
        // The inventory label sits over the inventory, which starts at x 48.
        this.inventoryLabelX = ZpmMenu.INVENTORY_X;
        // The label sits 11 pixels above the inventory's top row.
        this.inventoryLabelY = ZpmMenu.INVENTORY_Y - 11;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The texture file is 256 by 256, and the screen uses its top 208 rows.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F, WIDTH, HEIGHT, 256, 256);
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // More than one ZPM slot marks a hub. A single device has exactly one.
        final boolean hub = this.menu.zpmSlots() > 1;
        final long stored = this.menu.stored();
        // Green while there is power to draw, red when there is none.
        this.centered(graphics, Component.translatableWithFallback("container.sgcraft.zpm.available", "Available Power: %s GE",
                this.numbers.format(stored)), AVAILABLE_Y, stored > 0 ? 0xFF207020 : 0xFF902020);
        final int loaded = this.menu.loaded();
        // The factor is the number of ZPMs loaded, shown only on a hub with two or more.
        if (hub && loaded > 1) {
            this.centered(graphics, Component.translatableWithFallback("container.sgcraft.zpm.efficiency", "Optimization factor: x%s", loaded),
                    EFFICIENCY_Y, TEXT_COLOR);
        }
        // On a hub, the label is shifted 3 pixels right of the slot column.
        graphics.text(this.font, hub
                        ? Component.translatableWithFallback("container.sgcraft.zpm.slots", "ZPM Slots")
                        : Component.translatableWithFallback("container.sgcraft.zpm.slot", "ZPM"),
                ZpmMenu.SLOT_X + (hub ? 3 : 0), SLOTS_LABEL_Y, TEXT_COLOR, false);
    }

    private void centered(final GuiGraphicsExtractor graphics, final Component text, final int y, final int color) {
        // Integer division leaves an odd pixel on the right. For example, 101-pixel text starts at
        // x 77.
        graphics.text(this.font, text, (WIDTH - this.font.width(text)) / 2, y, color, false);
    }
}
