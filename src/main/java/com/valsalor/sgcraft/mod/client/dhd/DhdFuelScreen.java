package com.valsalor.sgcraft.mod.client.dhd;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.dhd.DhdFuelMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

/**
 * The DHD's fuel menu: the five naquadah slots between two bars, the piece being burnt on the left
 * and the linked gate's charge on the right, each naming its energy in GE when pointed at.
 */
public final class DhdFuelScreen extends AbstractContainerScreen<DhdFuelMenu> {

    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/dhd_fuel.png");

    /** One row of slots at y 20 over the inventory at y 51, the size of a hopper's screen. */
    private static final int WIDTH = 176;
    /**
     * Also the area blitted from the 256 × 256 texture.
     */
    private static final int HEIGHT = 133;

    private static final int BUFFER_X = 22;
    private static final int GATE_X = 146;
    /**
     * Each bar runs from y 19 to 37, beside the row of slots at y 20.
     */
    private static final int BAR_TOP = 19;
    private static final int BAR_WIDTH = 8;
    private static final int BAR_HEIGHT = 18;

    private static final int BUFFER_COLOR = 0xFFE0A020;
    private static final int GATE_COLOR = 0xFF3FD07F;

    /**
     * Locale.US groups digits with commas whatever the player's system locale is, for example
     * 12,500.
     */
    private final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.US);

    public DhdFuelScreen(final DhdFuelMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // 133 − 94 = 39, which puts the inventory label just above the inventory at y 51.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0, 0, WIDTH, HEIGHT, 256, 256);
        final ContainerData data = this.menu.data();
        final int gate = data.get(DhdFuelMenu.GATE_PERCENT);
        this.bar(graphics, BUFFER_X, data.get(DhdFuelMenu.BUFFER_PERCENT), BUFFER_COLOR);
        // -1 means no gate is linked, which leaves the bar empty.
        this.bar(graphics, GATE_X, gate, GATE_COLOR);

        final Component tip;
        if (this.over(BUFFER_X, mouseX, mouseY)) {
            tip = Component.translatableWithFallback("container.sgcraft.dhd_fuel.fuel", "Fuel: %s GE",
                    this.numbers.format(DhdFuelMenu.wide(data, DhdFuelMenu.FUEL_ENERGY)));
        } else if (this.over(GATE_X, mouseX, mouseY)) {
            tip = gate < 0
                    ? Component.translatableWithFallback("container.sgcraft.dhd_fuel.no_gate", "No gate linked")
                    : Component.translatableWithFallback("container.sgcraft.dhd_fuel.gate", "Gate: %s/%s GE",
                            this.numbers.format(DhdFuelMenu.wide(data, DhdFuelMenu.GATE_ENERGY)),
                            this.numbers.format(DhdFuelMenu.wide(data, DhdFuelMenu.GATE_CAPACITY)));
        } else {
            // No tooltip when the pointer is over neither bar.
            return;
        }
        // Wrapped at 200 pixels wide.
        graphics.setTooltipForNextFrame(this.font.split(tip, 200), mouseX, mouseY);
    }

    private void bar(final GuiGraphicsExtractor graphics, final int x, final int percent, final int color) {
        // Clamped to 0..100, so the bar never draws outside its place.
        final int filled = Math.round(BAR_HEIGHT * Math.max(0, Math.min(percent, 100)) / 100f);
        if (filled <= 0) {
            return;
        }
        final int left = this.leftPos + x;
        final int bottom = this.topPos + BAR_TOP + BAR_HEIGHT;
        // Fills from the bottom up.
        graphics.fill(left, bottom - filled, left + BAR_WIDTH, bottom, color);
    }

    private boolean over(final int x, final int mouseX, final int mouseY) {
        final int left = this.leftPos + x;
        final int top = this.topPos + BAR_TOP;
        // Left and top are inclusive, right and bottom exclusive, the same area the fill covers.
        return mouseX >= left && mouseX < left + BAR_WIDTH && mouseY >= top && mouseY < top + BAR_HEIGHT;
    }
}
