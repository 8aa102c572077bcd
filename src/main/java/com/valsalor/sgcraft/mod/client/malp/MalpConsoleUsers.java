package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.malp.MalpPayloads.Use;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.jspecify.annotations.Nullable;

/**
 * Which players use a MALP console, and how, by entity id. The renderer asks for every player,
 * every frame, so this is a table to look up.
 *
 * <p>
 * Cleared when the connection changes, so entity ids from one server don't carry over to another.
 */
public final class MalpConsoleUsers {
    /**
     * Only players with some use are kept; NONE removes the entry rather than storing it.
     */
    private static final Map<Integer, Use> USERS = new HashMap<>();

    /**
     * Weak, so this table never keeps a closed connection in memory.
     */
    private static WeakReference<@Nullable ClientPacketListener> session = new WeakReference<>(null);

    private MalpConsoleUsers() {
    }

    public static void update(final MalpPayloads.ConsoleUse payload) {
        final Map<Integer, Use> users = users();
        if (payload.use() == Use.NONE) {
            users.remove(payload.player());
        } else {
            users.put(payload.player(), payload.use());
        }
    }

    public static Use use(final int player) {
        // Skips the connection check while empty, the common case for every player every frame.
        return USERS.isEmpty() ? Use.NONE : users().getOrDefault(player, Use.NONE);
    }

    private static Map<Integer, Use> users() {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A new or absent connection empties the table before any read or write through it.
        if (session.get() != connection) {
            USERS.clear();
            session = new WeakReference<>(connection);
        }
        return USERS;
    }
}
