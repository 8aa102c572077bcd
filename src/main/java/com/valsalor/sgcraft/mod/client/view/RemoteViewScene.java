package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.valsalor.sgcraft.mod.view.RemoteViewSections;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Everything one open remote view knows about its world and camera: the client-built world, the per-section meshes, entities, block entities
 * and the camera smoothing between the server's ticks.
 */
final class RemoteViewScene implements AutoCloseable {

    /** Nothing drawn from a view for this long and its GPU meshes go; the scene itself remains. */
    private static final long IDLE_NANOS = 2_000_000_000L;

    /** The area that has to be loaded and meshed around the camera before a view is drawn. */
    private static final double LOADED_DISTANCE = 24.0;

    /** Past this much head movement, the lamp's light updates again, bounding the per-move remeshing. */
    private static final double LAMP_MOVE = 1.0;

    /** ... and past this much head turning, in degrees. */
    private static final float LAMP_TURN = 10.0F;

    /** A jumped range, read purely by distance: small hops smooth, anything past this snaps. */
    private static final double JUMP = 8.0;

    /**
     * The view number from the Begin packet; it never changes after construction, even when the
     * world field is replaced.
     */
    final int id;
    RemoteViewPackets.Begin world;

    final RemoteViewLevel level;
    final RemoteViewMeshes meshes = new RemoteViewMeshes();
    final RemoteViewEntities entities = new RemoteViewEntities();
    final RemoteViewBlockEntities blockEntities = new RemoteViewBlockEntities();

    // The camera arrives once per server tick, so each axis is smoothed from where it was drawn to the new target and read at the frame's own moment.
    private final RemoteViewSmoothing x = new RemoteViewSmoothing(1);
    private final RemoteViewSmoothing y = new RemoteViewSmoothing(1);
    private final RemoteViewSmoothing z = new RemoteViewSmoothing(1);
    private final RemoteViewSmoothing yaw = new RemoteViewSmoothing(1);
    private final RemoteViewSmoothing pitch = new RemoteViewSmoothing(1);
    private RemoteViewPackets.@Nullable Frame frame;

    private long lastDrawn = System.nanoTime();

    private boolean loaded;

    private boolean lampOn;
    private Vec3 lampPos = Vec3.ZERO;
    private float lampYaw;
    private float lampPitch;

    RemoteViewScene(final RemoteViewPackets.Begin world) {
        this.id = world.view();
        this.world = world;
        this.level = new RemoteViewLevel(world, this.blockEntities.copies());
    }

    void sections(final RemoteViewPackets.Sections packet) {
        final ClientLevel client = Minecraft.getInstance().level;
        if (client == null) {
            return;
        }
        // Forgotten sections are dropped before the batch's new ones are put.
        for (final long pos : packet.forgotten()) {
            this.level.remove(pos);
            this.meshes.forget(pos);
            this.meshes.changed(pos);
            this.blockEntities.removeSection(pos);
        }
        for (final RemoteViewPackets.Section section : packet.sections()) {
            final RemoteViewSections.Decoded decoded;
            try {
                // A section that fails to decode is logged and skipped, leaving whatever that
                // position held before.
                decoded = RemoteViewSections.decode(section.data(), client.registryAccess());
            } catch (final RuntimeException ex) {
                SGCraft.LOG.warn("Couldn't read a section of a remote view at {}", SectionPos.of(section.pos()), ex);
                continue;
            }
            this.level.put(section.pos(), decoded);
            this.meshes.changed(section.pos());
            this.blockEntities.sectionArrived(section.pos(), this.level);
        }
    }

    void heights(final RemoteViewPackets.Heights packet) {
        for (final long chunk : packet.forgotten()) {
            this.level.removeHeights(chunk);
        }
        for (final RemoteViewPackets.RainHeights chunk : packet.chunks()) {
            // Only a full 16 by 16 column of heights is kept; any other length is skipped without
            // a word.
            if (chunk.heights().length == 16 * 16) {
                this.level.putHeights(chunk.chunk(), chunk.heights());
            }
        }
    }

    void blockEntities(final RemoteViewPackets.BlockEntities packet) {
        for (final long pos : packet.removed()) {
            this.blockEntities.remove(pos);
        }
        for (final RemoteViewPackets.BlockEntityState state : packet.changed()) {
            this.blockEntities.update(state, this.level);
        }
    }

    void entities(final RemoteViewPackets.Entities packet) {
        for (final int id : packet.removed()) {
            this.entities.remove(id);
        }
        for (final RemoteViewPackets.EntityLooks looks : packet.changed()) {
            this.entities.looks(looks);
        }
    }

