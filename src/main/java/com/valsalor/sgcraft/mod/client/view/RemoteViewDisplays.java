package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the remote views shown on displays into textures, using a fixed number of slots that
 * go to the nearest displays asked about.
 */
public final class RemoteViewDisplays {

    /** The size the views are drawn at. */
    public static final int WIDTH = 384;
    /**
     * A 16:9 picture.
     */
    public static final int HEIGHT = 216;

    /** How far from the camera a display shows its view. */
    private static final double RANGE = 64;
    /** How often a view is drawn up close, measured in time rather than in frames. */
    private static final long FRAME_NANOS = 1_000_000_000 / 20;
    /** Past this distance a view is drawn half as often. */
    private static final double NEAR = 24;
    /** How many displays can show a view at once. */
    private static final int SLOTS = 8;
    /** How many of the due views one frame draws - spreading the cost instead of spending a spike. */
    private static final int DRAWS_PER_FRAME = 2;
    /** How long a slot is kept after its display was last asked about. */
    private static final long KEEP_NANOS = 1_000_000_000;
    /** How long after a screen was shown no views are drawn. */
    private static final long SCREEN_NANOS = 200_000_000;
    /** The slots the displays' views are drawn into. */
    private static final Slot[] SLOT_LIST = slots();

    /** The displays asked about this frame, with their squared distance to the camera. */
    private static final Map<BlockPos, Double> ASKED = new HashMap<>();
    /** When a screen was last shown. */
    private static long screenShown;

    private RemoteViewDisplays() {
    }

    /** One of the fixed textures the displays' views are drawn into. */
    private static final class Slot {

        /** The id the slot's texture is registered under. */
        private final Identifier id;
        /** The display this slot draws for, if any. */
        private @Nullable BlockPos display;
        /** The id of the scene last drawn. */
        private int scene = -1;
        /** Whether the texture holds a picture of that scene. */
        private boolean drawn;
        /** When it was last drawn. */
        private long lastDrawn;
        /** When its display was last asked about - past {@link #KEEP_NANOS}, it is freed. */
        private long lastAsked;
        /** The squared distance it was last asked from - the farther, the less often it is drawn. */
        private double distanceSq;
        /** The texture it renders into - allocated lazily, so empty slots cost no video memory. */
        private @Nullable DisplayTexture texture;
        /** Whether that texture is what the manager sees under the slot's id. */
        private boolean registered;

        private Slot(int index) {
            this.id = SGCraft.id("dynamic/remote_view_display_" + index);
        }
    }

    /** A texture backed by a remote view's render target. */
    private static final class DisplayTexture extends AbstractTexture {

        private final RemoteViewTarget target;
        private boolean closed;

        private DisplayTexture(String label) {
            this.target = new RemoteViewTarget(label);
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }

        private boolean update() {
            this.texture = this.target.color();
            this.textureView = this.target.colorView();
            return this.textureView != null;
        }

        @Override
        public void close() {
            this.texture = null;
            this.textureView = null;
            if (!this.closed) {
                this.closed = true;
                this.target.close();
            }
        }
    }

