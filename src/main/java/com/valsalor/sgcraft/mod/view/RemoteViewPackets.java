package com.valsalor.sgcraft.mod.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The packets a remote view streams to its viewer, all downstream. Each one names its view by the
 * id the server gave it, so a client can hold several views at once. Every buffer constructor
 * reads fields in the exact order its write method writes them.
 */
public final class RemoteViewPackets {

    private RemoteViewPackets() {}

    /**
     * S2C: a view starts, or starts over in another level; whatever the client held for this id
     * is dropped. {@code skybox} and {@code cardinalLighting} are ordinals of the dimension type's
     * enums.
     */
    public record Begin(int view, boolean own, Optional<BlockPos> display, Identifier world, boolean hasSkyLight, int skybox,
            int cardinalLighting, float ambientLight, int minY, int height, int seaLevel, int horizontalRadius,
            int verticalRadius) implements SGPacket {

        public static final CustomPacketPayload.Type<Begin> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_begin"));

        /**
         * Order: view, own, display, world, sky light, skybox, cardinal lighting, ambient light,
         * minY, height, sea level, radii. A field added to the record takes the same place here
         * and in write.
         */
        public Begin(final FriendlyByteBuf buf) {
            // The world travels as text and is parsed back; a name that doesn't parse throws while
            // reading.
            this(buf.readVarInt(), buf.readBoolean(), buf.readOptional(BlockPos.STREAM_CODEC), Identifier.parse(buf.readUtf()),
                    buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            buf.writeBoolean(this.own);
            buf.writeOptional(this.display, BlockPos.STREAM_CODEC);
            // Its string form, the form Identifier.parse reads back.
            buf.writeUtf(this.world.toString());
            buf.writeBoolean(this.hasSkyLight);
            // As ordinals these mean the same only while both sides hold the enums in the same
            // order.
            buf.writeVarInt(this.skybox);
            buf.writeVarInt(this.cardinalLighting);
            buf.writeFloat(this.ambientLight);
            // The minimum height is usually negative, so it takes the full five var-int bytes.
            buf.writeVarInt(this.minY);
            buf.writeVarInt(this.height);
            buf.writeVarInt(this.seaLevel);
            buf.writeVarInt(this.horizontalRadius);
            buf.writeVarInt(this.verticalRadius);
        }

        @Override
        public CustomPacketPayload.Type<Begin> type() {
            return TYPE;
        }
    }

    /** S2C: sections new or changed since last sent, and sections the client should drop. */
    public record Sections(int view, List<Section> sections, List<Long> forgotten) implements SGPacket {

        public static final CustomPacketPayload.Type<Sections> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_sections"));

        public Sections(final FriendlyByteBuf buf) {
            // Forgotten entries are section position longs, in the same form as Section.pos.
            this(buf.readVarInt(), SGPacket.readList(buf, Section::new), SGPacket.readList(buf, FriendlyByteBuf::readLong));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            SGPacket.writeList(buf, this.sections, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.forgotten, FriendlyByteBuf::writeLong);
        }

        @Override
        public CustomPacketPayload.Type<Sections> type() {
            return TYPE;
        }
    }

    /**
     * One chunk section, by its {@link net.minecraft.core.SectionPos} long, in the form
     * {@link RemoteViewSections#encode} gives.
     */
    public record Section(long pos, byte[] data) {

        public Section(final FriendlyByteBuf buf) {
            // readByteArray takes the length writeByteArray puts first, so a packed section of any
            // size fits.
            this(buf.readLong(), buf.readByteArray());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeLong(this.pos);
            buf.writeByteArray(this.data);
        }
    }

    /** S2C: rain height maps new or changed since last sent, and columns the client should drop. */
    public record Heights(int view, List<RainHeights> chunks, List<Long> forgotten) implements SGPacket {

        public static final CustomPacketPayload.Type<Heights> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_heights"));

        public Heights(final FriendlyByteBuf buf) {
            // Forgotten entries are chunk position longs, in the same form as RainHeights.chunk.
            this(buf.readVarInt(), SGPacket.readList(buf, RainHeights::new), SGPacket.readList(buf, FriendlyByteBuf::readLong));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            SGPacket.writeList(buf, this.chunks, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.forgotten, FriendlyByteBuf::writeLong);
        }

        @Override
        public CustomPacketPayload.Type<Heights> type() {
            return TYPE;
        }
    }

    /**
     * The height rain stops at in each column of a chunk, by its {@link net.minecraft.world.level.ChunkPos}
     * long: 256 entries, x fastest.
     */
    public record RainHeights(long chunk, short[] heights) {

        public RainHeights(final FriendlyByteBuf buf) {
            this(buf.readLong(), readShorts(buf));
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeLong(this.chunk);
            // The length goes along, so the client can tell a short column from a full one.
            buf.writeVarInt(this.heights.length);
            // Two bytes a column: 256 columns make 512 bytes, plus two for the length and eight
            // for the chunk, 522 in all.
            for (final short height : this.heights) {
                buf.writeShort(height);
            }
        }

        private static short[] readShorts(final FriendlyByteBuf buf) {
            // Sized by the sent length, which need not be 256.
            final short[] heights = new short[buf.readVarInt()];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = buf.readShort();
            }
            return heights;
        }
    }

