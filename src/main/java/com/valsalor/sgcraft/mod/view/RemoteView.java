package com.valsalor.sgcraft.mod.view;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A single live remote view: follows its source entity and streams what it sees to its viewer, section by section, along with the rain height maps of the
 * streamed columns, the block entities, the entities nearby and the atmosphere.
 */
final class RemoteView {

    /** Ticks between re-checks of each sent section, and between full block entity scans. */
    private static final int SECTION_CHECK_TICKS = 400;
    /** Ticks between re-checks of each sent rain height map. */
    private static final int HEIGHT_CHECK_TICKS = 10;
    /** Ticks between block entity scans. */
    private static final int BLOCK_ENTITY_CHECK_TICKS = 4;
    /** The camera moves every tick, entities are updated every this many ticks. */
    private static final int ENTITY_TICKS = 2;
    /** Ticks to keep the view going while the source can't be found, before giving up on it. */
    private static final int MISSING_GRACE_TICKS = 20;

    /** Blocks past the range a sent section may be before it is forgotten, so resending stays rare. */
    private static final int FORGET_MARGIN = 16;
    /** Payload bytes past which a packet is sent and a new one started. */
    private static final int PACKET_BYTES = 32768;
    /** The most entities a view follows at once, nearest first. */
    private static final int MAX_ENTITIES = 64;
    /** The most update tag bytes one block entity is allowed; past that an empty tag is sent instead. */
    private static final int MAX_TAG_BYTES = 16384;

    final int id;
    final UUID viewer;
    /** The entity the view follows, used to find it again in any level. */
    final UUID source;
    /** Where the view is shown, if anywhere. */
    final @Nullable BlockPos display;

    private final RemoteViewConfig reach;
    private final @Nullable Consumer<CustomPacketPayload> sink;

    private Entity current;
    private ServerLevel level;
    private int ticks;
    private int missing;

    /** Hash of the bytes last sent, per section the viewer knows. */
    private final Long2LongMap sections = new Long2LongOpenHashMap();
    /** Sections the block hooks have seen change since the last tick. */
    private final LongSet changed = new LongOpenHashSet();
    /** Sections whose block entities need a pass - newly sent, forgotten or changed since the last scan. */
    private final LongSet blockEntitySections = new LongOpenHashSet();
    /** Hash of each rain height map last sent, keyed by chunk column. */
    private final Long2LongMap heights = new Long2LongOpenHashMap();
    /** Hash of each block entity's nbt last sent, keyed by block pos (tag hash in the upper 32 bits, the block entity type mixed in). */
    private final Long2LongMap blockEntities = new Long2LongOpenHashMap();
    /** Hash of each entity's packed data last sent, keyed by network id. */
    private final Int2LongMap entities = new Int2LongOpenHashMap();

    private int resends;

    RemoteView(final int id, final net.minecraft.server.level.ServerPlayer viewer, final Entity source,
            final boolean own, final @Nullable BlockPos display, final RemoteViewConfig reach,
            final @Nullable Consumer<CustomPacketPayload> sink) {
        this.id = id;
        this.viewer = viewer.getUUID();
        this.source = source.getUUID();
        this.own = own;
        this.display = display;
        this.reach = reach;
        this.sink = sink;
        this.current = source;
        this.level = (ServerLevel) source.level();
        begin(viewer);
    }

    /** The level streamed right now. */
    ServerLevel level() {
        return this.level;
    }

    LongSet sentSections() {
        return new LongOpenHashSet(this.sections.keySet());
    }

    int resends() {
        return this.resends;
    }

    /** The perspective this view renders - live, the viewer can flip it. */
    boolean own;

    /** Sets the perspective flag and tells the viewer. */
    void own(final net.minecraft.server.level.ServerPlayer viewer, final boolean own) {
        this.own = own;
        send(viewer, new RemoteViewPackets.Own(this.id, own));
    }

    /** Tells the viewer the view is over. */
    void end(final net.minecraft.server.MinecraftServer server) {
        final var viewer = server.getPlayerList().getPlayer(this.viewer);
        if (viewer != null) {
            send(viewer, new RemoteViewPackets.End(this.id));
        }
    }

