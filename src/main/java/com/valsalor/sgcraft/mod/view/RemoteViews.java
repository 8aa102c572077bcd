package com.valsalor.sgcraft.mod.view;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Server-side bookkeeping for every active {@link RemoteView}.
 *
 * <p>Keyed by the viewer and, for a view shown on a display, that display's position.
 */
public final class RemoteViews {

    /** A view's identity: always the viewer, plus the display block it's shown on, if any. */
    private record Key(UUID viewer, @Nullable BlockPos display) {}

    /**
     * At most one view per viewer with no display and one per display position; a new view under
     * the same key ends the old one first.
     */
    private static final Map<Key, RemoteView> VIEWS = new HashMap<>();

    /**
     * Carriers. A viewer registered here gets view frames through the sink that was
     * wired for it.
     */
    private static final Map<UUID, Consumer<CustomPacketPayload>> SINKS = new HashMap<>();

    /** Monotonic id so each view is clearly identifiable. */
    private static int nextId = 1;

    private RemoteViews() {}

    /**
     * Have {@code viewer} see what {@code source} sees.
     *
     * <p>The reach is the host's configuration.
     */
    public static <T extends Entity & RemoteViewSource> void start(ServerPlayer viewer, T source) {
        start(viewer, source, (BlockPos) null);
    }

    /**
     * Have {@code viewer} see what {@code source} sees, remembering {@code display} as the
     * screen the view can later be left on.
     */
    public static <T extends Entity & RemoteViewSource> void start(
            ServerPlayer viewer, T source, @Nullable BlockPos display) {
        if (!canView(viewer)) return;
        // The own view is keyed with a null display even when a display is given; the display only
        // rides along so leaveOnDisplay can later move the view there.
        begin(new Key(viewer.getUUID(), null), viewer, source, true, display == null ? null : display.immutable(), reach(),
                SINKS.get(viewer.getUUID()));
    }

    /** Have {@code viewer} see what {@code source} sees on the screen at {@code display}. */
    public static <T extends Entity & RemoteViewSource> void startOnDisplay(
            ServerPlayer viewer, BlockPos display, T source) {
        if (!canView(viewer)) return;
        BlockPos at = display.immutable();
        // The position is made immutable before it becomes part of the key, since a mutable
        // position changed afterwards would leave the entry unreachable by lookup.
        begin(new Key(viewer.getUUID(), at), viewer, source, false, at, reach(), SINKS.get(viewer.getUUID()));
    }

    /** Tell every live view that a section of {@code level} changed. */
    public static void changed(ServerLevel level, long section) {
        // Early exit keeps this cheap when no view is active, since it may be called for every
        // section change.
        if (VIEWS.isEmpty()) {
            return;
        }
        for (RemoteView view : VIEWS.values()) {
            view.changed(level, section);
        }
    }

    /**
     * Whether {@code viewer} can receive view frames -- either through a redirect sink or
     * over the frame channel. Guards {@link #start} so a view never starts for a player
     * that could not receive a frame.
     */
    public static boolean canView(ServerPlayer viewer) {
        // A registered sink counts even if the player could not receive the frame packet directly.
        return SINKS.containsKey(viewer.getUUID())
                || Platform.get().canSend(viewer, RemoteViewPackets.Frame.TYPE);
    }

    /** How far this server lets anyone see, per the operator. */
    private static RemoteViewConfig reach() {
        // With no current server, or outside a running one, the default reach applies.
        return SGServer.current().map(s -> s.config().remoteView()).orElse(RemoteViewConfig.DEFAULTS);
    }

    /** Route {@code viewer}'s view frames through {@code sink}. */
    public static void redirect(ServerPlayer viewer, Consumer<CustomPacketPayload> sink) {
        SINKS.put(viewer.getUUID(), sink);
    }

    /** Stop redirecting view frames for {@code viewer}. */
    public static void unredirect(ServerPlayer viewer) {
        SINKS.remove(viewer.getUUID());
    }

    /**
     * Start a view with an explicit reach, handing its frames to {@code sink}.
     */
    public static <T extends Entity & RemoteViewSource> void start(
            ServerPlayer viewer, T source, RemoteViewConfig reach,
            Consumer<CustomPacketPayload> sink) {
        // Unlike the other start overloads this skips canView, because the caller supplies the
        // sink the frames go to.
        begin(new Key(viewer.getUUID(), null), viewer, source, true, null, reach, sink);
    }

    private static void begin(Key key, ServerPlayer viewer, Entity source, boolean own,
            @Nullable BlockPos display, RemoteViewConfig reach, @Nullable Consumer<CustomPacketPayload> sink) {
        // A source in a client level or already removed starts nothing, and any existing view
        // under the key is left running.
        if (!(source.level() instanceof ServerLevel) || source.isRemoved()) {
            return;
        }
        // Ending the previous view before the put lets it finish with the server rather than being
        // silently overwritten in the map.
        end(key, viewer);
        // Ids start at 1 and grow by one per started view for the life of the class, including
        // after clear.
        VIEWS.put(key, new RemoteView(nextId++, viewer, source, own, display, reach, sink));
    }

    /** Stop this viewer's own view. Screen views are stopped through {@link #stopOnDisplay}. */
    public static void stop(ServerPlayer viewer) {
        end(new Key(viewer.getUUID(), null), viewer);
    }