    /** S2C: block entities new or changed since last sent, and block positions that lost theirs. */
    public record BlockEntities(int view, List<BlockEntityState> changed, List<Long> removed) implements SGPacket {

        public static final CustomPacketPayload.Type<BlockEntities> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_block_entities"));

        public BlockEntities(final FriendlyByteBuf buf) {
            this(buf.readVarInt(), SGPacket.readList(buf, BlockEntityState::new), SGPacket.readList(buf, FriendlyByteBuf::readLong));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            SGPacket.writeList(buf, this.changed, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.removed, FriendlyByteBuf::writeLong);
        }

        @Override
        public CustomPacketPayload.Type<BlockEntities> type() {
            return TYPE;
        }
    }

    /**
     * One block entity: its {@link BlockPos} long, its type's id in the block entity type registry
     * and its update tag.
     */
    public record BlockEntityState(long pos, int type, CompoundTag tag) {

        public BlockEntityState(final FriendlyByteBuf buf) {
            // The type is a registry id, so it names the same block entity type only where the
            // client's registry numbers types as the server's does.
            this(buf.readLong(), buf.readVarInt(), buf.readNbt());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeLong(this.pos);
            buf.writeVarInt(this.type);
            buf.writeNbt(this.tag);
        }
    }

    /** S2C: entities that came into the view or changed their looks, and entity ids that left it. */
    public record Entities(int view, List<EntityLooks> changed, List<Integer> removed) implements SGPacket {

        public static final CustomPacketPayload.Type<Entities> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_entities"));

        public Entities(final FriendlyByteBuf buf) {
            // Removed entries are entity network ids, matching EntityLooks.id, not uuids.
            this(buf.readVarInt(), SGPacket.readList(buf, EntityLooks::new), SGPacket.readList(buf, FriendlyByteBuf::readVarInt));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            SGPacket.writeList(buf, this.changed, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.removed, FriendlyByteBuf::writeVarInt);
        }

        @Override
        public CustomPacketPayload.Type<Entities> type() {
            return TYPE;
        }
    }

    /**
     * What an entity looks like: its network id, its type's id in the entity type registry, its
     * uuid, a player's name, and the data {@link RemoteViewEntityData#encode} packed.
     */
    public record EntityLooks(int id, int type, UUID uuid, Optional<String> name, byte[] data) {

