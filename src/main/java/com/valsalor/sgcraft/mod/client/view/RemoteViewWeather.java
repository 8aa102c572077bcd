/*
 * Builds and draws rain and snow for a view of a level, one camera-facing quad per block column.
 * prepare scans the columns within the weather radius around the camera, sorts each into the rain
 * or snow list with its vertical span, texture offsets and light, then upload packs all quads into
 * one GPU vertex buffer, rain first. draw binds that buffer and issues up to two indexed draws, so
 * prepare must run before draw with the same camera. The lists, radius, intensity and vertex
 * buffer are shared state between these calls, and close releases the buffer.
 */
package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

final class RemoteViewWeather implements AutoCloseable {
    private static final Identifier RAIN = Identifier.withDefaultNamespace("textures/environment/rain.png");
    private static final Identifier SNOW = Identifier.withDefaultNamespace("textures/environment/snow.png");
    /**
     * Capped at 15 so that offsets of -15..15 plus TABLE / 2 give table indexes 1..31, inside the
     * 32-wide table.
     */
    private static final int MOST_RADIUS = 15;
    private static final int TABLE = 32;
    /**
     * Per-offset unit vector perpendicular to the direction from the camera column, indexed z *
     * TABLE + x. For x = 19, z = 16: dx = 3 and dz = 0, so sizeX = 0 and sizeZ = 1, and the quad
     * spans along Z to face the camera along X. The centre cell (distance 0) gets (1, 0).
     */
    private final float[] sizeX = new float[1024];
    private final float[] sizeZ = new float[1024];
    private final List<Column> rain = new ArrayList<>();
    private final List<Column> snow = new ArrayList<>();
    /**
     * Reused across frames and only replaced when a larger mesh is needed.
     */
    private @Nullable GpuBuffer vertices;
    /**
     * Zero means nothing to draw; draw checks it.
     */
    private int indexCount;
    private int radius;
    private float intensity;

    RemoteViewWeather() {
        final int half = TABLE / 2;
        for (int z = 0; z < TABLE; z++) {
            for (int x = 0; x < TABLE; x++) {
                final float dx = x - half;
                final float dz = z - half;
                final float distance = Mth.length(dx, dz);
                this.sizeX[z * TABLE + x] = distance == 0.0F ? 1.0F : -dz / distance;
                this.sizeZ[z * TABLE + x] = distance == 0.0F ? 0.0F : dx / distance;
            }
        }
    }

    int indexCount() {
        return this.indexCount;
    }

    void prepare(
        final RemoteViewLevel level,
        final RemoteViewPackets.Atmosphere atmosphere,
        final Vec3 camera,
        final float partialTick
    ) {
        // The lists and count are reset before the intensity check so that draw skips everything
        // when there is no rain. The buffer itself is kept.
        this.rain.clear();
        this.snow.clear();
        this.indexCount = 0;
        this.intensity = atmosphere.rain();
        if (this.intensity <= 0.0F) {
            return;
        }

        // The user option is capped at MOST_RADIUS so that strips never indexes past the size
        // table.
        this.radius = Math.min(MOST_RADIUS, Minecraft.getInstance().options.weatherRadius().get());
        final int cameraX = Mth.floor(camera.x);
        final int cameraY = Mth.floor(camera.y);
        final int cameraZ = Mth.floor(camera.z);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final RandomSource random = RandomSource.createThreadLocalInstance();
        for (int z = cameraZ - this.radius; z <= cameraZ + this.radius; z++) {
            for (int x = cameraX - this.radius; x <= cameraX + this.radius; x++) {
                final int ground = level.rainHeight(x, z);
                if (ground == Integer.MIN_VALUE) {
                    continue;
                }

                // The span is clamped to camera height ± radius but never goes below the ground.
                // With cameraY 64, radius 10 and ground 60, it runs 60..74. With ground 80, both
                // ends become 80, and the column is skipped below.
                final int bottom = Math.max(cameraY - this.radius, ground);
                final int top = Math.max(cameraY + this.radius, ground);
                if (top == bottom) {
                    continue;
                }

                // The biome is sampled at camera height; a null holder skips the column.
                final Holder<Biome> biome = level.biome(pos.set(x, cameraY, z));
                if (biome == null) {
                    continue;
                }
                final Biome.Precipitation precipitation = biome.value().getPrecipitationAt(pos, level.seaLevel());
                if (precipitation == Biome.Precipitation.NONE) {
                    continue;
                }

                // Seeding from the column coordinates makes each column draw the same random
                // values every frame. Since ^ binds looser than +, this is (x terms) ^ (z terms),
                // in wrapping int arithmetic.
                random.setSeed(x * x * 3121 + x * 45238971 ^ (z * z) * 418711 + z * 13761);
                // Light is read at camera height, or at the ground if the ground is higher.
                pos.set(x, Math.max(cameraY, ground), z);
                final int light = LightCoordsUtil.pack(
                    level.getBrightness(LightLayer.BLOCK, pos),
                    level.getBrightness(LightLayer.SKY, pos)
                );
                if (precipitation == Biome.Precipitation.RAIN) {
                    this.rain.add(rainColumn(random, atmosphere.gameTime(), x, bottom, top, z, light, partialTick));
                } else {
                    this.snow.add(snowColumn(random, atmosphere.gameTime(), x, bottom, top, z, light, partialTick));
                }
            }
        }
        this.upload(camera);
    }

