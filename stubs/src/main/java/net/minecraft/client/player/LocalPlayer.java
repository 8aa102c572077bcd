// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members the mod and the stand-in use.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;

/**
 * The client's own player. Where it is, what it carries and what it may do follow the server's
 * player (see {@link ClientPacketListener}); what it is told is printed as the game shows it.
 */
public class LocalPlayer extends AbstractClientPlayer {

    public final ClientPacketListener connection;
    /** The movement keys held, read each tick. */
    public final ClientInput input;
    protected final Minecraft minecraft;
    private PermissionSet permissions = LevelBasedPermissionSet.ALL;

    public LocalPlayer(final Minecraft minecraft, final ClientLevel level, final ClientPacketListener connection) {
        super(level, connection.serverPlayer().getGameProfile());
        // As in the game, the client's player goes by the id the server gave its player.
        this.setId(connection.serverPlayer().getId());
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new ClientInput(minecraft.options);
    }

    @Override
    public void tick() {
        this.input.tick();
        super.tick();
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public boolean isCreative() {
        // The game reads the game mode from the player list entry; this stub uses the instabuild
        // ability.
        return this.getAbilities().instabuild;
    }

    @Override
    public PermissionSet permissions() {
        return this.permissions;
    }

    /** Plumbing: the server tells the client what its player may do. */
    public void setPermissions(final PermissionSet permissions) {
        this.permissions = permissions;
    }

    /** Shows a message in chat or above the hotbar: printed as {@code [chat] text} or {@code [action bar] text}. */
    @Override
    public void displayClientMessage(final Component message, final boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Closes the open menu on both sides, and its screen. */
    @Override
    public void closeContainer() {
        this.connection.sendContainerClose(this.containerMenu.containerId);
        this.clientSideCloseContainer();
    }

    /** Closes the open menu and its screen here only: the server closed it, or is being told. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        this.minecraft.setScreen(null);
    }
}