    /**
     * Streams one tick's worth of the view to the viewer. Returns whether the view should keep going; false once the viewer or the source is gone.
     */
    boolean tick(final MinecraftServer server) {
        final var viewer = server.getPlayerList().getPlayer(this.viewer);
        if (viewer == null || viewer.hasDisconnected()) {
            return false;
        }

        final var found = findSource(server);
        if (found == null) {
            // Give up once the grace period is over, or once the source is gone for good.
            if (++this.missing > MISSING_GRACE_TICKS
                    || (this.current.getRemovalReason() != null && this.current.getRemovalReason().shouldDestroy())) {
                send(viewer, new RemoteViewPackets.End(this.id));
                return false;
            }
            return true;
        }
        this.missing = 0;
        this.current = found;

        // Checked by identity: a source that moved to another dimension arrives as a different
        // level instance.
        if (found.level() != this.level) {
            this.level = (ServerLevel) found.level();
            // Everything sent belongs to the old level - begin the stream over.
            this.sections.clear();
            this.changed.clear();
            this.blockEntitySections.clear();
            this.heights.clear();
            this.blockEntities.clear();
            this.entities.clear();
            begin(viewer);
        }

        final var camera = camera(found);
        final var eye = new Vec3(camera.x(), camera.y(), camera.z());
        sendSections(viewer, eye);
        sendHeights(viewer);
        if (this.ticks % BLOCK_ENTITY_CHECK_TICKS == 0) {
            sendBlockEntities(viewer);
        }
        // Frames in between entity updates carry no moves.
        final var moves = this.ticks % ENTITY_TICKS == 0 ? sendEntities(viewer, eye) : List.<RemoteViewPackets.EntityMove>of();
        // A frame goes out every tick, even when no sections, heights or entities changed.
        send(viewer, new RemoteViewPackets.Frame(this.id, camera, atmosphere(eye), moves));
        // ticks only advances after a full tick with the source present, so the staggered checks
        // pause while it is missing.
        this.ticks++;
        return true;
    }

    /** The source, wherever it is now - its home level first, then any other. {@code null} when it can't be found or is gone for good. */
    private @Nullable Entity findSource(final MinecraftServer server) {
        // A source that is still present is used as is, without a lookup by uuid.
        if (!this.current.isRemoved()) {
            return this.current;
        }
        // Removed for good - it won't show up again.
        if (this.current.getRemovalReason() != null && this.current.getRemovalReason().shouldDestroy()) {
            return null;
        }
        // A removed but not destroyed entity, such as one changing dimension, is looked up by uuid
        // under a new instance.
        final var home = this.level.getEntity(this.source); // Home level first.
        if (home != null && !home.isRemoved()) {
            return home;
        }
        for (final var world : server.getAllLevels()) {
            final var other = world.getEntity(this.source);
            if (other != null && !other.isRemoved()) {
                return other;
            }
        }
        return null;
    }

    private void begin(final net.minecraft.server.level.ServerPlayer player) {
        final var type = this.level.dimensionType();
        send(player, new RemoteViewPackets.Begin(
                this.id, this.own, Optional.ofNullable(this.display), this.level.dimension().identifier(), type.hasSkyLight(), type.skybox().ordinal(),
                type.cardinalLightType().ordinal(), type.ambientLight(), this.level.getMinY(), this.level.getHeight(), this.level.getSeaLevel(),
                this.reach.horizontalRadius(), this.reach.verticalRadius()));
    }

    private static RemoteViewPackets.Camera camera(final Entity source) {
        if (source instanceof RemoteViewSource view) {
            final var eye = view.viewPosition();
            return new RemoteViewPackets.Camera(eye.x, eye.y, eye.z, view.viewYaw(), view.viewPitch(), view.viewLamp());
        }
        final var eye = source.getEyePosition();
        return new RemoteViewPackets.Camera(eye.x, eye.y, eye.z, source.getYRot(), source.getXRot(), false);
    }

