// Stand-in for Minecraft's net.minecraft.util.Util: only the members the mod calls.
package net.minecraft.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The game's shared helpers and worker pools. */
public final class Util {

    /** Daemon threads, so slow lookups never keep the game from stopping. */
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        final Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    /** How screenshots are named, e.g. 2024-05-01_13.45.07. */
    private static final DateTimeFormatter FILENAME_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    private Util() {
    }

    /** The pool for disk work, such as writing a screenshot. */
    public static ExecutorService ioPool() {
        return IO_POOL;
    }

    /** Milliseconds on a clock that only runs forwards, for timing what a screen shows. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The date and time now, as screenshot files are named. */
    public static String getFilenameFormattedDateTime() {
        return LocalDateTime.now().format(FILENAME_DATE_TIME);
    }

    /** The translation key of a registry entry, e.g. {@code biome.minecraft.dark_forest}. */
    public static String makeDescriptionId(final String type, final @Nullable Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The pool for disk and network work whose failure does no harm. */
    public static ExecutorService nonCriticalIoPool() {
        return IO_POOL;
    }
}
