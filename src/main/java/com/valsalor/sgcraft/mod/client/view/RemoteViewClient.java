package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** The client end of the remote views. */
public final class RemoteViewClient {

    /** The open views, by id. */
    private static final Int2ObjectMap<RemoteViewScene> SCENES = new Int2ObjectOpenHashMap<>();

    private RemoteViewClient() {
    }

    public static void init() {
        SGNetwork.onClient(RemoteViewPackets.Begin.TYPE, RemoteViewClient::begin);
        SGNetwork.onClient(RemoteViewPackets.Sections.TYPE, forScene(RemoteViewPackets.Sections::view, RemoteViewScene::sections));
        SGNetwork.onClient(RemoteViewPackets.Heights.TYPE, forScene(RemoteViewPackets.Heights::view, RemoteViewScene::heights));
        SGNetwork.onClient(RemoteViewPackets.BlockEntities.TYPE, forScene(RemoteViewPackets.BlockEntities::view, RemoteViewScene::blockEntities));
        SGNetwork.onClient(RemoteViewPackets.Entities.TYPE, forScene(RemoteViewPackets.Entities::view, RemoteViewScene::entities));
        SGNetwork.onClient(RemoteViewPackets.Frame.TYPE, forScene(RemoteViewPackets.Frame::view, RemoteViewScene::frame));
        SGNetwork.onClient(RemoteViewPackets.Own.TYPE, RemoteViewClient::own);
        // End closes the view even when it is not open; close ignores unknown ids.
        SGNetwork.onClient(RemoteViewPackets.End.TYPE, end -> close(end.view()));
    }

    /** Closes every view and frees the display slots. */
    public static void disconnected() {
        // The ids are copied first because close removes from SCENES during the loop.
        for (final int id : List.copyOf(SCENES.keySet())) {
            close(id);
        }
        // Run after closing the scenes so no slot is left drawing a scene already closed.
        RemoteViewDisplays.clear();
    }

    /** The view this client owns, if any. */
    static @Nullable RemoteViewScene scene() {
        for (final RemoteViewScene scene : SCENES.values()) {
            if (scene.world.own()) {
                return scene;
            }
        }
        return null;
    }

    /** The view running on the display at a block, whichever it is. */
    static @Nullable RemoteViewScene sceneOn(BlockPos display) {
        for (final RemoteViewScene scene : SCENES.values()) {
            if (scene.world.display().filter(display::equals).isPresent()) {
                return scene;
            }
        }
        return null;
    }

    private static void begin(RemoteViewPackets.Begin begin) {
        // A Begin for an id already open restarts that view from scratch rather than merging into
        // it.
        close(begin.view());
        // An own view replaces the previous own view; any other view replaces the one on the same display.
        for (final RemoteViewScene scene : List.copyOf(SCENES.values())) {
            final boolean replaced = begin.own()
                    ? scene.world.own()
                    : !scene.world.own() && scene.world.display().equals(begin.display());
            if (replaced) {
                close(scene.id);
            }
        }
        // Put only after the cleanup, so the new scene is never closed by its own replacement
        // rule.
        SCENES.put(begin.view(), new RemoteViewScene(begin));
    }

    /** Moves a view to or from being this client's own. */
    private static void own(RemoteViewPackets.Own own) {
        final RemoteViewScene moved = SCENES.get(own.view());
        if (moved == null) {
            return;
        }
        final RemoteViewPackets.Begin was = moved.world;
        // Begin is rebuilt with only the own flag changed; every other field is carried over from
        // the old one.
        moved.world = new RemoteViewPackets.Begin(
                was.view(), own.own(), was.display(), was.world(),
                was.hasSkyLight(), was.skybox(), was.cardinalLighting(), was.ambientLight(),
                was.minY(), was.height(), was.seaLevel(), was.horizontalRadius(), was.verticalRadius()
        );
        // It replaces whatever other view held that place.
        for (final RemoteViewScene scene : List.copyOf(SCENES.values())) {
            // The moved scene itself is left out, since it already matches its new place.
            final boolean replaced = scene != moved && (own.own()
                    ? scene.world.own()
                    : !scene.world.own() && scene.world.display().equals(was.display()));
            if (replaced) {
                close(scene.id);
            }
        }
    }

    /** Routes a view's packet to that view's scene, if it is open. */
    private static <T> Consumer<T> forScene(
            ToIntFunction<T> view, BiConsumer<RemoteViewScene, T> handler
    ) {
        return packet -> {
            // Packets for views not open here, such as ones that came after End, are dropped.
            final RemoteViewScene scene = SCENES.get(view.applyAsInt(packet));
            if (scene != null) {
                handler.accept(scene, packet);
            }
        };
    }

    private static void close(int id) {
        final RemoteViewScene scene = SCENES.remove(id);
        if (scene != null) {
            scene.close();
        }
    }
}
