/*
 * Draws the MALP container screen over a 176 by 166 background, reading everything it prints from
 * the menu's data slots at each draw. The background is blitted at the screen's origin after the
 * default background. Labels add a charge line, then either a tablet's paired count or the console
 * pairing, both at the same spot.
 */
package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.malp.MalpMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The MALP's container screen: the slot grid, the battery charge, and either the console it is paired with or, on
 * a tablet, the number of paired MALPs.
 */
public final class MalpScreen extends AbstractContainerScreen<MalpMenu> {
    private static final Identifier BACKGROUND = SGCraft.id("textures/gui/malp.png");
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    private static final int TEXT_COLOR = 0xFF404040;

    public MalpScreen(final MalpMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Places the inventory label 94 pixels above the bottom, at y 72.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                  final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the 176 by 166 region at the top-left of a 256 by 256 texture.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F, WIDTH,
            HEIGHT, 256, 256);
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // The checks run in order: a body needing no power wins over any battery value, then a
        // negative battery shows "No battery", otherwise the percentage.
        final int battery = this.menu.data().get(MalpMenu.BATTERY);
        final Component charge = this.menu.data().get(MalpMenu.POWER_REQUIRED) == 0 ?
            // A body that needs no power shows that instead of a battery level.
            Component.translatableWithFallback("container.sgcraft.malp.no_power_needed", "Needs no power") :
            battery < 0 ? Component.translatableWithFallback("container.sgcraft.malp.no_battery", "No battery") :
            Component.translatableWithFallback("container.sgcraft.malp.battery", "Battery %s%%", battery);
        graphics.text(this.font, charge, 104, 39, TEXT_COLOR, false);
        // Zero means not a tablet; a positive value holds the MALP count plus one, so 3 shows
        // "Paired MALPs: 2".
        final int tablet = this.menu.data().get(MalpMenu.TABLET);
        if (tablet > 0) {
            graphics.text(this.font, Component.translatableWithFallback("container.sgcraft.malp_tablet.malps",
                "Paired MALPs: %s", tablet - 1), 8, 60, TEXT_COLOR, false);
            // Returns early, since the console line would be drawn at the same position.
            return;
        }
        final int console = this.menu.data().get(MalpMenu.CONSOLE);
        final Component paired = switch (console) {
            // 0 when not paired, 1 when paired with a console in this world, anything else for another world.
            case 0 -> Component.translatableWithFallback("container.sgcraft.malp.unpaired", "Not paired");
            // The console position from the menu is used only in this case.
            case 1 -> Component.translatableWithFallback("container.sgcraft.malp.console", "Console at %s", this.menu.console().toShortString());
            default -> Component.translatableWithFallback("container.sgcraft.malp.console_elsewhere", "Console in another world");
        };
        graphics.text(this.font, paired, 8, 60, TEXT_COLOR, false);
    }
}
