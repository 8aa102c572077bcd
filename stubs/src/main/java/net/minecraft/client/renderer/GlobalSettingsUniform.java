// Stand-in for Minecraft's net.minecraft.client.renderer.GlobalSettingsUniform: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.minecraft.world.phys.Vec3;

/** The frame-wide shader settings; an update makes its buffer the current globals. */
public final class GlobalSettingsUniform implements AutoCloseable {
    private final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Global Settings UBO", 136, 64);

    public void update(final int width, final int height, final double glintStrength, final long gameTime,
                       final float partialTick, final int menuBlurRadius, final Vec3 cameraPos, final boolean useRgss) {
        // Every argument is ignored, and the buffer's contents are never written.
        RenderSystem.setGlobalSettingsUniform(this.buffer);
    }

    @Override
    public void close() {
        this.buffer.close();
    }
}