    private static Column rainColumn(
        final RandomSource random,
        final long ticks,
        final int x,
        final int bottom,
        final int top,
        final int z,
        final int light,
        final float partialTick
    ) {
        // Masking to 17 bits keeps the tick count in 0..131071 before float math.
        final int wrapped = (int) (ticks & 0x1FFFFL);
        // & binds looser than +, so the whole sum is masked, giving a per-column phase of 0..255.
        final int offset = x * x * 3121 + x * 45238971 + z * z * 418711 + z * 13761 & 255;
        final float speed = 3.0F + random.nextFloat();
        // Java % keeps the dividend's sign, so v lies in (-32, 0]. For example, wrapped 64, offset
        // 0, partialTick 0 and speed 3.5 give -(64 / 32) * 3.5 = -7.
        final float v = -(wrapped + offset + partialTick) / 32.0F * speed % 32.0F;
        return new Column(x, z, bottom, top, 0.0F, v, light);
    }

    private static Column snowColumn(
        final RandomSource random,
        final long ticks,
        final int x,
        final int bottom,
        final int top,
        final int z,
        final int light,
        final float partialTick
    ) {
        final float time = (int) (ticks & 0x1FFFFL) + partialTick;
        // A per-column seeded drift; the gaussian factors set the direction and speed of the slow
        // sideways scroll.
        final float u = (float) (random.nextDouble() + time * 0.01F * (float) random.nextGaussian());
        final float v = (float) (random.nextDouble() + time * (float) random.nextGaussian() * 0.001F);
        // Cycles every 512 ticks from 0 toward -1, giving the steady fall.
        final float fall = -((ticks & 511L) + partialTick) / 512.0F;
        // Moves each light level a quarter of the way toward 15 with integer division: block light
        // 0 becomes 3, and 15 stays 15.
        final int bright = LightCoordsUtil.pack(
            (LightCoordsUtil.block(light) * 3 + 15) / 4,
            (LightCoordsUtil.sky(light) * 3 + 15) / 4
        );
        return new Column(x, z, bottom, top, u, fall + v, bright);
    }

