// Stand-in for Minecraft's com.mojang.renderpearl.api.device.DeviceLimits: only the members the mod calls.
package com.mojang.renderpearl.api.device;

/** What the device allows. */
public record DeviceLimits(int minUniformOffsetAlignment) {
}
