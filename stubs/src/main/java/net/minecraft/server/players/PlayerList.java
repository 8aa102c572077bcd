// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: only the members the mod and the stand-in use.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The players on the server, in the order they joined. */
public class PlayerList {

    /** The game's default view distance, in chunks. */
    private static final int VIEW_DISTANCE = 10;

    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public @Nullable ServerPlayer getPlayer(final UUID id) {
        for (final ServerPlayer player : this.players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public @Nullable ServerPlayer getPlayerByName(final String name) {
        for (final ServerPlayer player : this.players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int getViewDistance() {
        // Fixed in this stub. The game returns the view distance the server is configured with.
        return VIEW_DISTANCE;
    }

    /** Plumbing: a player joined. */
    public void add(final ServerPlayer player) {
        this.players.add(player);
    }

    /** Plumbing: a player left. */
    public void remove(final ServerPlayer player) {
        this.players.remove(player);
    }
}
