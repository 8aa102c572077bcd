// Stand-in for Minecraft's com.mojang.renderpearl.api.device.GpuDevice: only the members the mod calls.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.function.Supplier;

/** The graphics device: makes buffers, textures, samplers and command encoders that draw nothing. */
public final class GpuDevice {
    /** The alignment is the common one of real devices, so the mod's padding maths runs as usual. */
    private final DeviceInfo info = new DeviceInfo("stand-in", new DeviceLimits(256));
    private final CommandEncoder encoder = new CommandEncoder();

    public DeviceInfo getDeviceInfo() {
        return this.info;
    }

    public CommandEncoder createCommandEncoder() {
        return this.encoder;
    }

    public GpuBuffer createBuffer(final Supplier<String> label, final int usage, final long size) {
        return new GpuBuffer(label.get(), size);
    }

    /** A buffer holding a copy of {@code data}'s remaining bytes. */
    public GpuBuffer createBuffer(final Supplier<String> label, final int usage, final ByteBuffer data) {
        final GpuBuffer buffer = new GpuBuffer(label.get(), data.remaining());
        buffer.data().put(data.duplicate()).clear();
        return buffer;
    }

    public GpuTexture createTexture(final Supplier<String> label, final int usage, final GpuFormat format,
                                    final int width, final int height, final int depthOrLayers, final int mipLevels) {
        return new GpuTexture(label.get(), format, width, height);
    }

    public GpuTextureView createTextureView(final GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuSampler createSampler(final AddressMode addressU, final AddressMode addressV, final FilterMode minFilter,
                                    final FilterMode magFilter, final int maxAnisotropy, final OptionalDouble maxLod) {
        return new GpuSampler(addressU, addressV, minFilter, magFilter, maxAnisotropy, maxLod);
    }
}
