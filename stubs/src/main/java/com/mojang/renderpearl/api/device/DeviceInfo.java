// Stand-in for Minecraft's com.mojang.renderpearl.api.device.DeviceInfo: only the members the mod calls.
package com.mojang.renderpearl.api.device;

/** What is known about the device. */
public record DeviceInfo(String name, DeviceLimits limits) {
}
