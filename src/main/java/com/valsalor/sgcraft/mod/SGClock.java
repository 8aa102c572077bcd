package com.valsalor.sgcraft.mod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The canonical game clock — the overworld's {@code gameTime}, so a timestamp means the same
 * thing in every dimension.
 */
public final class SGClock {

    private SGClock() {
    }

    /**
     * The current game tick: the overworld clock on a server, the level's own clock on a client,
     * and {@code 0} without a level.
     */
    public static long now(final @Nullable Level level) {
        if (level == null) {
            return 0L;
        }
        final MinecraftServer server = level.getServer();
        // A client level, or one without a server, uses its own clock; a server level reads the
        // overworld so every dimension agrees.
        return server == null || level.isClientSide() ? level.getGameTime() : server.overworld().getGameTime();
    }
}
