// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

/**
 * A player on the server. What the player is told is printed to standard output: chat lines as
 * {@code [chat] text}, lines above the hotbar as {@code [action bar] text}.
 */
public class ServerPlayer extends Player {

    /**
     * HAND-OFF TO THE CLIENT STAND-IN: set by it while a client runs; told of each menu a player
     * opens, on the server thread. While null, no client sees menus open.
     */
    public static volatile @Nullable MenuListener clientMenus;

    private final MinecraftServer server;
    /** The player's connection; set by the server when the player joins. */
    public ServerGamePacketListenerImpl connection;
    private PermissionSet permissions = LevelBasedPermissionSet.ALL;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(final MinecraftServer server, final ServerLevel level, final GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    @Override
    public boolean isCreative() {
        // Read from the instabuild ability. The game instead asks whether the player's game mode
        // is creative.
        return this.getAbilities().instabuild;
    }

    // ---------------------------------------------------------------------------------------
    // Permissions

    /** What this player may do; the server sets it when the player joins (an operator here). */
    @Override
    public PermissionSet permissions() {
        return this.permissions;
    }

    /** Plumbing: the server gives a joining player their permissions. */
    public void setPermissions(final PermissionSet permissions) {
        this.permissions = permissions;
    }

    // ---------------------------------------------------------------------------------------
    // What the player is told

    public NameAndId nameAndId() {
        return new NameAndId(this.getGameProfile().id(), this.getGameProfile().name());
    }

    @Override
    public void sendSystemMessage(final Component message) {
        this.sendSystemMessage(message, false);
    }

    public void sendSystemMessage(final Component message, final boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public void displayClientMessage(final Component message, final boolean overlay) {
        this.sendSystemMessage(message, overlay);
    }

    // ---------------------------------------------------------------------------------------
    // Menus

    /**
     * Opens the provider's menu: closes the one open now, makes the new one under the next
     * container id, and keeps it as {@link #containerMenu}. Empty when the provider made none.
     */
    public OptionalInt openMenu(final @Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != this.inventoryMenu) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        final AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        this.menuOpened(menu, provider.getDisplayName());
        return OptionalInt.of(this.containerCounter);
    }

    /**
     * CLIENT HOOK: here the game tells the client to open the menu's screen (the client makes its
     * copy through the menu's type and shows it under the title); it goes to {@link #clientMenus}.
     */
    protected void menuOpened(final AbstractContainerMenu menu, final Component title) {
        final MenuListener client = clientMenus;
        if (client != null) {
            client.menuOpened(this, menu, title);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Ticking and damage, declared here as in the game, where the mod's player mixin hooks in

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        return super.hurtServer(level, source, amount);
    }

    // ---------------------------------------------------------------------------------------
    // Connection and death

    public boolean hasDisconnected() {
        return this.disconnected;
    }

    /** Plumbing: the server marks a player who left. */
    public void disconnect() {
        this.disconnected = true;
        this.closeContainer();
    }

    /**
     * Death: the death message goes to chat and the player respawns at once, whole, at the world
     * spawn (there is no respawn screen to wait at).
     */
    @Override
    public void die(final DamageSource source) {
        this.sendSystemMessage(source.getLocalizedDeathMessage(this));
        this.clearFire();
        this.setHealth(this.getMaxHealth());
        this.teleportTo(this.server.overworld(), MinecraftServer.SPAWN.x, MinecraftServer.SPAWN.y, MinecraftServer.SPAWN.z,
                Set.of(), this.getYRot(), this.getXRot(), false);
    }

    /** The client stand-in's side of {@link #menuOpened}. */
    @FunctionalInterface
    public interface MenuListener {
        void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title);
    }
}
