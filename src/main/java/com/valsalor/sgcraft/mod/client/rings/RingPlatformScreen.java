/*
 * Shows a ring platform's container screen: a fixed 176 by 166 background, a vertical energy gauge
 * filled from the bottom, and three text lines for link status, stored and maximum energy, and
 * transports left. Every value is read from the menu each time the screen is drawn, so the screen
 * keeps no state of its own.
 */
package com.valsalor.sgcraft.mod.client.rings;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.rings.RingPlatformMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class RingPlatformScreen extends AbstractContainerScreen<RingPlatformMenu> {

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

    public RingPlatformScreen(final RingPlatformMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Places the player inventory label 166 - 93 = 73 pixels below the top of the panel.
        this.inventoryLabelY = HEIGHT - 93;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTicks) {
        super.extractBackground(graphics, mouseX, mouseY, partialTicks);
        // Copies the panel from the top-left corner of a 256 by 256 texture.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F, WIDTH, HEIGHT, 256, 256);
        // Capacity is at least 1 so the division never divides by zero, and the fill fraction is
        // capped at 1; e.g. 500 stored of 2000 gives round(44 * 0.25) = 11 pixels.
        final long capacity = Math.max(1L, this.menu.capacity());
        final int filled = (int) Math.round(GAUGE_HEIGHT * Math.min(1.0, (double) this.menu.stored() / capacity));
        final int x = this.leftPos + GAUGE_X;
        final int bottom = this.topPos + GAUGE_Y + GAUGE_HEIGHT;
        // Fills from bottom - filled down to the gauge's bottom edge, so the bar grows upward as
        // energy rises.
        graphics.fill(x, bottom - filled, x + GAUGE_WIDTH, bottom, 0xFF4FA3E0);
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // Locale.ROOT keeps number formatting the same for every player locale.
        final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.ROOT);
        int y = TEXT_Y;
        // Link status is drawn in green when linked and red otherwise; each translation key has an
        // English fallback.
        graphics.text(this.font, this.menu.linked()
                        ? Component.translatableWithFallback("container.sgcraft.ring_platform.linked", "Linked")
                        : Component.translatableWithFallback("container.sgcraft.ring_platform.not_linked", "Not linked"),
                TEXT_X, y, this.menu.linked() ? 0xFF207020 : 0xFF902020, false);
        // Each following line sits LINE pixels lower, in the panel's label coordinates.
        y += LINE;
        graphics.text(this.font, Component.translatableWithFallback("container.sgcraft.ring_platform.stored", "%s/%s GE",
                        numbers.format(this.menu.stored()), numbers.format(this.menu.capacity())),
                TEXT_X, y, 0xFF404040, false);
        y += LINE;
        graphics.text(this.font, Component.translatableWithFallback("container.sgcraft.ring_platform.uses", "Transports left: %s",
                        numbers.format(this.menu.usesLeft())),
                TEXT_X, y, 0xFF404040, false);
    }
}
