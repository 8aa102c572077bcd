package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The full view of a gate's address. The same {@link GateAddressPanel} draws on the base screen's page, centered alone here; the screen
 * closes once the gate leaves reach. */
public final class GateAddressScreen extends Screen {

    private static final Identifier TEXTURE = SGCraft.id("textures/gui/gate/address.png");
    /**
     * The texture's drawn height; the address panel's WIDTH doubles as the screen width.
     */
    private static final int HEIGHT = 92;                         // the screen's height
    private static final double REACH = 8;                        // the screen closes once the player is farther than this from the gate
    private final GateAddressPanel panel = new GateAddressPanel();
    private final BlockPos pos;
    private int left, top;

    public GateAddressScreen(final ToolPayloads.GateInfo gate) {
        super(Component.translatableWithFallback("screen.sgcraft.gate_base", "Stargate Address"));
        // The panel is given the snapshot before init, so a configured copy-on-open happens once,
        // when the screen is built.
        this.panel.set(gate);
        this.pos = gate.pos();
    }

    @Override
    protected void init() {
        // Recomputed on every init, so the panel stays centered after a resize.
        this.left = (this.width - GateAddressPanel.WIDTH) / 2;
        this.top = (this.height - GateAddressScreen.HEIGHT) / 2;
    }

    @Override
    public void tick() {
        // walking out of reach closes the screen
        if (this.minecraft == null || this.minecraft.player == null || !this.pos.closerToCenterThan(this.minecraft.player.position(), GateAddressScreen.REACH)) {
            this.onClose();
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);  // dims the world, as every screen does
        // The texture sheet is 256 by 128; only the top 92 rows are drawn.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GateAddressScreen.TEXTURE, this.left, this.top, 0, 0, GateAddressPanel.WIDTH, GateAddressScreen.HEIGHT, GateAddressPanel.WIDTH, 128);
        this.panel.draw(graphics, this.font, this.left, this.top, this.title);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // The panel gets the click first; only a click outside the address falls through to the
        // screen.
        return this.panel.click(event.x(), event.y(), this.left, this.top) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