    private void sendSections(final net.minecraft.server.level.ServerPlayer player, final Vec3 eye) {
        final int radius = this.reach.horizontalRadius();
        final int vertical = this.reach.verticalRadius();

        // Forget what's out of range.
        final List<Long> forgotten = new ArrayList<>();
        for (final var it = this.sections.keySet().iterator(); it.hasNext(); ) {
            final long pos = it.nextLong();
            // The margin makes forgetting looser than sending: with a radius of 64, a section is
            // sent within 64 blocks but kept until it is past 80, so one at the edge doesn't flip
            // back and forth.
            if (!inRange(pos, eye, radius + FORGET_MARGIN, vertical + FORGET_MARGIN)) {
                it.remove();
                forgotten.add(pos);
                // Marking a forgotten section makes the next block entity pass drop its block
                // entities, since it is still in the looked set.
                this.blockEntitySections.add(pos);
            }
        }

        final var batch = new Batch(player, forgotten);
        int budget = this.reach.bytesPerTick();
        // What the block hooks saw first, then a round-robin over old storage, then whatever's new in range.
        for (final var it = this.changed.iterator(); budget > 0 && it.hasNext(); ) {
            final long pos = it.nextLong();
            it.remove();
            // resend returns 0 when the hash is unchanged, so an unchanged section costs no
            // budget.
            budget -= resend(batch, pos);
        }
        for (final var entry : this.sections.long2LongEntrySet()) {
            if (budget <= 0) {
                break;
            }
            final long pos = entry.getLongKey();
            // Spread the re-checks out, otherwise every section resends on the same tick.
            if (Math.floorMod(Long.hashCode(pos) + this.ticks, SECTION_CHECK_TICKS) == 0) {
                budget -= resend(batch, pos);
            }
        }
        if (budget > 0) {
            // New sections may overshoot the budget by the last one added; the check comes after
            // subtracting.
            for (final long pos : missingSections(eye, radius, vertical)) {
                final var data = encode(pos);
                if (data == null) {
                    continue;
                }
                // The hash is recorded before the batch is flushed, so resend compares against
                // exactly what was queued.
                this.sections.put(pos, RemoteViewSections.hash(data));
                // The viewer just got it whole, its block entities come along with that.
                this.blockEntitySections.add(pos);
                batch.add(pos, data);
                budget -= data.length;
                if (budget <= 0) {
                    break;
                }
            }
        }
        batch.flush();
    }

    void changed(final ServerLevel level, final long section) {
        // Changes in another level, or in sections the viewer never got, are ignored; unsent
        // sections arrive whole later anyway.
        if (level == this.level && this.sections.containsKey(section)) {
            this.changed.add(section);
            this.blockEntitySections.add(section);
        }
    }

    private int resend(final Batch batch, final long pos) {
        // A section may have been forgotten after it was marked changed; it is skipped rather than
        // sent unasked.
        if (!this.sections.containsKey(pos)) {
            return 0;
        }
        final var data = encode(pos);
        if (data == null) {
            return 0;
        }
        final long hash = RemoteViewSections.hash(data);
        if (hash == this.sections.get(pos)) {
            return 0;
        }
        this.sections.put(pos, hash);
        batch.add(pos, data);
        this.resends++;
        return data.length;
    }

