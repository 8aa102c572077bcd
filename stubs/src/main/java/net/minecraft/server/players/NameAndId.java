// Stand-in for Minecraft's net.minecraft.server.players.NameAndId: only the members the mod and the stand-in use.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A player's id and name, as the server knows players who may be offline. */
public record NameAndId(UUID id, String name) {

    /** The id an offline-mode server gives a player of this name, as the game makes it. */
    public static NameAndId createOffline(final String name) {
        return new NameAndId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