    /** Stop the view shown on a screen, from that screen. */
    public static void stopOnDisplay(ServerPlayer viewer, BlockPos display) {
        end(new Key(viewer.getUUID(), display), viewer);
    }

    /**
     * Move the viewer's own view onto the screen it was started from, replacing whatever
     * view that screen had.
     *
     * @return false if the viewer's own view has no screen
     */
    public static boolean leaveOnDisplay(ServerPlayer viewer) {
        Key own = new Key(viewer.getUUID(), null);
        RemoteView view = VIEWS.get(own);
        if (view == null || view.display == null) {
            return false;
        }
        Key shown = new Key(viewer.getUUID(), view.display);
        // Whatever the target screen showed is ended first, so the moved view replaces it rather
        // than clashing with it.
        end(shown, viewer);
        VIEWS.remove(own);
        VIEWS.put(shown, view);
        // The view is told it now belongs to the screen; the map move alone does not change its
        // own state.
        view.own(viewer, false);
        return true;
    }

    /**
     * Take the view shown on a screen back as the viewer's own, replacing the own view.
     *
     * @return false if that screen isn't showing {@code source}
     */
    public static boolean takeFromDisplay(ServerPlayer viewer, BlockPos display, UUID source) {
        Key shown = new Key(viewer.getUUID(), display);
        RemoteView view = VIEWS.get(shown);
        // Comparing against the source id guards against taking back a screen whose view was since
        // replaced by another source.
        if (view == null || !view.source.equals(source)) {
            return false;
        }
        Key own = new Key(viewer.getUUID(), null);
        // The viewer's current own view is ended before the screen view takes its key.
        end(own, viewer);
        VIEWS.remove(shown);
        VIEWS.put(own, view);
        view.own(viewer, true);
        return true;
    }

    /** Remove the view under {@code key} and end it. */
    private static void end(Key key, ServerPlayer viewer) {
        RemoteView view = VIEWS.remove(key);
        if (view != null) {
            view.end(viewer.level().getServer());
        }
    }

    /** Stop every view this player holds, wherever. */
    public static void stopAll(ServerPlayer viewer) {
        // The keys are copied first because end removes from the map, which would break a live
        // key-set iteration.
        for (Key key : List.copyOf(VIEWS.keySet())) {
            if (key.viewer().equals(viewer.getUUID())) {
                end(key, viewer);
            }
        }
    }

    /** True iff {@code viewer} is currently watching {@code source}. */
    public static boolean watching(ServerPlayer viewer, Entity source) {
        RemoteView view = VIEWS.get(new Key(viewer.getUUID(), null));
        return view != null && view.source.equals(source.getUUID());
    }

    /** Whether this screen is showing {@code source}. */
    public static boolean watchingOnDisplay(ServerPlayer viewer, BlockPos display, Entity source) {
        RemoteView view = VIEWS.get(new Key(viewer.getUUID(), display));
        return view != null && view.source.equals(source.getUUID());
    }

    /** The screens this player has views on. */
    public static Set<BlockPos> displays(ServerPlayer viewer) {
        Set<BlockPos> displays = new HashSet<>();
        for (Key key : VIEWS.keySet()) {
            if (key.viewer().equals(viewer.getUUID()) && key.display() != null) {
                displays.add(key.display());
            }
        }
        return displays;
    }

    /** One view as seen from outside: who, what, where. */
    public record Watch(UUID viewer, UUID source, ServerLevel world, Optional<BlockPos> display) {}

    /** Every live view. */
    public static List<Watch> views() {
        List<Watch> views = new ArrayList<>();
        for (var entry : VIEWS.entrySet()) {
            RemoteView view = entry.getValue();
            views.add(new Watch(
                    view.viewer,
                    view.source,
                    view.level(),
                    java.util.Optional.ofNullable(entry.getKey().display())));
        }
        return views;
    }

    /** The remote world the viewer is currently streaming, or empty. */
    public static Optional<ServerLevel> world(ServerPlayer viewer) {
        // Only the own view counts here; views left on screens are not reported as the world being
        // streamed.
        return Optional.ofNullable(VIEWS.get(new Key(viewer.getUUID(), null))).map(RemoteView::level);
    }

    /** The sections already sent to the viewer's own view. Empty when no view is active. */
    public static LongSet sentSections(ServerPlayer viewer) {
        RemoteView view = VIEWS.get(new Key(viewer.getUUID(), null));
        return view == null ? LongSets.emptySet() : view.sentSections();
    }

    /** Total full-resends the viewer has had on the current view. */
    public static int resends(ServerPlayer viewer) {
        RemoteView view = VIEWS.get(new Key(viewer.getUUID(), null));
        return view == null ? 0 : view.resends();
    }

    /**
     * Advance every active view by one server tick, dropping those whose tick reports
     * they are finished.
     */
    public static void tick(MinecraftServer server) {
        var it = VIEWS.values().iterator();
        while (it.hasNext()) {
            // A view whose tick returns false is removed without end being called, so its tick is
            // expected to have wound itself down.
            if (!it.next().tick(server)) {
                it.remove();
            }
        }
    }

    /** Drop every live view and sink without ending them. */
    public static void clear() {
        // Views are discarded without end, so nothing is sent to their viewers.
        VIEWS.clear();
        SINKS.clear();
    }

    /** Sends {@code payload} to {@code player} over the mod's network. */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        SGNetwork.send(player, payload);
    }
}
