package com.valsalor.sgcraft.mod.client.view;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongArrays;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The terrain of one view as GPU meshes: each received section is tessellated into its layers with
 * the game's block and fluid renderers, nearest sections first, and uploaded to buffers of its own.
 * Translucent quads are sorted back to front and sorted again as the camera moves.
 */
final class RemoteViewMeshes implements AutoCloseable {

    /**
     * How long one draw may spend meshing, so a view that just opened fills in over a few frames
     * instead of stalling one.
     */
    private static final long BUILD_NANOS = 4_000_000L;
    /** How far the camera moves before translucent quads are sorted again. */
    private static final double RESORT_MOVE = 1.0;
    /** Only translucent sections this near are sorted again; farther out a small move hardly changes the order. */
    private static final double RESORT_DISTANCE = 32.0;
    /** The starting size of each layer's scratch buffer; it grows as a section needs. */
    private static final int BUFFER_BYTES = 262_144;
    /** Vertex buffers are only drawn from. */
    private static final int VERTEX_USAGE = 32;
    /** Index buffers are also written to, when their quads are sorted again. */
    private static final int INDEX_USAGE = 64 | 8;

    /** The sections with something to draw, by their SectionPos long. */
    private final Long2ObjectMap<SectionMesh> meshes = new Long2ObjectOpenHashMap<>();
    /** Every section meshed since the last release, empty ones included. */
    private final LongSet built = new LongOpenHashSet();
    /**
     * Sections to mesh (again): arrived, next to a change, relit or released. A section's old mesh
     * is drawn until its new one replaces it.
     */
    private final LongSet dirty = new LongOpenHashSet();
    /** One scratch buffer per layer, shared by every section meshed. */
    private final Map<ChunkSectionLayer, ByteBufferBuilder> buffers = new EnumMap<>(ChunkSectionLayer.class);
    /**
     * One source, reseeded for every block, so a block's variant depends on its own seed and not
     * on meshing order.
     */
    private final RandomSource random = RandomSource.create();
    /** Where the camera was when translucent quads were last sorted again. */
    private Vec3 sortedAt = Vec3.ZERO;

    /** One section's layers, with the section's origin in blocks. */
    static final class SectionMesh implements AutoCloseable {

        final long pos;
        final int x;
        final int y;
        final int z;
        final Map<ChunkSectionLayer, LayerMesh> layers = new EnumMap<>(ChunkSectionLayer.class);

        private SectionMesh(final long pos) {
            this.pos = pos;
            this.x = SectionPos.sectionToBlockCoord(SectionPos.x(pos));
            this.y = SectionPos.sectionToBlockCoord(SectionPos.y(pos));
            this.z = SectionPos.sectionToBlockCoord(SectionPos.z(pos));
        }

        @Override
        public void close() {
            for (final LayerMesh layer : this.layers.values()) {
                layer.close();
            }
        }
    }

    /**
     * One layer of a section. Without indices of its own it draws through the shared quad index
     * buffer; translucent layers carry sorted indices and the quad centres to sort them again by.
     */
    static final class LayerMesh implements AutoCloseable {

        final GpuBuffer vertices;
        final @Nullable GpuBuffer indices;
        final VertexFormat.IndexType indexType;
        final int indexCount;
        private final MeshData.@Nullable SortState sort;

        private LayerMesh(final GpuBuffer vertices, final @Nullable GpuBuffer indices, final VertexFormat.IndexType indexType,
                final int indexCount, final MeshData.@Nullable SortState sort) {
            this.vertices = vertices;
            this.indices = indices;
            this.indexType = indexType;
            this.indexCount = indexCount;
            this.sort = sort;
        }

        @Override
        public void close() {
            this.vertices.close();
            if (this.indices != null) {
                this.indices.close();
            }
        }
    }

    Collection<SectionMesh> sections() {
        return this.meshes.values();
    }

