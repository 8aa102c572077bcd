/*
 * Builds the sky's geometry into GPU buffers once, in the constructor, and redraws it every frame
 * from the atmosphere the server sends. draw works back to front: the tinted sky disc, then the
 * sunrise fan when its alpha is visible, then the sun and moon quads on a frame turned by their
 * angles, and last the stars. Rain dims the sun, the moon and the stars. The moon buffer holds one
 * quad per phase, and the base vertex picks which one is drawn. close releases the five buffers,
 * so draw must not be called after it.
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
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.MoonPhase;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The view's sky: the sky disc, the sunrise glow, the sun, the moon and the stars, drawn with the vanilla sky pipelines and the
 * atmosphere the server sends.
 */
final class RemoteViewSky implements AutoCloseable {

    private static final Identifier SUN = Identifier.withDefaultNamespace("sun");

    /** The sky disc: a fan from the centre around the horizon. */
    private static final int DISC_VERTICES = 10;
    /** The centre plus 17 ring vertices, the last closing the ring. */
    private static final int SUNRISE_VERTICES = 18;
    /**
     * This is the number of attempts, not the number of stars: buildStars rejects some random
     * points, so fewer quads are kept.
     */
    private static final int STARS = 1500;

    /**
     * Borrowed from the atlas manager; close leaves it open.
     */
    private final TextureAtlas celestials;
    private final GpuBuffer disc;
    private final GpuBuffer sunrise;
    private final GpuBuffer sun;
    private final GpuBuffer moon;
    private final GpuBuffer stars;
    /**
     * Six indices per star quad that survived rejection, as read back from the built mesh.
     */
    private final int starIndices;

