/*
 * Mixin invoker that lets mod code call RenderType's create with a name and a RenderSetup.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Gives access to {@link RenderType}'s {@code create} factory. */
@Mixin(RenderType.class)
public interface RenderTypeInvoker {

    @Invoker("create")
    static RenderType sgcraft$create(final String name, final RenderSetup setup) {
        // Mixin replaces this body with the call to create, so the AssertionError is only reached
        // if the mixin was not applied.
        throw new AssertionError();
    }
}
