// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: only the members the mod and the stand-in call.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Who runs a command, and from where: the entity (if any), its world, position and rotation when
 * the command was typed, its permissions and the server. What commands tell the source goes to
 * its player's chat, or, for a source with no player, to standard output in the same form.
 */
public class CommandSourceStack implements SharedSuggestionProvider {

    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(
        Component.translatableWithFallback("permissions.requires.player", "A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(
        Component.translatableWithFallback("permissions.requires.entity", "An entity is required to run this command here"));

    private final Vec3 position;
    /** Pitch in {@code x}, yaw in {@code y}, as entities keep them. */
    private final Vec2 rotation;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    /**
     * A source at a place; {@code entity} is null for the console. A player's source is made with
     * the player's own position, rotation, level and permissions.
     */
    public CommandSourceStack(final Vec3 position, final Vec2 rotation, final ServerLevel level, final PermissionSet permissions,
            final MinecraftServer server, @Nullable final Entity entity) {
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public Vec2 getRotation() {
        return this.rotation;
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }

    /** The entity, or a failure for sources that have none. */
    public Entity getEntityOrException() throws CommandSyntaxException {
        if (this.entity == null) {
            throw NOT_ENTITY.create();
        }
        return this.entity;
    }

    /** The source's player, or null when a non-player (the console, another entity) runs the command. */
    @Nullable
    public ServerPlayer getPlayer() {
        return this.entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public PermissionSet permissions() {
        return this.permissions;
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return this.server.getPlayerList().getPlayers().stream().map(player -> player.getName().getString()).toList();
    }

    /**
     * Tells the source something. {@code broadcastToAdmins} would also copy it to the other
     * operators; the stand-in's world has no other players, so only the source is told.
     */
    public void sendSuccess(final Supplier<Component> message, final boolean broadcastToAdmins) {
        // Always sent here, unlike the game, which tells a silent source or one that takes no
        // feedback nothing.
        this.sendSystemMessage(message.get());
    }

    /** Tells the source why a command failed. */
    public void sendFailure(final Component message) {
        // Passed on unstyled here, unlike the game, which shows a failure to a player in red.
        this.sendSystemMessage(message);
    }

    /** Shows the text in the player's chat, or prints it as chat when no player runs the command. */
    public void sendSystemMessage(final Component message) {
        final ServerPlayer player = this.getPlayer();
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[chat] " + message.getString());
        }
    }
}