    private void sendHeights(final net.minecraft.server.level.ServerPlayer player) {
        final LongSet columns = new LongOpenHashSet();
        for (final long pos : this.sections.keySet()) {
            columns.add(ChunkPos.pack(SectionPos.x(pos), SectionPos.z(pos)));
        }

        // Out of range now, forgotten - the same as the sections above.
        final List<Long> forgotten = new ArrayList<>();
        for (final var it = this.heights.keySet().iterator(); it.hasNext(); ) {
            final long column = it.nextLong();
            if (!columns.contains(column)) {
                it.remove();
                forgotten.add(column);
            }
        }

        final List<RemoteViewPackets.RainHeights> changed = new ArrayList<>();
        for (final long column : columns) {
            final boolean sent = this.heights.containsKey(column);
            // Already-sent columns are re-checked once every HEIGHT_CHECK_TICKS ticks, offset by
            // their hash; unsent columns are always tried so new columns arrive at once.
            if (sent && Math.floorMod(Long.hashCode(column) + this.ticks, HEIGHT_CHECK_TICKS) != 0) {
                continue;
            }
            final var chunk = this.level.getChunkSource().getChunkNow(ChunkPos.getX(column), ChunkPos.getZ(column));
            if (chunk == null) {
                // Not loaded - try again on a later tick.
                continue;
            }
            final var heights = rainHeights(chunk);
            final long hash = Arrays.hashCode(heights);
            if (sent && this.heights.get(column) == hash) {
                continue;
            }
            this.heights.put(column, hash);
            changed.add(new RemoteViewPackets.RainHeights(column, heights));
        }
        // 63 columns of 256 shorts each stay under PACKET_BYTES; the forgotten list rides the first packet.
        final int perPacket = 63;
        // The loop runs once with no changed columns when only forgotten columns exist, so their
        // removal still reaches the viewer; later packets carry an empty forgotten list.
        for (int from = 0; from < changed.size() || (from == 0 && !forgotten.isEmpty()); from += perPacket) {
            final var some = changed.subList(from, Math.min(changed.size(), from + perPacket));
            send(player, new RemoteViewPackets.Heights(this.id, List.copyOf(some), from == 0 ? forgotten : List.of()));
        }
    }