    void frame(final RemoteViewPackets.Frame packet) {
        final long now = System.nanoTime();
        final RemoteViewPackets.Camera camera = packet.camera();
        // Beyond jumping range is a scene change, which snaps rather than sweeping across whatever lies between the two places.
        final boolean snap = this.frame == null || new Vec3(camera.x(), camera.y(), camera.z()).distanceToSqr(this.x.target(), this.y.target(), this.z.target()) > (JUMP * JUMP);
        this.x.set(camera.x(), now, snap);
        this.y.set(camera.y(), now, snap);
        this.z.set(camera.z(), now, snap);
        // Yaw wraps around, so it takes the shorter way: 350 to 10 turns 20 degrees forward, not
        // 340 back.
        this.yaw.setAngle(camera.yaw(), now, snap);
        this.pitch.set(camera.pitch(), now, snap);
        this.frame = packet;
        this.entities.moves(packet.moves(), now);
        this.entities.tick();
        this.blockEntities.tick();
        // An idle view only gives up its meshes; loaded is cleared with them so the view must
        // settle again before it is drawn.
        if (now - this.lastDrawn > IDLE_NANOS) {
            this.meshes.release();
            this.loaded = false;
        }
    }

    RemoteViewPackets.@Nullable Frame latest() {
        return this.frame;
    }

    /**
     * Where the camera is at {@code now}, interpolated toward the latest target and clamped to it.
     */
    Vec3 cameraPosition(final long now) {
        return new Vec3(this.x.value(now), this.y.value(now), this.z.value(now));
    }

    float cameraYaw(final long now) {
        return (float) this.yaw.value(now);
    }

    float cameraPitch(final long now) {
        return (float) this.pitch.value(now);
    }

    /**
     * Whether the area around the camera is all here and meshed, so drawing it won't show holes. Latches until the meshes are released:
     * once a view has settled it stays open, even if the camera moves into sections that are still to arrive.
     */
    boolean loaded() {
        // Once true, this stays true until frame() releases the meshes.
        if (this.loaded || this.frame == null) {
            return this.loaded;
        }
        final Vec3 camera = new Vec3(this.x.target(), this.y.target(), this.z.target());
        final boolean inWorld = camera.y >= this.world.minY() && camera.y < this.world.minY() + this.world.height();
        // A camera above or below the world's height has no section to wait for, so only the
        // meshes near it count.
        this.loaded = (!inWorld || this.level.has(SectionPos.asLong(SectionPos.blockToSectionCoord(camera.x), SectionPos.blockToSectionCoord(camera.y), SectionPos.blockToSectionCoord(camera.z))))
                && !this.meshes.pendingNear(this.level, camera, LOADED_DISTANCE);
        return this.loaded;
    }

    /**
     * Per-draw work: refreshes the idle timeout, updates the lamp and follows it up with the meshes and their sorting.
     */
    void prepare(final Vec3 camera) {
        this.lastDrawn = System.nanoTime();
        final RemoteViewPackets.Frame frame = this.frame;
        if (frame != null) {
            this.updateLamp(frame.camera());
        }
        this.meshes.build(this.level, camera);
        this.meshes.resort(camera);
    }

    /**
     * Keeps the camera's lamp lighting up the terrain in front of it, and lets it go out again when it's switched off.
     */
    private void updateLamp(final RemoteViewPackets.Camera camera) {
        final Vec3 pos = new Vec3(camera.x(), camera.y(), camera.z());
        // Yaw is compared wrapped, so crossing from 359 to 1 degree counts as a 2 degree turn;
        // pitch needs no wrapping.
        final boolean moved = camera.lamp() != this.lampOn
                || camera.lamp() && (pos.distanceToSqr(this.lampPos) > LAMP_MOVE * LAMP_MOVE
                || Math.abs(net.minecraft.util.Mth.wrapDegrees(camera.yaw() - this.lampYaw)) > LAMP_TURN
                || Math.abs(camera.pitch() - this.lampPitch) > LAMP_TURN);
        if (!moved) {
            return;
        }
        // Only the sections near the old and the new lamp position are relit.
        final LongList affected = this.lampOn ? this.meshes.near(this.lampPos, RemoteViewLevel.LAMP_REACH) : new LongArrayList();
        this.lampOn = camera.lamp();
        this.lampPos = pos;
        this.lampYaw = camera.yaw();
        this.lampPitch = camera.pitch();
        // The level gets the new lamp before any relighting, so both the old and the new sections
        // mesh with the new light.
        this.level.setLamp(this.lampOn, pos, Vec3.directionFromRotation(this.lampPitch, this.lampYaw));
        // Relight what the old lamp reached, then what the new one reaches.
        this.meshes.relight(affected);
        if (this.lampOn) {
            this.meshes.relight(this.meshes.near(pos, RemoteViewLevel.LAMP_REACH));
        }
    }

    @Override
    public void close() {
        // Releases the GPU meshes and the entity and block entity copies; the level itself is left
        // as it is.
        this.meshes.close();
        this.entities.clear();
        this.blockEntities.clear();
    }
}
