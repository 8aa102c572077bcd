package com.valsalor.sgcraft.mod.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the GUI render state a {@link GuiGraphicsExtractor} writes into. */
@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {

    /**
     * The state is returned directly, so what is written to it shows up in the GUI frame.
     */
    @Accessor("guiRenderState")
    GuiRenderState sgcraft$guiRenderState();
}
