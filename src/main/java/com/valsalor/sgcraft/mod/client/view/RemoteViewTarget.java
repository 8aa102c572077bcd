/*
 * Renders the newest frame of a remote scene into an offscreen color and depth texture pair, which
 * callers read through color() and colorView(). draw only proceeds once the scene has a frame and
 * the size is positive. It then sizes the targets, builds the shared sky, weather, sampler,
 * globals, fog buffer and lightmap on first use, and hands off to render. render clears to a
 * computed fog color and refreshes the lightmap and fog uniforms. It swaps its own projection,
 * fog, globals and model-view into RenderSystem, culls and sorts terrain sections, and draws sky,
 * opaque terrain, entity features, translucent terrain and weather in one render pass, restoring
 * the saved state in a finally block.
 */
package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.TextureFilteringMethod;
import net.minecraft.client.renderer.DynamicGpuData;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.client.renderer.Lightmap;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/// The GPU resources for drawing a remote view into an offscreen image: a render target, world uniforms, and one-frame draw data. Everything is created
/// lazily on the first draw, once its size is known.
final class RemoteViewTarget implements AutoCloseable {

    /**
     * Field of view, near and far clip distances handed to projection.setupPerspective on every
     * frame.
     */
    private static final float FOV = 70f;
    private static final float NEAR = 0.05f;
    private static final float FAR = 1024f;
    /// Distances inside the view radius where the edge fog starts and ends.
    private static final float FOG_START_INSIDE = 10f;
    private static final float FOG_END_INSIDE = 2f;
    /// Opaque layers draw front to back.
    private static final ChunkSectionLayer[] OPAQUE = {ChunkSectionLayer.SOLID, ChunkSectionLayer.CUTOUT};
    /**
     * Drawn after the features and walked back to front, so nearer translucent faces blend over
     * farther ones.
     */
    private static final ChunkSectionLayer[] TRANSLUCENT = {ChunkSectionLayer.TRANSLUCENT};

    /**
     * Debug name for every GPU object created here; the depth texture, fog buffer and section
     * buffer add a suffix to it.
     */
    private final String label;
    /**
     * Null until the first ensureTargets call and again after closeTargets; a size change drops
     * and recreates the whole color and depth group.
     */
    private @Nullable GpuTexture color;
    private @Nullable GpuTextureView colorView;
    private @Nullable GpuTexture depth;
    private @Nullable GpuTextureView depthView;

    /**
     * Created together on the first draw, keyed only on sky being null; unlike the textures they
     * survive size changes and are released only by close.
     */
    private @Nullable RemoteViewSky sky;
    private @Nullable RemoteViewWeather weather;
    private @Nullable GpuSampler terrainSampler;
    private @Nullable GlobalSettingsUniform globals;
    private @Nullable GpuBuffer fog;
    private @Nullable GpuBuffer sectionBuffer;
    private @Nullable Lightmap lightmap;
    /**
     * Reused every frame; updateLightmap overwrites each field it sets before rendering the
     * lightmap.
     */
    private final LightmapRenderState lightmapState = new LightmapRenderState();
    private final Projection projection = new Projection();
    private final ProjectionMatrixBuffer projectionBuffer;
    /**
     * Filled by submitFeatures and consumed by features.prepareFrame within the same render call.
     */
    private final SubmitNodeStorage submits = new SubmitNodeStorage();
    /**
     * Set by the first exception thrown while rendering so that later failures are swallowed
     * without logging again; nothing resets it.
     */
    private boolean failed;

    /**
     * Only the label and projection buffer are made here; the textures wait for draw because their
     * size is unknown until then.
     */
    RemoteViewTarget(String label) {
        this.label = label;
        this.projectionBuffer = new ProjectionMatrixBuffer(label);
    }

    /**
     * Null before the first successful draw and after close.
     */
    @Nullable GpuTexture color() {
        return this.color;
    }

    @Nullable GpuTextureView colorView() {
        return this.colorView;
    }

