package com.valsalor.sgcraft.mod.tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Per-player throttle for tool actions: one refresh wins a quiet
 * {@code refreshTicks} window, and up to {@code buttonsPerSecond} other
 * actions answer each second. Every throttle is kept in a registry so a
 * player's state can be forgotten, or everything cleared, at once.
 */
public final class ActionThrottle {

    /** Ticks in one second — the button actions' answering window. */
    private static final int SECOND = 20;

    /**
     * Every constructed throttle adds itself here and is never removed, so forget and clear reach
     * every instance. A copy-on-write list allows iteration while throttles are still being
     * constructed.
     */
    private static final List<ActionThrottle> ALL = new CopyOnWriteArrayList<>();

    private final int refreshTicks;
    private final int buttonsPerSecond;
    private final Map<UUID, Answered> answered = new HashMap<>();

    public ActionThrottle(int refreshTicks, int buttonsPerSecond) {
        this.refreshTicks = refreshTicks;
        this.buttonsPerSecond = buttonsPerSecond;
        ALL.add(this);
    }

    /**
     * Whether {@code player}'s action may be answered: refreshes get the quiet
     * window between refreshes; other actions get up to {@code buttonsPerSecond}
     * per second.
     */
    public boolean allows(ServerPlayer player, boolean refresh) {
        int now = player.level().getServer().getTickCount();
        var last = answered.computeIfAbsent(player.getUUID(), id -> new Answered());
        if (refresh) {
            // A tick count lower than the stored one, for example after a server restart, reopens
            // the window instead of blocking. A refresh at exactly refreshTicks after the last one
            // is allowed again.
            if (last.refresh != null && now >= last.refresh && now - last.refresh < refreshTicks) return false;
            last.refresh = now;
            return true;
        }
        // The window starts at the first button press and lasts 20 ticks. For example, with 4 per
        // second, presses at ticks 0, 1, 2 and 3 pass, the press at tick 5 fails, and tick 20
        // starts a new window.
        if (last.second == null || now < last.second || now - last.second >= SECOND) {
            last.second = now;
            last.buttons = 0;
        }
        // Counting still goes up on denied presses, but that cannot extend the window, because the
        // window resets on time alone.
        return ++last.buttons <= buttonsPerSecond;
    }

    /** Forget a player's throttle state in every throttle. */
    public static void forget(UUID player) {
        // Called per player, so state for departed players does not build up in the maps.
        ALL.forEach(throttle -> throttle.answered.remove(player));
    }

    /**
     * Clears every player's state in all throttles while keeping the throttles registered.
     */
    public static void clear() {
        ALL.forEach(throttle -> throttle.answered.clear());
    }

    /** A player's last answered actions in one throttle. */
    private static final class Answered {
        private @Nullable Integer refresh;
        private @Nullable Integer second;
        private int buttons;
    }
}