        public EntityLooks(final FriendlyByteBuf buf) {
            // The name is there only when it was written; an absent one costs a single boolean
            // byte.
            this(buf.readVarInt(), buf.readVarInt(), buf.readUUID(), buf.readOptional(FriendlyByteBuf::readUtf), buf.readByteArray());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.id);
            buf.writeVarInt(this.type);
            buf.writeUUID(this.uuid);
            buf.writeOptional(this.name, FriendlyByteBuf::writeUtf);
            buf.writeByteArray(this.data);
        }
    }

    /** Where an entity is and which way it faces, by its network id. */
    public record EntityMove(int id, double x, double y, double z, float yaw, float pitch, float headYaw, float bodyYaw,
            boolean onGround) {

        /**
         * Not a payload of its own; it travels only inside a Frame.
         */
        public EntityMove(final FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.id);
            // Positions go as full doubles; with the four floats and the flag, a move is 41 bytes
            // plus its id.
            buf.writeDouble(this.x);
            buf.writeDouble(this.y);
            buf.writeDouble(this.z);
            buf.writeFloat(this.yaw);
            buf.writeFloat(this.pitch);
            buf.writeFloat(this.headYaw);
            buf.writeFloat(this.bodyYaw);
            buf.writeBoolean(this.onGround);
        }
    }

    /**
     * S2C, every tick: the camera, the sky and weather, and the entity moves of this tick (empty
     * on ticks between entity updates).
     */
    public record Frame(int view, Camera camera, Atmosphere atmosphere, List<EntityMove> moves) implements SGPacket {

        public static final CustomPacketPayload.Type<Frame> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_frame"));

        public Frame(final FriendlyByteBuf buf) {
            // Camera and Atmosphere carry no length or tag, so they are read exactly here, between
            // the view id and the moves.
            this(buf.readVarInt(), new Camera(buf), new Atmosphere(buf), SGPacket.readList(buf, EntityMove::new));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            this.camera.write(buf);
            this.atmosphere.write(buf);
            // Moves go last; a frame without moves still writes the empty list.
            SGPacket.writeList(buf, this.moves, (b, v) -> v.write(b));
        }

        @Override
        public CustomPacketPayload.Type<Frame> type() {
            return TYPE;
        }
    }

    /** Where the camera is, which way it looks, and whether its lamp is on. */
    public record Camera(double x, double y, double z, float yaw, float pitch, boolean lamp) {

        public Camera(final FriendlyByteBuf buf) {
            // Not a payload of its own; it is read only as part of a Frame.
            this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeDouble(this.x);
            buf.writeDouble(this.y);
            buf.writeDouble(this.z);
            buf.writeFloat(this.yaw);
            buf.writeFloat(this.pitch);
            buf.writeBoolean(this.lamp);
        }
    }

    /**
     * The sky, weather and light at the camera, as the level's environment attributes give them.
     * Colours are packed RGB, {@code sunriseColor} ARGB; angles are in degrees.
     */
    public record Atmosphere(long gameTime, float rain, float thunder, int skyColor, int fogColor, int sunriseColor,
            float sunAngle, float moonAngle, float starAngle, float starBrightness, int moonPhase, float skyLightFactor,
            int skyLightColor, int ambientColor, int blockLightTint, float fogStart, float fogEnd, float skyFogEnd) {

        public Atmosphere(final FriendlyByteBuf buf) {
            // Game time goes as a var-long, which is smaller for a non-negative time: 24000 takes
            // 3 bytes instead of 8.
            this(buf.readVarLong(), buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readFloat(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        public void write(final FriendlyByteBuf buf) {
            buf.writeVarLong(this.gameTime);
            buf.writeFloat(this.rain);
            buf.writeFloat(this.thunder);
            // Colours go as plain ints: a packed colour would take five var-int bytes anyway.
            buf.writeInt(this.skyColor);
            buf.writeInt(this.fogColor);
            buf.writeInt(this.sunriseColor);
            buf.writeFloat(this.sunAngle);
            buf.writeFloat(this.moonAngle);
            buf.writeFloat(this.starAngle);
            buf.writeFloat(this.starBrightness);
            // A var-int keeps a phase under 128 to one byte.
            buf.writeVarInt(this.moonPhase);
            buf.writeFloat(this.skyLightFactor);
            buf.writeInt(this.skyLightColor);
            buf.writeInt(this.ambientColor);
            buf.writeInt(this.blockLightTint);
            buf.writeFloat(this.fogStart);
            buf.writeFloat(this.fogEnd);
            buf.writeFloat(this.skyFogEnd);
        }
    }

    /** S2C: the view became the viewer's own (true) or was left on its display (false). */
    public record Own(int view, boolean own) implements SGPacket {

        public static final CustomPacketPayload.Type<Own> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_own"));

        public Own(final FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
            buf.writeBoolean(this.own);
        }

        @Override
        public CustomPacketPayload.Type<Own> type() {
            return TYPE;
        }
    }

    /** S2C: the view is over. */
    public record End(int view) implements SGPacket {

        public static final CustomPacketPayload.Type<End> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("remote_view_end"));

        public End(final FriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeVarInt(this.view);
        }

        @Override
        public CustomPacketPayload.Type<End> type() {
            return TYPE;
        }
    }
}