    /// Renders the newest received frame into the offscreen image. Returns `false` when no frame has been received yet or the size is empty.
    boolean draw(RemoteViewScene scene, int width, int height, FeatureRenderDispatcher features, float partialTick) {
        final RemoteViewPackets.Frame frame = scene.latest();
        if (frame == null || width <= 0 || height <= 0) {
            return false;
        }
        // Called outside the try, so an exception while creating textures reaches the caller
        // instead of being logged.
        this.ensureTargets(width, height);
        // One timestamp serves the camera position, yaw, pitch and entity submission, so all of
        // them describe the same instant.
        final long now = System.nanoTime();
        final Vec3 camera = scene.cameraPosition(now);
        try {
            // prepare receives the same camera position that render uses.
            scene.prepare(camera);
            this.render(scene, frame, camera, now, width, height, features, partialTick);
        } catch (RuntimeException e) {
            if (!this.failed) {
                SGCraft.LOG.error("Couldn't draw a remote view", e);
                this.failed = true;
            }
        }
        // Also returns true when rendering threw; the error is only logged, and only the first
        // time.
        return true;
    }

    private void ensureTargets(int width, int height) {
        // Example: targets built at 256x256 and a draw at 512x256 close the old pair, and the null
        // check below rebuilds both at 512x256.
        if (this.color != null && (this.color.getWidth(0) != width || this.color.getHeight(0) != height)) {
            this.closeTargets();
        }
        final GpuDevice device = RenderSystem.getDevice();
        if (this.color == null) {
            this.color = device.createTexture(() -> this.label, 15, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
            this.colorView = device.createTextureView(this.color);
            // Match the main target's depth format when it has one.
            final GpuTexture mainDepth = Minecraft.getInstance().gameRenderer.mainRenderTarget().getDepthTexture();
            // Falls back to D32_FLOAT when the main render target has no depth texture.
            final GpuFormat depthFormat = mainDepth != null ? mainDepth.getFormat() : GpuFormat.D32_FLOAT;
            this.depth = device.createTexture(() -> this.label + " depth", 9, depthFormat, width, height, 1, 1);
            this.depthView = device.createTextureView(this.depth);
        }
        if (this.sky == null) {
            this.sky = new RemoteViewSky();
            this.weather = new RemoteViewWeather();
            this.terrainSampler = device.createSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, 1, OptionalDouble.empty());
            this.globals = new GlobalSettingsUniform();
            this.fog = device.createBuffer(() -> this.label + " fog", 136, FogRenderer.FOG_UBO_SIZE);
            this.lightmap = new Lightmap();
        }
    }