    private static Slot[] slots() {
        final Slot[] slots = new Slot[SLOTS];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(i);
        }
        return slots;
    }

    /**
     * The texture of the display's view for this frame - or null when the display is out of
     * range, has no view, has no slot, or its view has not been drawn yet.
     */
    public static @Nullable Identifier picture(BlockPos display, Vec3 camera) {
        // Squared, so RANGE and NEAR are compared squared too; RANGE 64 allows up to 4096.
        final double distanceSq = Vec3.atCenterOf(display).distanceToSqr(camera);
        if (distanceSq > RANGE * RANGE) {
            return null;
        }
        final RemoteViewScene scene = RemoteViewClient.sceneOn(display);
        if (scene == null) {
            return null;
        }
        // Copied so a mutable position passed in cannot change the key later.
        final BlockPos at = display.immutable();
        ASKED.put(at, distanceSq);
        final Slot slot = slotFor(at);
        // A slot still showing an earlier scene on the same display returns null until the new
        // scene is drawn.
        return slot != null && slot.drawn && slot.scene == scene.id && slot.texture != null
                ? slot.id
                : null;
    }

    /** Marks that a screen was just shown, holding off drawing for a moment. */
    static void screenShown() {
        screenShown = System.nanoTime();
    }

    /**
     * Hands slots to the displays asked about, frees the ones no longer asked about, and draws
     * the due slots, a few per frame, least recently drawn first.
     */
    public static void render() {
        final long now = System.nanoTime();

        // Displays asked about since the last render keep their slot and pick up their new
        // distance.
        for (final Map.Entry<BlockPos, Double> asked : ASKED.entrySet()) {
            final Slot slot = slotFor(asked.getKey());
            if (slot != null) {
                slot.lastAsked = now;
                slot.distanceSq = asked.getValue();
            }
        }

        for (final Slot slot : SLOT_LIST) {
            // Free slots whose display is no longer asked about or no longer has a view.
            if (slot.display != null && (now - slot.lastAsked > KEEP_NANOS || RemoteViewClient.sceneOn(slot.display) == null)) {
                free(slot);
            }
        }

        // Give free slots to the waiting displays, nearest first.
        final List<Map.Entry<BlockPos, Double>> waiting = new ArrayList<>();
        for (final Map.Entry<BlockPos, Double> asked : ASKED.entrySet()) {
            if (slotFor(asked.getKey()) == null) {
                waiting.add(asked);
            }
        }
        // Sorted by squared distance, nearest first; once slots run out, farther displays wait for
        // a later frame.
        waiting.sort(Map.Entry.comparingByValue());
        for (final Map.Entry<BlockPos, Double> asked : waiting) {
            final Slot slot = freeSlot();
            if (slot == null) {
                break;
            }
            slot.display = asked.getKey();
            slot.lastAsked = now;
            slot.lastDrawn = 0;
            slot.drawn = false;
        }
        // Cleared before any early return so each frame starts with only that frame's askers.
        ASKED.clear();

        // Nothing is drawn while the game is paused or shortly after a screen was shown.
        final Minecraft minecraft = Minecraft.getInstance();
        // Slot bookkeeping above still runs while paused; only drawing is skipped.
        if (minecraft.isPaused() || now - screenShown < SCREEN_NANOS) {
            return;
        }

        final List<Slot> due = new ArrayList<>();
        for (final Slot slot : SLOT_LIST) {
            final long every = slot.distanceSq > NEAR * NEAR ? FRAME_NANOS * 2 : FRAME_NANOS;
            // Only slots asked about this very frame are drawn, so displays out of sight cost
            // nothing.
            if (slot.display != null && slot.lastAsked == now && now - slot.lastDrawn >= every) {
                due.add(slot);
            }
        }
        // Oldest first; new slots have lastDrawn 0, so they go ahead of everything else.
        due.sort(Comparator.comparingLong(candidate -> candidate.lastDrawn));

        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // With all 8 slots due, each is drawn about every fourth frame.
        for (final Slot slot : due.subList(0, Math.min(due.size(), DRAWS_PER_FRAME))) {
            draw(minecraft, slot, now, partialTick);
        }
    }

    private static void draw(Minecraft minecraft, Slot slot, long now, float partialTick) {
        final @Nullable RemoteViewScene scene = slot.display == null ? null : RemoteViewClient.sceneOn(slot.display);
        if (scene == null) {
            return;
        }
        // Set before the attempt, so a failing or unloaded scene is not retried every frame.
        slot.lastDrawn = now;
        if (scene.id != slot.scene) {
            slot.scene = scene.id;
            // A new scene on the same display hides the old picture until a fresh one is drawn.
            slot.drawn = false;
        }
        // Load the scene around the camera before its first draw.
        if (!scene.loaded()) {
            scene.prepare(scene.cameraPosition(now));
            if (!scene.loaded()) {
                // If preparing did not load the scene yet, it is retried the next time the slot is
                // due.
                return;
            }
        }
        if (slot.texture == null) {
            slot.texture = new DisplayTexture("SGCraft remote view display " + slot.id.getPath());
        }
        final DisplayTexture texture = slot.texture;
        // Registered only after the first good draw, so the manager never holds a texture without
        // an image.
        if (texture.target.draw(scene, WIDTH, HEIGHT, minecraft.gameRenderer.featureRenderDispatcher(), partialTick) && texture.update()) {
            if (!slot.registered) {
                // Registration happens once; later draws reuse the same texture object under the
                // slot's id.
                minecraft.getTextureManager().register(slot.id, texture);
                slot.registered = true;
            }
            slot.drawn = true;
        }
    }

    private static @Nullable Slot slotFor(BlockPos display) {
        for (final Slot slot : SLOT_LIST) {
            if (display.equals(slot.display)) {
                return slot;
            }
        }
        return null;
    }

    private static @Nullable Slot freeSlot() {
        for (final Slot slot : SLOT_LIST) {
            if (slot.display == null) {
                return slot;
            }
        }
        return null;
    }

    private static void free(Slot slot) {
        slot.display = null;
        slot.scene = -1;
        slot.drawn = false;
        if (slot.registered) {
            // Releasing closes the registered texture.
            Minecraft.getInstance().getTextureManager().release(slot.id);
        } else if (slot.texture != null) {
            slot.texture.close();
        }
        slot.texture = null;
        slot.registered = false;
    }

    /** Frees every slot and forgets the displays asked about. */
    static void clear() {
        for (final Slot slot : SLOT_LIST) {
            free(slot);
        }
        ASKED.clear();
    }
}
