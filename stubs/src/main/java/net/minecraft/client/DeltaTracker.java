// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: only the members the mod uses.
package net.minecraft.client;

/** How far the game is between two ticks, for drawing moving things smoothly. */
public interface DeltaTracker {

    /**
     * The stand-in draws nothing between ticks: whatever asks sees the state of the tick just
     * run, as a frame drawn right at that tick would.
     */
    DeltaTracker ONE = ignored -> 1.0F;

    /** The part of a tick that passed since the last one; {@code runsNormally} false ignores a frozen game. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
