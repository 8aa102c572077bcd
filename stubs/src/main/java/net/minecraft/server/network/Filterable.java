// Stand-in for Minecraft's net.minecraft.server.network.Filterable: only the members the mod calls.
package net.minecraft.server.network;

import java.util.Optional;

/** Player-written text with the version the chat filter made of it, if it made one. */
public record Filterable<T>(T raw, Optional<T> filtered) {

    /** Text that no filter needs to touch, such as text the game wrote. */
    public static <T> Filterable<T> passThrough(final T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