    /** The squared distance from a section's centre to the camera. */
    static double distanceSq(final long pos, final Vec3 camera) {
        // Adding 8 moves from a section's corner to its centre, as sections are 16 blocks a side.
        final double dx = SectionPos.sectionToBlockCoord(SectionPos.x(pos)) + 8 - camera.x;
        final double dy = SectionPos.sectionToBlockCoord(SectionPos.y(pos)) + 8 - camera.y;
        final double dz = SectionPos.sectionToBlockCoord(SectionPos.z(pos)) + 8 - camera.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The squared distance from a point to the nearest point of a section; zero inside it. */
    private static double boxDistanceSq(final long pos, final Vec3 point) {
        // Per axis, the distance past the section's half-width of 8: a point 11 blocks from the
        // centre on x counts 3; one inside counts 0.
        final double dx = Math.max(0, Math.abs(SectionPos.sectionToBlockCoord(SectionPos.x(pos)) + 8 - point.x) - 8);
        final double dy = Math.max(0, Math.abs(SectionPos.sectionToBlockCoord(SectionPos.y(pos)) + 8 - point.y) - 8);
        final double dz = Math.max(0, Math.abs(SectionPos.sectionToBlockCoord(SectionPos.z(pos)) + 8 - point.z) - 8);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Drops a section's mesh; the section is gone from the view. */
    void forget(final long pos) {
        final SectionMesh mesh = this.meshes.remove(pos);
        if (mesh != null) {
            mesh.close();
        }
        // Removed from built as well, so release() does not mark a section that is gone.
        this.built.remove(pos);
        this.dirty.remove(pos);
    }

    /**
     * Marks a section to be meshed, with the 26 around it: faces, fluids and smooth light at a
     * section's edge look into its neighbours.
     */
    void changed(final long pos) {
        final int x = SectionPos.x(pos);
        final int y = SectionPos.y(pos);
        final int z = SectionPos.z(pos);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The section itself is marked too; neighbours the level does not hold are
                    // dropped when build reaches them.
                    this.dirty.add(SectionPos.asLong(x + dx, y + dy, z + dz));
                }
            }
        }
    }

    /** Marks sections to be meshed again with the light as it is now. */
    void relight(final LongList sections) {
        this.dirty.addAll(sections);
    }

    /** The meshed sections within {@code radius} of a point. */
    LongList near(final Vec3 pos, final double radius) {
        final LongList near = new LongArrayList();
        // Built includes empty sections, so a section with nothing to draw still counts as near.
        for (final LongIterator iterator = this.built.iterator(); iterator.hasNext();) {
            final long section = iterator.nextLong();
            if (boxDistanceSq(section, pos) <= radius * radius) {
                near.add(section);
            }
        }
        return near;
    }

    /** Whether a section the level holds within {@code distance} of the camera is still to be meshed. */
    boolean pendingNear(final RemoteViewLevel level, final Vec3 camera, final double distance) {
        for (final LongIterator iterator = this.dirty.iterator(); iterator.hasNext();) {
            final long pos = iterator.nextLong();
            // Marked neighbours the server never sent have nothing to wait for.
            if (level.has(pos) && boxDistanceSq(pos, camera) <= distance * distance) {
                return true;
            }
        }
        return false;
    }

    /** Meshes the marked sections, nearest first, for as long as one draw's share of time allows. */
    void build(final RemoteViewLevel level, final Vec3 camera) {
        if (this.dirty.isEmpty()) {
            return;
        }
        // Copied to an array because the loop removes from dirty as it goes.
        final long[] order = this.dirty.toLongArray();
        // Distances are worked out on every comparison.
        LongArrays.quickSort(order, (a, b) -> Double.compare(distanceSq(a, camera), distanceSq(b, camera)));
        final long start = System.nanoTime();
        for (final long pos : order) {
            // The nearest section is always meshed, however long it takes, so a view always gets
            // somewhere.
            if (pos != order[0] && System.nanoTime() - start > BUILD_NANOS) {
                return;
            }
            this.dirty.remove(pos);
            // A marked section the level no longer holds is dropped, mesh and all.
            if (!level.has(pos)) {
                this.forget(pos);
                continue;
            }
            final SectionMesh mesh = this.mesh(level, pos, camera);
            this.built.add(pos);
            // A section that turned empty loses its old mesh.
            final SectionMesh old = mesh.layers.isEmpty() ? this.meshes.remove(pos) : this.meshes.put(pos, mesh);
            if (old != null) {
                old.close();
            }
        }
    }

    /** Tessellates one section, in coordinates relative to its origin, and uploads its layers. */
    private SectionMesh mesh(final RemoteViewLevel level, final long pos, final Vec3 camera) {
        final SectionMesh mesh = new SectionMesh(pos);
        final BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        final Map<ChunkSectionLayer, BufferBuilder> builders = new EnumMap<>(ChunkSectionLayer.class);
        final PoseStack pose = new PoseStack();
        final List<BlockModelPart> parts = new ArrayList<>();
        for (final BlockPos block : BlockPos.betweenClosed(mesh.x, mesh.y, mesh.z, mesh.x + 15, mesh.y + 15, mesh.z + 15)) {
            final BlockState state = level.getBlockState(block);
            final FluidState fluid = state.getFluidState();
            if (!fluid.isEmpty()) {
                // The fluid renderer writes section-relative positions itself.
                blocks.renderLiquid(block, level, this.builder(builders, ItemBlockRenderTypes.getRenderLayer(fluid)), state, fluid);
            }
            if (state.getRenderShape() == RenderShape.MODEL) {
                // Seeded as the game seeds it, so random model variants look as they do in the world.
                this.random.setSeed(state.getSeed(block));
                blocks.getBlockModel(state).collectParts(this.random, parts);
                pose.pushPose();
                // The low four bits give the position inside the section, negative coordinates
                // included: x = -1 gives 15.
                pose.translate(block.getX() & 15, block.getY() & 15, block.getZ() & 15);
                blocks.renderBatched(state, block, level, pose, this.builder(builders, ItemBlockRenderTypes.getChunkRenderType(state)), true, parts);
                pose.popPose();
                // Cleared so the next block does not draw this block's parts too.
                parts.clear();
            }
        }
        for (final Map.Entry<ChunkSectionLayer, BufferBuilder> entry : builders.entrySet()) {
            final MeshData data = entry.getValue().build();
            // A layer that got no quad builds nothing.
            if (data != null) {
                // The mesh data is closed once uploaded, so the scratch buffer it sits in can be
                // reused.
                try (data) {
                    mesh.layers.put(entry.getKey(), this.upload(mesh, entry.getKey(), data, camera));
                }
            }
        }
        return mesh;
    }

    private BufferBuilder builder(final Map<ChunkSectionLayer, BufferBuilder> builders, final ChunkSectionLayer layer) {
        // Every section's builders write into the same scratch buffer for each layer, so a layer
        // has to be built and uploaded before the next section is meshed.
        return builders.computeIfAbsent(layer, key -> new BufferBuilder(this.buffer(key), PrimitiveTopology.QUADS, DefaultVertexFormat.BLOCK));
    }

    private ByteBufferBuilder buffer(final ChunkSectionLayer layer) {
        return this.buffers.computeIfAbsent(layer, key -> new ByteBufferBuilder(BUFFER_BYTES));
    }

    private LayerMesh upload(final SectionMesh section, final ChunkSectionLayer layer, final MeshData data, final Vec3 camera) {
        // Translucent quads are sorted from where the camera is now, into indices of their own.
        final MeshData.SortState sort = layer == ChunkSectionLayer.TRANSLUCENT ? data.sortQuads(this.buffer(layer), sorting(section, camera)) : null;
        final GpuDevice device = RenderSystem.getDevice();
        final GpuBuffer vertices = device.createBuffer(() -> "SGCraft remote view section " + layer, VERTEX_USAGE, data.vertexBuffer());
        final ByteBuffer indexData = data.indexBuffer();
        // No index data means the layer draws through the shared quad index buffer.
        final GpuBuffer indices = indexData == null ? null : device.createBuffer(() -> "SGCraft remote view section indices", INDEX_USAGE, indexData);
        return new LayerMesh(vertices, indices, data.drawState().indexType(), data.drawState().indexCount(), sort);
    }

    /** Farthest quads first, seen from the camera in the section's own coordinates. */
    private static VertexSorting sorting(final SectionMesh section, final Vec3 camera) {
        // The camera is made relative to the section's origin, as the vertices are.
        return VertexSorting.byDistance((float) (camera.x - section.x), (float) (camera.y - section.y), (float) (camera.z - section.z));
    }

    /** Sorts the near translucent quads again once the camera has moved far enough. */
    void resort(final Vec3 camera) {
        if (camera.distanceToSqr(this.sortedAt) < RESORT_MOVE * RESORT_MOVE) {
            return;
        }
        // Recorded even though far sections are skipped; they keep the order they were sorted in
        // until they are meshed again.
        this.sortedAt = camera;
        final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        for (final SectionMesh section : this.meshes.values()) {
            final LayerMesh mesh = section.layers.get(ChunkSectionLayer.TRANSLUCENT);
            if (mesh == null || mesh.sort == null || mesh.indices == null || distanceSq(section.pos, camera) > RESORT_DISTANCE * RESORT_DISTANCE) {
                continue;
            }
            final ByteBufferBuilder.Result sorted = mesh.sort.buildSortedIndexBuffer(this.buffer(ChunkSectionLayer.TRANSLUCENT), sorting(section, camera));
            if (sorted != null) {
                try (sorted) {
                    // Written into the existing index buffer, which the sorted indices fill again
                    // for the same quads.
                    encoder.writeToBuffer(mesh.indices.slice(), sorted.byteBuffer());
                }
            }
        }
    }

    /**
     * Gives up the GPU meshes and scratch buffers of an idle view; every section meshed so far is
     * meshed again when the view is drawn next.
     */
    void release() {
        // Marked before built is cleared; the other way round would mark nothing.
        this.dirty.addAll(this.built);
        this.built.clear();
        for (final SectionMesh mesh : this.meshes.values()) {
            mesh.close();
        }
        this.meshes.clear();
        for (final ByteBufferBuilder buffer : this.buffers.values()) {
            buffer.close();
        }
        // Cleared so the next mesh builds fresh scratch buffers on demand rather than using closed
        // ones.
        this.buffers.clear();
    }

    @Override
    public void close() {
        // A closed scene is not drawn again, so releasing everything is all there is to do.
        this.release();
    }
}
