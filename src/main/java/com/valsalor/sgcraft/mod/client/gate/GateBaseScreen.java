package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.GateBaseMenu;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** The page behind a ring's base: the address, the camouflage label while the gate stands, and - where the gate takes them - the ZPM
 * slots with their count and stored energy. */
public final class GateBaseScreen extends AbstractContainerScreen<GateBaseMenu> {

    private static final Identifier TEXTURE = SGCraft.id("textures/gui/gate/base.png");
    private static final int HEIGHT = 208;                          // the panel's height
    private static final int SLOT_EDGE = 0xff373737, SLOT_INSIDE = 0xff8b8b8b;  // the ZPM slots' frame and fill
    private final GateAddressPanel panel = new GateAddressPanel();

    public GateBaseScreen(final GateBaseMenu menu, final Inventory inventory, final Component title) {
        // The container image uses the panel's width, so panel and page share one left edge.
        super(menu, inventory, title, GateAddressPanel.WIDTH, GateBaseScreen.HEIGHT);
    }

    /** A fresh gate snapshot arrives. */
    public void update(final ToolPayloads.GateInfo gate) {
        this.panel.set(gate);
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The texture sheet is 256 square; imageHeight rows of it are drawn.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GateBaseScreen.TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, GateAddressPanel.WIDTH, 256);
        this.panel.draw(graphics, this.font, this.leftPos, this.topPos, this.title);
        // a row of three framed ZPM slots
        if (this.menu.takesZpms()) {
            for (int index = 0; index < GateBaseMenu.ZPM_SLOTS; index++) {
                // Slots are 18 pixels apart, and the frame starts one pixel up and left so the
                // 16-pixel inside lines up with the slot at ZPM_X + 18 * index, SLOTS_Y.
                final int x = this.leftPos + GateBaseMenu.ZPM_X + index * 18 - 1;
                final int y = this.topPos + GateBaseMenu.SLOTS_Y - 1;
                graphics.fill(x, y, x + 18, y + 18, GateBaseScreen.SLOT_EDGE);
                graphics.fill(x + 1, y + 1, x + 17, y + 17, GateBaseScreen.SLOT_INSIDE);
            }
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (this.menu.standing()) {
            // Label coordinates here are relative to the panel corner, unlike the background pass.
            GateAddressPanel.centered(graphics, this.font, Component.translatableWithFallback("screen.sgcraft.gate_base.camouflage", "Base Camouflage"), 93, 92);
        }
        if (!this.menu.takesZpms()) return;
        GateAddressPanel.centered(graphics, this.font, Component.translatableWithFallback("screen.sgcraft.gate_base.zpms", "ZPMs"), 193, 92);
        // the ZPM count and stored energy, below the panel
        graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.gate_base.zpm_count", "ZPMs: %s", this.menu.zpmCount()), 0, this.imageHeight + 4, 0xffffffff, true);
        graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.gate_base.zpm_energy", "ZPM energy: %s GE",
            NumberFormat.getIntegerInstance(Locale.US).format(this.menu.zpmEnergy())), 0, this.imageHeight + 16, 0xffffffff, true);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return this.panel.click(event.x(), event.y(), this.leftPos, this.topPos) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