    private static short[] rainHeights(final LevelChunk chunk) {
        // One above the motion-blocking height of each column.
        final short[] heights = new short[16 * 16];
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                heights[x + (z * 16)] = (short) (chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1);
            }
        }
        return heights;
    }

    private List<Long> missingSections(final Vec3 eye, final int radius, final int vertical) {
        final int minX = SectionPos.blockToSectionCoord(eye.x - radius);
        final int maxX = SectionPos.blockToSectionCoord(eye.x + radius);
        final int minZ = SectionPos.blockToSectionCoord(eye.z - radius);
        final int maxZ = SectionPos.blockToSectionCoord(eye.z + radius);
        // The vertical span is clamped to the level's section range; the horizontal one isn't and
        // relies on the loaded-chunk check.
        final int minY = Math.max(this.level.getMinSectionY(), SectionPos.blockToSectionCoord(eye.y - vertical));
        final int maxY = Math.min(this.level.getMaxSectionY(), SectionPos.blockToSectionCoord(eye.y + vertical));

        final List<Long> missing = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Only chunks that are already loaded.
                if (this.level.getChunkSource().getChunkNow(x, z) == null) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    final long pos = SectionPos.asLong(x, y, z);
                    if (!this.sections.containsKey(pos) && inRange(pos, eye, radius, vertical)) {
                        missing.add(pos);
                    }
                }
            }
        }
        missing.sort(Comparator.comparingDouble(pos -> distanceSq(pos, eye))); // Nearest first.
        return missing;
    }

    private byte @Nullable [] encode(final long pos) {
        final var chunk = this.level.getChunkSource().getChunkNow(SectionPos.x(pos), SectionPos.z(pos));
        if (chunk == null) {
            return null;
        }
        return RemoteViewSections.encode(chunk, SectionPos.y(pos), this.level.getLightEngine(), this.level.dimensionType().hasSkyLight());
    }

    /** Whether any part of a section is within range - measured to the section's volume, not its centre. */
    private static boolean inRange(final long pos, final Vec3 eye, final int radius, final int vertical) {
        final double minY = SectionPos.sectionToBlockCoord(SectionPos.y(pos));
        // The vertical test is a plain slab, not a sphere: a section passes when any of its 16
        // blocks is within vertical of the eye height.
        if (eye.y + vertical < minY || eye.y - vertical > minY + 16) {
            return false;
        }
        final double minX = SectionPos.sectionToBlockCoord(SectionPos.x(pos));
        final double minZ = SectionPos.sectionToBlockCoord(SectionPos.z(pos));
        // dx is 0 when the eye is inside the section's x span, otherwise the gap to the nearer
        // face; with minX 32 and eye x 20, dx is 12.
        final double dx = Math.max(0.0, Math.max(minX - eye.x, eye.x - (minX + 16)));
        final double dz = Math.max(0.0, Math.max(minZ - eye.z, eye.z - (minZ + 16)));
        return (dx * dx) + (dz * dz) <= (double) radius * radius;
    }

    private static double distanceSq(final long pos, final Vec3 eye) {
        // Distance is measured to the section centre, 8 blocks in on each axis, only for ordering.
        final double dx = SectionPos.sectionToBlockCoord(SectionPos.x(pos)) + 8 - eye.x;
        final double dy = SectionPos.sectionToBlockCoord(SectionPos.y(pos)) + 8 - eye.y;
        final double dz = SectionPos.sectionToBlockCoord(SectionPos.z(pos)) + 8 - eye.z;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    // -------------------------------------------------- Block entities

    private void sendBlockEntities(final net.minecraft.server.level.ServerPlayer player) {
        // Every SECTION_CHECK_TICKS ticks all sent sections are scanned, otherwise only the marked ones.
        final boolean all = Math.floorMod(this.ticks, SECTION_CHECK_TICKS) == 0;
        if (!all && this.blockEntitySections.isEmpty()) {
            return;
        }
        // The marked sections are snapshotted and cleared first.
        final var looked = new LongOpenHashSet(this.blockEntitySections);
        this.blockEntitySections.clear();
        final LongSet seen = new LongOpenHashSet();
        final List<RemoteViewPackets.BlockEntityState> changed = new ArrayList<>();
        final LongSet columns = new LongOpenHashSet();
        // A full pass covers every sent section; otherwise only the columns of marked sections are
        // loaded and walked.
        for (final long pos : all ? this.sections.keySet() : looked) {
            columns.add(ChunkPos.pack(SectionPos.x(pos), SectionPos.z(pos)));
        }
        int bytes = 0;
        for (final long column : columns) {
            final var chunk = this.level.getChunkSource().getChunkNow(ChunkPos.getX(column), ChunkPos.getZ(column));
            if (chunk == null) {
                continue;
            }
            for (final var entity : chunk.getBlockEntities().values()) {
                final var at = entity.getBlockPos();
                final long section = SectionPos.asLong(at);
                // Block entities in the column but in an unsent or unmarked section are neither
                // sent nor marked as seen.
                if (!this.sections.containsKey(section) || !(all || looked.contains(section))) {
                    continue; // Not sent, or not due for a pass.
                }
                final long key = at.asLong();
                seen.add(key);
                final var tag = updateTag(entity, this.level);
                final int type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(entity.getType());
                // The tag hash fills the upper 32 bits and the registry id is XORed into the
                // lower, so a type swap with an identical tag still counts as a change.
                final long hash = ((long) tag.hashCode() << 32) ^ type;
                if (this.blockEntities.containsKey(key) && this.blockEntities.get(key) == hash) {
                    continue;
                }
                this.blockEntities.put(key, hash);
                changed.add(new RemoteViewPackets.BlockEntityState(key, type, tag));
                bytes += tag.sizeInBytes();
                // Same cap the section stream flushes at.
                if (bytes > PACKET_BYTES) {
                    send(player, new RemoteViewPackets.BlockEntities(this.id, List.copyOf(changed), List.of()));
                    changed.clear();
                    bytes = 0;
                }
            }
        }
        // Only over the sections scanned - a block entity elsewhere is unknown, not removed.
        final List<Long> removed = new ArrayList<>();
        for (final var it = this.blockEntities.keySet().iterator(); it.hasNext(); ) {
            final long key = it.nextLong();
            // Only keys inside scanned sections are dropped; a key in an unscanned section stays,
            // since its absence from seen only means it wasn't looked at.
            if (!seen.contains(key) && (all || looked.contains(SectionPos.blockToSection(key)))) {
                it.remove();
                removed.add(key);
            }
        }
        if (!changed.isEmpty() || !removed.isEmpty()) {
            send(player, new RemoteViewPackets.BlockEntities(this.id, changed, removed));
        }
    }

    private static CompoundTag updateTag(final net.minecraft.world.level.block.entity.BlockEntity entity, final ServerLevel level) {
        try {
            final var tag = entity.getUpdateTag(level.registryAccess());
            // Oversized tags are replaced by an empty one.
            return tag.sizeInBytes() > MAX_TAG_BYTES ? new CompoundTag() : tag;
        } catch (final RuntimeException e) {
            // Block entities may throw here; one failing must not stop the rest, it goes out with an empty tag.
            SGCraft.LOG.debug("Couldn't get the update tag of {} for a remote view", entity, e);
            return new CompoundTag();
        }
    }

    // -------------------------------------------------- Entities

    private List<RemoteViewPackets.EntityMove> sendEntities(final net.minecraft.server.level.ServerPlayer player, final Vec3 eye) {
        // The box is a cuboid of half-width horizontalRadius, while sections use a circle, so
        // corner entities may show beyond the streamed sections.
        final var box = new AABB(eye, eye).inflate(this.reach.horizontalRadius(), this.reach.verticalRadius(), this.reach.horizontalRadius());
        // Multipart entity parts are left out.
        final var platform = Platform.get();
        // The current source is passed to be excluded, and its uuid is filtered as well for any
        // other instance of it.
        final List<Entity> near = this.level.getEntities(this.current, box, entity -> entity.isAlive()
                && !entity.isSpectator() && !entity.getUUID().equals(this.source) && !platform.isPart(entity));
        near.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(eye)));
        // Past 64, the farthest are dropped; a dropped entity counts as removed and is resent when
        // it comes back within the nearest 64.
        final var shown = near.size() > MAX_ENTITIES ? near.subList(0, MAX_ENTITIES) : near;

        final IntSet seen = new IntOpenHashSet();
        final List<RemoteViewPackets.EntityLooks> changed = new ArrayList<>();
        final List<RemoteViewPackets.EntityMove> moves = new ArrayList<>();
        int bytes = 0;
        for (final var entity : shown) {
            seen.add(entity.getId());
            final var data = RemoteViewEntityData.encode(entity, this.level.registryAccess());
            final long hash = RemoteViewSections.hash(data);
            // Looks are only resent when the packed data hash changes; moves are sent for every
            // shown entity on every entity tick.
            if (!this.entities.containsKey(entity.getId()) || this.entities.get(entity.getId()) != hash) {
                this.entities.put(entity.getId(), hash);
                final var name = entity instanceof net.minecraft.world.entity.player.Player p
                        ? Optional.of(p.getGameProfile().name()) : Optional.<String>empty();
                changed.add(new RemoteViewPackets.EntityLooks(entity.getId(),
                        BuiltInRegistries.ENTITY_TYPE.getId(entity.getType()), entity.getUUID(), name, data));
                bytes += data.length;
                if (bytes > PACKET_BYTES) {
                    send(player, new RemoteViewPackets.Entities(this.id, List.copyOf(changed), List.of()));
                    changed.clear();
                    bytes = 0;
                }
            }
            // Living entities carry separate head and body yaw; others use their yaw for both.
            final float headYaw = entity instanceof LivingEntity living ? living.getYHeadRot() : entity.getYRot();
            final float bodyYaw = entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
            moves.add(new RemoteViewPackets.EntityMove(entity.getId(), entity.getX(), entity.getY(), entity.getZ(),
                    entity.getYRot(), entity.getXRot(), headYaw, bodyYaw, entity.onGround()));
        }
        // Entities no longer shown are removed.
        final List<Integer> removed = new ArrayList<>();
        // Removal is keyed by network id, so an entity that leaves the box or the nearest 64 is
        // removed on the viewer's side.
        for (final var it = this.entities.keySet().iterator(); it.hasNext(); ) {
            final int id = it.nextInt();
            if (!seen.contains(id)) {
                it.remove();
                removed.add(id);
            }
        }
        if (!changed.isEmpty() || !removed.isEmpty()) {
            send(player, new RemoteViewPackets.Entities(this.id, changed, removed));
        }
        return moves;
    }

    // -------------------------------------------------- Atmosphere

    private RemoteViewPackets.Atmosphere atmosphere(final Vec3 eye) {
        final var attrs = this.level.environmentAttributes();
        // A partial tick of 1 gives the rain and thunder levels as of the end of the current tick.
        return new RemoteViewPackets.Atmosphere(this.level.getGameTime(), this.level.getRainLevel(1), this.level.getThunderLevel(1),
                rgb(attrs.getValue(EnvironmentAttributes.SKY_COLOR, eye, null)), rgb(attrs.getValue(EnvironmentAttributes.FOG_COLOR, eye, null)),
                argb(attrs.getValue(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, eye, null)), attrs.getValue(EnvironmentAttributes.SUN_ANGLE, eye, null),
                attrs.getValue(EnvironmentAttributes.MOON_ANGLE, eye, null), attrs.getValue(EnvironmentAttributes.STAR_ANGLE, eye, null),
                attrs.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, eye, null), attrs.getValue(EnvironmentAttributes.MOON_PHASE, eye, null).index(),
                attrs.getValue(EnvironmentAttributes.SKY_LIGHT_FACTOR, eye, null), rgb(attrs.getValue(EnvironmentAttributes.SKY_LIGHT_COLOR, eye, null)),
                rgb(attrs.getValue(EnvironmentAttributes.AMBIENT_LIGHT_COLOR, eye, null)), rgb(attrs.getValue(EnvironmentAttributes.BLOCK_LIGHT_TINT, eye, null)),
                attrs.getValue(EnvironmentAttributes.FOG_START_DISTANCE, eye, null), attrs.getValue(EnvironmentAttributes.FOG_END_DISTANCE, eye, null),
                attrs.getValue(EnvironmentAttributes.SKY_FOG_END_DISTANCE, eye, null));
    }

    private static int rgb(final org.joml.Vector3fc color) {
        return (channel(color.x()) << 16) | (channel(color.y()) << 8) | channel(color.z());
    }

    private static int argb(final org.joml.Vector4fc color) {
        // Alpha goes in the top byte, taken from w.
        return (channel(color.w()) << 24) | (channel(color.x()) << 16) | (channel(color.y()) << 8) | channel(color.z());
    }

    private static int channel(final float value) {
        // Channels are rounded and clamped to 0..255, so 0.5 gives 128 and values out of 0..1
        // saturate.
        return net.minecraft.util.Mth.clamp(Math.round(value * 255), 0, 255);
    }

    private void send(final net.minecraft.server.level.ServerPlayer player, final CustomPacketPayload payload) {
        // With a sink set, payloads go to it instead of the player.
        if (this.sink != null) {
            this.sink.accept(payload);
        } else {
            RemoteViews.send(player, payload);
        }
    }

    /** Accumulates section payloads into packets by size, so one tick's flood never becomes a single frame. */
    private final class Batch {

        private final net.minecraft.server.level.ServerPlayer player;
        private List<Long> forgotten;
        private final List<RemoteViewPackets.Section> pending = new ArrayList<>();
        private int bytes;

        Batch(final net.minecraft.server.level.ServerPlayer player, final List<Long> forgotten) {
            this.player = player;
            this.forgotten = forgotten;
        }

        void add(final long pos, final byte[] data) {
            // Never flush an empty batch - an oversized section goes out on its own.
            if (this.bytes + data.length > PACKET_BYTES && !this.pending.isEmpty()) {
                flush();
            }
            this.pending.add(new RemoteViewPackets.Section(pos, data));
            this.bytes += data.length;
        }

        void flush() {
            // A tick with nothing new and nothing forgotten sends no Sections packet.
            if (this.pending.isEmpty() && this.forgotten.isEmpty()) {
                return;
            }
            send(this.player, new RemoteViewPackets.Sections(RemoteView.this.id, List.copyOf(this.pending), this.forgotten));
            this.pending.clear();
            // The forgotten list rides only the first packet; later flushes send an empty one.
            this.forgotten = List.of(); // Once.
            this.bytes = 0;
        }
    }
}
