// Stand-in for Minecraft's net.minecraft.util.Prediction: only the members the mod calls.
package net.minecraft.util;

/** Whether a change was already predicted by the client, or is made by the server alone. */
public enum Prediction {
    SERVER_ONLY
}