    RemoteViewSky() {
        this.celestials = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.CELESTIALS);
        this.disc = buildDisc();
        this.sunrise = buildSunrise();
        this.sun = buildQuads("sun", new TextureAtlasSprite[] {this.celestials.getSprite(SUN)}, false);
        final MoonPhase[] phases = MoonPhase.values();
        final TextureAtlasSprite[] sprites = new TextureAtlasSprite[phases.length];
        for (int i = 0; i < phases.length; i++) {
            sprites[i] = this.celestials.getSprite(Identifier.withDefaultNamespace("moon/" + phases[i].getSerializedName()));
        }
        this.moon = buildQuads("moon", sprites, true);
        final int[] indices = new int[1];
        this.stars = buildStars(indices);
        this.starIndices = indices[0];
    }

    /** The most indices this sky draws in one go. */
    int indexCount() {
        // The sun and the moon each draw one quad, which is 6 indices, so the larger of that and
        // the star count bounds any single draw.
        return Math.max(6, this.starIndices);
    }

    void draw(final RenderPass pass, final Matrix4fc view, final RemoteViewPackets.Atmosphere atmosphere) {
        // No rain gives 1 and full rain gives 0. Both the sun and moon alpha and the star
        // brightness are multiplied by it.
        final float rainBrightness = 1.0F - atmosphere.rain();
        final float sunAngle = atmosphere.sunAngle() * Mth.DEG_TO_RAD;
        // The disc is drawn first, opaque, in the sky colour; everything after it blends over it.
        drawPlain(pass, RenderPipelines.SKY, new Matrix4f(view), color(atmosphere.skyColor(), 1.0F), this.disc, DISC_VERTICES);

        // The sunrise glow's strength is the alpha of its colour; it faces whichever side the sun is on.
        final float sunriseAlpha = (atmosphere.sunriseColor() >>> 24) / 255.0F;
        // Near-zero glows are skipped entirely. A top byte of 0x80, for example, gives about 0.502
        // and is drawn.
        if (sunriseAlpha > 0.001F) {
            // The fan is stood up with rotateX and then turned by a half turn when the sun angle's
            // sine is negative. Scaling Z by the alpha flattens the fan's droop as the glow
            // weakens.
            final Matrix4f pose = new Matrix4f(view)
                    .rotateX(Mth.HALF_PI)
                    .rotateZ((Mth.sin(sunAngle) < 0.0F ? Mth.PI : 0.0F) + Mth.HALF_PI)
                    .scale(1.0F, 1.0F, sunriseAlpha);
            drawPlain(pass, RenderPipelines.SUNRISE_SUNSET, pose, color(atmosphere.sunriseColor(), sunriseAlpha), this.sunrise, SUNRISE_VERTICES);
        }

        // The sun, the moon and the stars all share this quarter turn about Y, and each then tilts
        // by its own angle about X.
        final Matrix4f sky = new Matrix4f(view).rotateY(-Mth.HALF_PI);
        // The unit quad spans -1..1, so a scale of 30 makes the sun 60 units wide, 100 units out
        // from the camera.
        drawBody(pass, new Matrix4f(sky).rotateX(sunAngle).translate(0.0F, 100.0F, 0.0F).scale(30.0F, 1.0F, 30.0F), rainBrightness, this.sun, 0);
        // The moon is 40 units wide. moonPhase times 4 skips to that phase's quad, so phase 2
        // starts at vertex 8, in MoonPhase.values() order.
        drawBody(pass, new Matrix4f(sky).rotateX(atmosphere.moonAngle() * Mth.DEG_TO_RAD).translate(0.0F, 100.0F, 0.0F).scale(20.0F, 1.0F, 20.0F),
                rainBrightness, this.moon, atmosphere.moonPhase() * 4);

        // With no star brightness, or with full rain, the star pass is skipped.
        final float stars = atmosphere.starBrightness() * rainBrightness;
        if (stars > 0.0F) {
            // The sequential buffer supplies quad indices, 6 per four vertices, so no index data
            // is stored here.
            final RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.STARS));
            // The brightness goes into all four colour channels of the star pipeline's tint.
            pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(
                    new Matrix4f(sky).rotateX(atmosphere.starAngle() * Mth.DEG_TO_RAD), new Vector4f(stars, stars, stars, stars)));
            pass.setVertexBuffer(0, this.stars.slice());
            pass.setIndexBuffer(quads.getBuffer(), quads.type());
            pass.drawIndexed(this.starIndices, 1, 0, 0, 0);
        }
    }

    /**
     * Draws one textured quad from the celestial atlas. Brightness becomes the alpha of a white
     * tint, and baseVertex selects which quad in the buffer is drawn.
     */
    private void drawBody(final RenderPass pass, final Matrix4f pose, final float brightness, final GpuBuffer quad, final int baseVertex) {
        final RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.CELESTIAL));
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(pose, new Vector4f(1.0F, 1.0F, 1.0F, brightness)));
        pass.setUniform("Sampler0", this.celestials.getTextureView(), this.celestials.getSampler());
        pass.setVertexBuffer(0, quad.slice());
        pass.setIndexBuffer(quads.getBuffer(), quads.type());
        pass.drawIndexed(6, 1, 0, baseVertex, 0);
    }

    /**
     * Issues a non-indexed draw of count vertices with a flat colour, used for the two triangle
     * fans.
     */
    private static void drawPlain(final RenderPass pass, final RenderPipeline pipeline, final Matrix4f pose, final Vector4f color, final GpuBuffer vertices, final int count) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(pose, color));
        pass.setVertexBuffer(0, vertices.slice());
        pass.draw(count, 1, 0, 0);
    }

    /**
     * The top byte is ignored here; the alpha comes from the caller. For example, 0x78A7FF gives
     * about 0.471, 0.655 and 1.0.
     */
    private static Vector4f color(final int rgb, final float alpha) {
        return new Vector4f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, alpha);
    }

    private static GpuBuffer buildDisc() {
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(DISC_VERTICES * DefaultVertexFormat.POSITION.getVertexSize())) {
            final BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.TRIANGLE_FAN, DefaultVertexFormat.POSITION);
            builder.addVertex(0.0F, 16.0F, 0.0F);
            // The angles -180, -135 and so on up to 180 give 9 ring vertices, and 180 repeats
            // -180's position. With the centre that makes DISC_VERTICES, and the buffer is sized
            // exactly for it.
            for (int angle = -180; angle <= 180; angle += 45) {
                builder.addVertex(512.0F * Mth.cos(angle * Mth.DEG_TO_RAD), 16.0F, 512.0F * Mth.sin(angle * Mth.DEG_TO_RAD));
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                return RenderSystem.getDevice().createBuffer(() -> "SGCraft remote view sky", 32, mesh.vertexBuffer());
            }
        }
    }

    private static GpuBuffer buildSunrise() {
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(SUNRISE_VERTICES * DefaultVertexFormat.POSITION_COLOR.getVertexSize())) {
            final BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
            // An opaque centre fading to ring vertices with zero alpha is what makes the glow fall
            // off toward its edge.
            builder.addVertex(0.0F, 100.0F, 0.0F).setColor(0xFFFFFFFF);
            for (int i = 0; i <= 16; i++) {
                // i runs from 0 to 16 inclusive, so the last vertex lands on the first and closes
                // the fan.
                final float angle = i * Mth.TWO_PI / 16.0F;
                builder.addVertex(Mth.sin(angle) * 120.0F, Mth.cos(angle) * 120.0F, -Mth.cos(angle) * 40.0F).setColor(0x00FFFFFF);
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                return RenderSystem.getDevice().createBuffer(() -> "SGCraft remote view sunrise", 32, mesh.vertexBuffer());
            }
        }
    }

    /**
     * One quad per sprite, optionally with the texture flipped.
     */
    private static GpuBuffer buildQuads(final String name, final TextureAtlasSprite[] sprites, final boolean flip) {
        // The buffer is sized exactly: four vertices per sprite.
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(sprites.length * 4 * DefaultVertexFormat.POSITION_TEX.getVertexSize())) {
            final BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX);
            for (final TextureAtlasSprite sprite : sprites) {
                // Flipping swaps both U and V, which turns the texture half a turn rather than
                // mirroring it.
                final float u0 = flip ? sprite.getU1() : sprite.getU0();
                final float u1 = flip ? sprite.getU0() : sprite.getU1();
                final float v0 = flip ? sprite.getV1() : sprite.getV0();
                final float v1 = flip ? sprite.getV0() : sprite.getV1();
                // Each quad lies flat in the XZ plane at y = 0, corners at ±1; the draw pose
                // places and scales it.
                builder.addVertex(-1.0F, 0.0F, -1.0F).setUv(u0, v0);
                builder.addVertex(1.0F, 0.0F, -1.0F).setUv(u1, v0);
                builder.addVertex(1.0F, 0.0F, 1.0F).setUv(u1, v1);
                builder.addVertex(-1.0F, 0.0F, 1.0F).setUv(u0, v1);
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                return RenderSystem.getDevice().createBuffer(() -> "SGCraft remote view " + name, 32, mesh.vertexBuffer());
            }
        }
    }

    /**
     * The star field from a fixed seed, so a view's sky is the same sky every time.
     */
    private static GpuBuffer buildStars(final int[] indexCount) {
        // The fixed seed makes every sky identical, and the draw order of random values below must
        // stay the same for that to hold.
        final RandomSource random = RandomSource.createThreadLocalInstance(10842L);
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(STARS * 4 * DefaultVertexFormat.POSITION.getVertexSize())) {
            final BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION);
            for (int i = 0; i < STARS; i++) {
                final float x = random.nextFloat() * 2.0F - 1.0F;
                final float y = random.nextFloat() * 2.0F - 1.0F;
                final float z = random.nextFloat() * 2.0F - 1.0F;
                // The size is drawn before the rejection check. That way each attempt always
                // consumes four floats, and only kept stars consume a further double for spin.
                final float size = 0.15F + random.nextFloat() * 0.1F;
                final float lengthSq = Mth.lengthSquared(x, y, z);
                // Only points strictly inside the unit sphere and away from the origin are kept.
                // This gives evenly spread directions and avoids normalizing a near-zero vector.
                if (lengthSq <= 0.010000001F || lengthSq >= 1.0F) {
                    continue;
                }
                final Vector3f center = new Vector3f(x, y, z).normalize(100.0F);
                final float spin = (float) (random.nextDouble() * Mth.TWO_PI);
                // The quad is turned to face the origin, then spun by a random angle about its own
                // normal, so the stars aren't all aligned.
                final Matrix3f rotation = new Matrix3f()
                        .rotateTowards(new Vector3f(center).negate(), new Vector3f(0.0F, 1.0F, 0.0F))
                        .rotateZ(-spin);
                // The corners are ±size in the quad's local plane, rotated and then pushed out to
                // the star's centre on the 100-unit sphere.
                builder.addVertex(new Vector3f(size, -size, 0.0F).mul(rotation).add(center));
                builder.addVertex(new Vector3f(size, size, 0.0F).mul(rotation).add(center));
                builder.addVertex(new Vector3f(-size, size, 0.0F).mul(rotation).add(center));
                builder.addVertex(new Vector3f(-size, -size, 0.0F).mul(rotation).add(center));
            }
            try (MeshData mesh = builder.buildOrThrow()) {
                // The kept count is only known after the loop, so it is handed back through the
                // one-element array alongside the buffer.
                indexCount[0] = mesh.drawState().indexCount();
                return RenderSystem.getDevice().createBuffer(() -> "SGCraft remote view stars", 32, mesh.vertexBuffer());
            }
        }
    }

    @Override
    public void close() {
        // Frees every buffer built in the constructor; the atlas is not owned here.
        this.disc.close();
        this.sunrise.close();
        this.sun.close();
        this.moon.close();
        this.stars.close();
    }
}
