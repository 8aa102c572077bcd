// Stand-in for Minecraft's net.minecraft.util.Util: only the members the mod calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game's shared helpers and worker pools. */
public final class Util {

    /** Daemon threads, so slow lookups never keep the game from stopping. */
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        final Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** The pool for disk and network work whose failure does no harm. */
    public static ExecutorService nonCriticalIoPool() {
        return IO_POOL;
    }
}
