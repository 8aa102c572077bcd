// Stand-in for Minecraft's net.minecraft.server.players.UserNameToIdResolver: only the members the mod and the stand-in use.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's cache of player names and ids. The stand-in runs offline, as a singleplayer world
 * without a login does: a name not seen yet resolves to its offline id.
 */
public class UserNameToIdResolver {

    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

    /** Remembers a player who joined. */
    public void add(final NameAndId player) {
        this.byId.put(player.id(), player);
    }

    public Optional<NameAndId> get(final String name) {
        for (final NameAndId known : this.byId.values()) {
            if (known.name().equalsIgnoreCase(name)) {
                return Optional.of(known);
            }
        }
        return Optional.of(NameAndId.createOffline(name));
    }

    public Optional<NameAndId> get(final UUID id) {
        return Optional.ofNullable(this.byId.get(id));
    }
}
