// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members the mod and the stand-in use.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The client's side of what the player does to the world and to menus; the server decides the outcome. */
public class MultiPlayerGameMode {

    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(final Minecraft minecraft, final ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Whether the player can be hurt: not in creative. */
    public boolean canHurtPlayer() {
        // The game also excludes spectators; this stub checks creative only.
        return this.minecraft.player != null && !this.minecraft.player.isCreative();
    }

    /** Presses button {@code buttonId} of the open menu {@code containerId}. */
    public void handleInventoryButtonClick(final int containerId, final int buttonId) {
        this.connection.sendContainerButtonClick(containerId, buttonId);
    }
}