    private void upload(final Vec3 camera) {
        final int columns = this.rain.size() + this.snow.size();
        if (columns == 0) {
            return;
        }

        // Sized for exactly four vertices per column.
        try (final ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(columns * 4 * DefaultVertexFormat.PARTICLE.getVertexSize())) {
            final BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.PARTICLE);
            // Rain must be written before snow, because draw starts the snow indices at
            // rain.size() * 6.
            this.strips(builder, this.rain, camera, 1.0F);
            this.strips(builder, this.snow, camera, 0.8F);
            try (final MeshData mesh = builder.buildOrThrow()) {
                final int size = mesh.vertexBuffer().remaining();
                // The buffer only grows; a smaller mesh reuses the existing one.
                if (this.vertices == null || this.vertices.size() < size) {
                    if (this.vertices != null) {
                        this.vertices.close();
                    }
                    this.vertices = RenderSystem.getDevice().createBuffer(
                        () -> "SGCraft remote view weather",
                        40,
                        size
                    );
                }
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(this.vertices.slice(), mesh.vertexBuffer());
                // Six indices per quad, as draw expects.
                this.indexCount = mesh.drawState().indexCount();
            }
        }
    }

    private void strips(
        final BufferBuilder builder,
        final List<Column> columns,
        final Vec3 camera,
        final float alpha
    ) {
        final float radiusSq = this.radius * this.radius;
        final int half = TABLE / 2;
        for (final Column column : columns) {
            final float relativeX = (float) (column.x + 0.5 - camera.x);
            final float relativeZ = (float) (column.z + 0.5 - camera.z);
            final float distanceSq = Mth.lengthSquared(relativeX, relativeZ);
            // Alpha fades from the given value at the camera to 0.5 at the radius edge, then
            // scales by intensity. For alpha 1, half the squared radius and intensity 0.8:
            // lerp(0.5, 1, 0.5) = 0.75, times 0.8 = 0.6.
            final int color = ARGB.white(Mth.lerp(Math.min(distanceSq / radiusSq, 1.0F), alpha, 0.5F) * this.intensity);
            // Maps the column's offset from the floored camera into the table. For example, a
            // column 3 east and 0 south gives (0 + 16) * 32 + 3 + 16 = 531. This relies on the
            // same camera used in prepare.
            final int index = (column.z - Mth.floor(camera.z) + half) * TABLE + column.x - Mth.floor(camera.x) + half;
            final float halfX = this.sizeX[index] / 2.0F;
            final float halfZ = this.sizeZ[index] / 2.0F;
            final float y1 = (float) (column.top - camera.y);
            final float y0 = (float) (column.bottom - camera.y);
            // A quarter of a texture unit per block, so the texture repeats every four blocks,
            // shifted by the column's scroll.
            final float v0 = column.bottom * 0.25F + column.v;
            final float v1 = column.top * 0.25F + column.v;
            // Two top corners then two bottom corners, offset along the perpendicular from the
            // table, forming one quad.
            builder.addVertex(relativeX - halfX, y1, relativeZ - halfZ).setUv(column.u, v0).setColor(color).setLight(column.light);
            builder.addVertex(relativeX + halfX, y1, relativeZ + halfZ).setUv(column.u + 1.0F, v0).setColor(color).setLight(column.light);
            builder.addVertex(relativeX + halfX, y0, relativeZ + halfZ).setUv(column.u + 1.0F, v1).setColor(color).setLight(column.light);
            builder.addVertex(relativeX - halfX, y0, relativeZ - halfZ).setUv(column.u, v1).setColor(color).setLight(column.light);
        }
    }

    void draw(final RenderPass pass, final Matrix4f view, final GpuTextureView lightmap) {
        if (this.vertices == null || this.indexCount == 0) {
            return;
        }
        // A shared sequential index buffer maps each quad to six indices, so no per-frame index
        // data is uploaded.
        final RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.WEATHER));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(view));
        pass.setUniform("Sampler2", lightmap, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        pass.setIndexBuffer(quads.getBuffer(), quads.type());
        pass.setVertexBuffer(0, this.vertices.slice());
        final AbstractTexture rainTexture = Minecraft.getInstance().getTextureManager().getTexture(RAIN);
        final AbstractTexture snowTexture = Minecraft.getInstance().getTextureManager().getTexture(SNOW);
        if (!this.rain.isEmpty()) {
            pass.setUniform("Sampler0", rainTexture.getTextureView(), rainTexture.getSampler());
            pass.drawIndexed(this.rain.size() * 6, 1, 0, 0, 0);
        }
        if (!this.snow.isEmpty()) {
            pass.setUniform("Sampler0", snowTexture.getTextureView(), snowTexture.getSampler());
            // Snow starts after the rain's indices, matching the order used in upload.
            pass.drawIndexed(this.snow.size() * 6, 1, this.rain.size() * 6, 0, 0);
        }
    }

    @Override
    public void close() {
        // Nulling the field makes a second close harmless and lets a later upload create a fresh
        // buffer.
        if (this.vertices != null) {
            this.vertices.close();
            this.vertices = null;
        }
    }

    /**
     * One column's quad: block x and z, vertical span in block y, texture offsets, and packed
     * light.
     */
    private record Column(int x, int z, int bottom, int top, float u, float v, int light) {
    }
}