    private void render(RemoteViewScene scene, RemoteViewPackets.Frame frame, Vec3 camera, long now, int width, int height, FeatureRenderDispatcher features, float partialTick) {
        final RemoteViewPackets.Atmosphere atmosphere = frame.atmosphere();
        final Minecraft minecraft = Minecraft.getInstance();
        final float yaw = scene.cameraYaw(now);
        final float pitch = scene.cameraPitch(now);
        // Yaw is offset by PI and pitch negated. Example: yaw 0 and pitch 0 give a half turn about
        // Y, so the forward vector (0,0,-1) becomes (0,0,1), facing +Z. A positive pitch tilts
        // forward downward.
        final Quaternionf rotation = new Quaternionf().rotationYXZ(Mth.PI - yaw * Mth.DEG_TO_RAD, -pitch * Mth.DEG_TO_RAD, 0f);
        // The inverse of the camera rotation, with no translation; the camera position enters
        // through frustum.prepare and the globals uniform instead.
        final Matrix4f view = new Matrix4f().rotation(new Quaternionf(rotation).conjugate());

        final Vector4f fogColor = fogColor(scene, atmosphere, rotation);
        final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Uncovered pixels keep the fog color, which is all the sky other skyboxes get; depth is
        // cleared to 0.0.
        encoder.clearColorAndDepthTextures(this.color, fogColor, this.depth, 0.0);
        // Both uniforms are written before the pass opens so every draw in it sees this frame's
        // lightmap and fog.
        this.updateLightmap(atmosphere);
        this.updateFog(scene, atmosphere, fogColor);

        this.projection.setupPerspective(NEAR, FAR, FOV, width, height);
        final GpuBufferSlice projectionSlice = this.projectionBuffer.getBuffer(this.projection);

        // Read before anything is changed so the finally block can put the main renderer's state
        // back; null values are left as they are.
        final GpuBufferSlice savedFog = RenderSystem.getShaderFog();
        final GpuBuffer savedGlobals = RenderSystem.getGlobalSettingsUniform();
        final GpuBufferSlice savedLights = RenderSystem.getShaderLights();
        final Matrix4fStack modelView = RenderSystem.getModelViewStack();
        RenderSystem.backupProjectionMatrix();
        modelView.pushMatrix();
        // Cleared again in the finally block, so the override lasts only for this render.
        RemoteViewRenderer.setLightmapOverride(this.lightmap.getTextureView());
        try {
            RenderSystem.setProjectionMatrix(projectionSlice, ProjectionType.PERSPECTIVE);
            RenderSystem.setShaderFog(this.fog.slice(0L, FogRenderer.FOG_UBO_SIZE));
            this.globals.update(width, height, minecraft.options.glintStrength().get(), atmosphere.gameTime(), partialTick, 0, camera, minecraft.options.textureFiltering().get() == TextureFilteringMethod.RGSS);
            minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.LEVEL);
            modelView.set(view);
            // Runs before the pass opens because prepareFrame, below, consumes what this submits.
            this.submitFeatures(scene, camera, rotation, view, pitch, yaw, partialTick, now);
            final Frustum frustum = new Frustum(view, this.projection.getMatrix(new Matrix4f()));
            // The frustum uses the rotation-only view, and prepare supplies the camera position so
            // world-space boxes can be tested.
            frustum.prepare(camera.x, camera.y, camera.z);

            final List<RemoteViewMeshes.SectionMesh> sections = new ArrayList<>();
            for (final RemoteViewMeshes.SectionMesh section : scene.meshes.sections()) {
                // Each section is a 16-block cube from its minimum corner; a section at (32, 64,
                // -16) is tested as the box up to (48, 80, 0).
                if (frustum.isVisible(new AABB(section.x, section.y, section.z, section.x + 16, section.y + 16, section.z + 16))) {
                    sections.add(section);
                }
            }
            // One uniform per section serves every terrain layer, so sections keep this order: opaque front to back, then translucent back to front.
            sections.sort(Comparator.comparingDouble(section -> RemoteViewMeshes.distanceSq(section.pos, camera)));
            this.weather.prepare(scene.level, atmosphere, camera, partialTick);

            // Size the shared sequential index buffer for the largest quad draw of the frame before any pass binds it.
            final RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            // The maximum of the three counts. Example: sky 600, weather 1200 and a largest quad
            // mesh of 6000 size the buffer for 6000 indices.
            quads.getBuffer(Math.max(Math.max(this.sky.indexCount(), this.weather.indexCount()), largestIndexCount(sections)));

            // Uploaded before the pass opens; slice i belongs to sections.get(i) and keeps that
            // pairing through drawTerrain.
            final GpuBufferSlice[] sectionUniforms = this.writeSections(sections);
            // Both resources close at the end of the block, the pass first and then the prepared
            // frame.
            try (final FeatureRenderDispatcher.PreparedFrame prepared = features.prepareFrame(this.submits);
                 final RenderPass pass = encoder.createRenderPass(() -> this.label, this.colorView, Optional.empty(), this.depthView, OptionalDouble.empty())) {
                RenderSystem.bindDefaultUniforms(pass);
                // Only the overworld skybox draws a sky; any other leaves the fog-colored clear
                // visible behind the terrain.
                if (scene.world.skybox() == DimensionType.Skybox.OVERWORLD.ordinal()) {
                    this.sky.draw(pass, view, atmosphere);
                }
                this.drawTerrain(pass, sections, sectionUniforms, view, OPAQUE, false);
                prepared.executeSolid(pass);
                prepared.executeTranslucent(pass);
                // Default uniforms are bound again after the feature draws, before translucent
                // terrain sets its own on top.
                RenderSystem.bindDefaultUniforms(pass);
                this.drawTerrain(pass, sections, sectionUniforms, view, TRANSLUCENT, true);
                // Some features go after the translucent terrain so they blend over it.
                prepared.executeTranslucentAfterTerrain(pass);
                // Weather draws last, over everything else.
                this.weather.draw(pass, view, this.lightmap.getTextureView());
            }
        } finally {
            RemoteViewRenderer.setLightmapOverride(null);
            modelView.popMatrix();
            RenderSystem.restoreProjectionMatrix();
            if (savedFog != null) {
                RenderSystem.setShaderFog(savedFog);
            }
            if (savedGlobals != null) {
                RenderSystem.setGlobalSettingsUniform(savedGlobals);
            }
            if (savedLights != null) {
                RenderSystem.setShaderLights(savedLights);
            }
        }
    }

    /// Submits the scene's block entities and entities as seen from the remote camera.
    private void submitFeatures(RemoteViewScene scene, Vec3 camera, Quaternionf rotation, Matrix4f view, float pitch, float yaw, float partialTick, long now) {
        // The camera state copies the same position, angles, orientation and view matrix as the
        // terrain, so entities line up with it.
        final CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera;
        cameraState.blockPos = BlockPos.containing(camera);
        cameraState.xRot = pitch;
        cameraState.yRot = yaw;
        cameraState.orientation.set(rotation);
        cameraState.viewRotationMatrix.set(view);

        // One fresh pose stack per frame, shared by the block entity and entity submissions.
        final PoseStack poseStack = new PoseStack();
        scene.blockEntities.submit(scene.level, camera, cameraState, poseStack, this.submits, partialTick);
        scene.entities.submit(scene.level, camera, cameraState, poseStack, this.submits, partialTick, now);
    }

    /// Fills one section uniform per mesh and returns their sub-slices, or an empty array when nothing is on screen.
    private GpuBufferSlice[] writeSections(List<RemoteViewMeshes.SectionMesh> sections) {
        final GpuBufferSlice[] slices = new GpuBufferSlice[sections.size()];
        if (sections.isEmpty()) {
            return slices;
        }
        final GpuDevice device = RenderSystem.getDevice();
        // Mth.roundToward rounds the uniform size up to the device's offset alignment so every
        // slice starts on a legal boundary; a 32-byte uniform with 256-byte alignment would use a
        // 256-byte stride.
        final int stride = Mth.roundToward(DynamicGpuData.CHUNK_SECTION_UBO_SIZE, device.getDeviceInfo().limits().minUniformOffsetAlignment());
        final int size = stride * sections.size();
        // The buffer only grows. Example: with a 256-byte stride the first allocation is 32768
        // bytes (128 entries); 130 visible sections need 33280 bytes, so it is replaced by one of
        // exactly that size.
        if (this.sectionBuffer == null || this.sectionBuffer.size() < size) {
            if (this.sectionBuffer != null) {
                this.sectionBuffer.close();
            }
            // Over-allocate so small changes in the visible section count do not recreate the buffer.
            this.sectionBuffer = device.createBuffer(() -> this.label + " sections", 136, Math.max(size, stride * 128));
        }
        // memCalloc zeroes the memory, so the padding between entries is uploaded as zeros; the
        // finally block frees it.
        final ByteBuffer data = MemoryUtil.memCalloc(size);
        try {
            for (int i = 0; i < sections.size(); i++) {
                final RemoteViewMeshes.SectionMesh mesh = sections.get(i);
                data.position(i * stride);
                // Each entry holds the section's origin as an ivec3 followed by the float 1.
                Std140Builder.intoBuffer(data).putIVec3(mesh.x, mesh.y, mesh.z).putFloat(1f);
                slices[i] = this.sectionBuffer.slice((long) i * stride, DynamicGpuData.CHUNK_SECTION_UBO_SIZE);
            }
            // clear resets the position to 0 and the limit to the capacity so the whole staging
            // buffer is uploaded; only the first size bytes of sectionBuffer are written.
            data.clear();
            device.createCommandEncoder().writeToBuffer(this.sectionBuffer.slice(0L, size), data);
        } finally {
            MemoryUtil.memFree(data);
        }
        return slices;
    }

    /**
     * Draws each listed layer in turn, visiting every section that has a mesh for it.
     */
    private void drawTerrain(RenderPass pass, List<RemoteViewMeshes.SectionMesh> sections, GpuBufferSlice[] sectionUniforms, Matrix4f view, ChunkSectionLayer[] layers, boolean backToFront) {
        if (sections.isEmpty()) {
            return;
        }
        final DynamicGpuData uniforms = RenderSystem.getDynamicUniforms();
        final GpuTextureView atlas = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView();
        // The terrain transform comes from the rotation-only view and the block atlas size.
        pass.setUniform("TerrainUniform", uniforms.writeTerrainTransform(view, atlas.getWidth(0), atlas.getHeight(0)));
        pass.setUniform("Sampler0", atlas, this.terrainSampler);
        pass.setUniform("Sampler2", this.lightmap.getTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        // Meshes without their own indices draw through RenderSystem's shared sequential quad index buffer.
        final RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        for (final ChunkSectionLayer layer : layers) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(layer.pipeline(false)));
            for (int n = 0; n < sections.size(); ++n) {
                // Reversing only the visiting order keeps i pointing at the same section in both
                // sections and sectionUniforms.
                final int i = backToFront ? sections.size() - 1 - n : n;
                final RemoteViewMeshes.LayerMesh mesh = sections.get(i).layers.get(layer);
                // A section with no geometry in this layer is skipped.
                if (mesh == null) {
                    continue;
                }
                pass.setUniform("ChunkSection", sectionUniforms[i]);
                pass.setVertexBuffer(0, mesh.vertices.slice());
                if (mesh.indices != null) {
                    pass.setIndexBuffer(mesh.indices, mesh.indexType);
                } else {
                    pass.setIndexBuffer(quads.getBuffer(), quads.type());
                }
                pass.drawIndexed(mesh.indexCount, 1, 0, 0, 0);
            }
        }
    }

    /// Quad meshes draw through RenderSystem's shared sequential index buffer, which must be at least this long before any pass binds it.
    private static int largestIndexCount(List<RemoteViewMeshes.SectionMesh> sections) {
        // Only meshes without their own index buffer count, across every layer of every visible
        // section.
        int largest = 0;
        for (final RemoteViewMeshes.SectionMesh section : sections) {
            for (final RemoteViewMeshes.LayerMesh mesh : section.layers.values()) {
                if (mesh.indices == null) {
                    largest = Math.max(largest, mesh.indexCount);
                }
            }
        }
        return largest;
    }

    /// The overworld fog color at the remote camera's facing, tinted by the sunrise band and faded toward the sky color; other skyboxes get their flat
    /// fog color.
    private static Vector4f fogColor(RemoteViewScene scene, RemoteViewPackets.Atmosphere atmosphere, Quaternionf rotation) {
        final Vector3f fog = rgb(atmosphere.fogColor());
        if (scene.world.skybox() != DimensionType.Skybox.OVERWORLD.ordinal()) {
            return new Vector4f(fog, 1f);
        }
        final float sunAngle = atmosphere.sunAngle() * Mth.DEG_TO_RAD;
        final Vector3f forward = rotation.transform(new Vector3f(0f, 0f, -1f));
        // Forward is compared with -X when the sine of the sun angle is positive and with +X
        // otherwise. Example: a camera facing -X with a positive sine gets 1, and a sunrise alpha
        // of 128 (glow about 0.502) moves the fog about halfway toward the sunrise color.
        final float towardsSun = forward.dot(Mth.sin(sunAngle) > 0f ? -1f : 1f, 0f, 0f);
        // The sunrise band is a packed ARGB color whose alpha is the band's strength.
        final float glow = (atmosphere.sunriseColor() >>> 24) / 255f;
        if (towardsSun > 0f && glow > 0f) {
            fog.lerp(rgb(atmosphere.sunriseColor()), towardsSun * glow);
        }
        final Vector3f sky = rgb(atmosphere.skyColor());
        if (atmosphere.rain() > 0) {
            // Full rain multiplies red and green by 0.5 and blue by 0.6.
            sky.mul(1f - atmosphere.rain() * 0.5F, 1f - atmosphere.rain() * 0.5F, 1f - atmosphere.rain() * 0.4F);
        }
        if (atmosphere.thunder() > 0) {
            // Full thunder halves all three channels again, on top of any rain dimming.
            sky.mul(1f - atmosphere.thunder() * 0.5F);
        }
        // Fade toward the sky color by how far the fog reaches, in chunks.
        final float radius = Math.min(atmosphere.skyFogEnd(), scene.world.horizontalRadius()) / 16f;
        // The weight is 1 minus the fourth root of the clamped lerp, and it sets how far the fog
        // moves toward the dimmed sky color.
        final float mix = 1f - (float) Math.pow(Mth.clampedLerp(radius / 32f, 0.25f, 1f), 0.25);
        fog.lerp(sky, mix);
        return new Vector4f(fog, 1f);
    }

    private void updateFog(RemoteViewScene scene, RemoteViewPackets.Atmosphere atmosphere, Vector4f color) {
        // Fog hides the edge of the rendered area and caps the sky fog distance.
        final float radius = scene.world.horizontalRadius();
        // Example: a radius of 64 blocks caps the sky distance at 256, and the edge values below
        // are 54 and 62; any radius of 32 or less caps it at 128.
        final float skyEnd = Math.min(atmosphere.skyFogEnd(), Math.max(radius * 4f, 128f));
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            // The layout is the color followed by six floats, and the capped sky distance fills
            // the last two.
            final ByteBuffer data = Std140Builder.onStack(stack, FogRenderer.FOG_UBO_SIZE).putVec4(color)
                .putFloat(atmosphere.fogStart())
                .putFloat(atmosphere.fogEnd())
                .putFloat(radius - FOG_START_INSIDE)
                .putFloat(radius - FOG_END_INSIDE)
                .putFloat(skyEnd)
                .putFloat(skyEnd)
                .get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(this.fog.slice(), data);
        }
    }

    private void updateLightmap(RemoteViewPackets.Atmosphere atmosphere) {
        // Light the view with the remote level's light settings; the effects tied to the local player are zeroed.
        final LightmapRenderState state = this.lightmapState;
        // Set on every call, so the lightmap is re-rendered each frame.
        state.needsUpdate = true;
        state.blockFactor = 1.4f;
        state.blockLightTint = rgb(atmosphere.blockLightTint());
        state.skyFactor = atmosphere.skyLightFactor();
        state.skyLightColor = rgb(atmosphere.skyLightColor());
        state.ambientColor = rgb(atmosphere.ambientColor());
        // Brightness still follows the local gamma option.
        state.brightness = Minecraft.getInstance().options.gamma().get().floatValue();
        state.darknessEffectScale = 0f;
        state.nightVisionEffectIntensity = 0f;
        state.bossOverlayWorldDarkening = 0f;
        this.lightmap.render(state);
    }

    private static Vector3f rgb(int color) {
        // Reads the low three bytes as red, green and blue and ignores the top byte; example:
        // 0xFF8040 gives (1.0, 0.502, 0.251).
        return new Vector3f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
    }

    private void closeTargets() {
        // Each view is closed before its texture, and the fields are nulled so the next
        // ensureTargets rebuilds the pair.
        if (this.colorView != null) {
            this.colorView.close();
        }
        if (this.color != null) {
            this.color.close();
        }
        if (this.depthView != null) {
            this.depthView.close();
        }
        if (this.depth != null) {
            this.depth.close();
        }
        this.color = this.depth = null;
        this.colorView = this.depthView = null;
    }

    @Override
    public void close() {
        // The size-dependent targets go first, then each lazily created shared resource, checked
        // for null because a view that never drew never made them.
        this.closeTargets();
        if (this.sky != null) {
            this.sky.close();
            this.sky = null;
        }
        if (this.weather != null) {
            this.weather.close();
            this.weather = null;
        }
        if (this.terrainSampler != null) {
            this.terrainSampler.close();
            this.terrainSampler = null;
        }
        if (this.globals != null) {
            this.globals.close();
            this.globals = null;
        }
        if (this.fog != null) {
            this.fog.close();
            this.fog = null;
        }
        if (this.sectionBuffer != null) {
            this.sectionBuffer.close();
            this.sectionBuffer = null;
        }
        if (this.lightmap != null) {
            this.lightmap.close();
            this.lightmap = null;
        }
        this.projectionBuffer.close();
    }
}
