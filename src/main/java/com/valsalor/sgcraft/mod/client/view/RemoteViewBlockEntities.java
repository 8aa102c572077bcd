/*
 * Keeps one remote view's client-side copies of block entities matched to the states sent for
 * them, and animates and draws those copies. Each sent state is stored in sent by packed block
 * position. A live copy goes into copies only when its type fits the block the view shows there.
 * update, remove, removeSection and sectionArrived keep the two maps matched, and sectionArrived
 * rebuilds copies whose block changed. A type that throws while a copy is being placed or drawn
 * goes into failedTypes and is skipped from then on.
 */
package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** One view's copies of the block entities in its area. */
final class RemoteViewBlockEntities {

    /**
     * Kept even when no copy could be placed, so a later sectionArrived can try again from the
     * stored state.
     */
    private final Long2ObjectMap<RemoteViewPackets.BlockEntityState> sent = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<BlockEntity> copies = new Long2ObjectOpenHashMap<>();
    /**
     * Held per view, so a type that failed here is still tried in other views.
     */
    private final Set<BlockEntityType<?>> failedTypes = new HashSet<>();
    /**
     * Only the gate horizon animation in tick draws from this.
     */
    private final RandomSource random = RandomSource.create();

    Long2ObjectMap<BlockEntity> copies() {
        return this.copies;
    }

    void update(RemoteViewPackets.BlockEntityState state, RemoteViewLevel level) {
        this.sent.put(state.pos(), state);
        final BlockEntity copy = this.copies.get(state.pos());
        // An existing copy is reused only when its type id matches the sent one; a type change
        // builds a fresh copy instead of loading foreign data into the old one.
        if (copy != null && BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(copy.getType()) == state.type()) {
            load(copy, state);
        } else {
            this.copies.remove(state.pos());
            place(state, level);
        }
    }

    void remove(long pos) {
        this.sent.remove(pos);
        this.copies.remove(pos);
    }

    void removeSection(long section) {
        // Removing through the key iterator lets entries be dropped mid-loop without a concurrent
        // modification error.
        final LongIterator iterator = this.sent.keySet().iterator();
        while (iterator.hasNext()) {
            final long pos = iterator.nextLong();
            if (SectionPos.blockToSection(pos) == section) {
                iterator.remove();
                this.copies.remove(pos);
            }
        }
    }

    /**
     * Places the sent block entities of a section that arrived again, unless a copy already
     * stands on the same block state the view now shows there.
     */
    void sectionArrived(long section, RemoteViewLevel level) {
        for (final RemoteViewPackets.BlockEntityState state : this.sent.values()) {
            if (SectionPos.blockToSection(state.pos()) != section) {
                continue;
            }
            final BlockEntity copy = this.copies.get(state.pos());
            // Block states are compared by identity. A copy survives only if the block it was made
            // for is still the one the view shows; otherwise it is rebuilt.
            if (copy == null || copy.getBlockState() != level.getBlockState(BlockPos.of(state.pos()))) {
                this.copies.remove(state.pos());
                place(state, level);
            }
        }
    }

    void clear() {
        this.sent.clear();
        this.copies.clear();
    }

    /** Creates and loads a copy of a sent block entity, if its type fits the block in the view. */
    private void place(RemoteViewPackets.BlockEntityState state, RemoteViewLevel level) {
        final ClientLevel world = Minecraft.getInstance().level;
        final BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.byId(state.type());
        final BlockPos pos = BlockPos.of(state.pos());
        final BlockState block = level.getBlockState(pos);
        // Any of these leaves no copy but keeps the sent state.
        if (world == null || type == null || this.failedTypes.contains(type) || !type.isValid(block)) {
            return;
        }
        try {
            // create can yield null, and then nothing is stored.
            final BlockEntity copy = type.create(pos, block);
            if (copy == null) {
                return;
            }
            // The copy is given the client world, not the view level, because load needs that
            // world's registry access.
            copy.setLevel(world);
            load(copy, state);
            this.copies.put(state.pos(), copy);
        } catch (final RuntimeException e) {
            SGCraft.LOG.debug("Couldn't copy block entity {} for a remote view", type, e);
            this.failedTypes.add(type);
        }
    }

    private static void load(BlockEntity copy, RemoteViewPackets.BlockEntityState state) {
        final ClientLevel world = Minecraft.getInstance().level;
        // Without a client world the copy keeps whatever data it already had.
        if (world == null) {
            return;
        }
        copy.loadWithComponents(TagValueInput.create(
                ProblemReporter.DISCARDING,
                world.registryAccess(),
                state.tag()
        ));
    }

    /** Animates the event horizons of the gate copies. */
    void tick() {
        for (final BlockEntity copy : this.copies.values()) {
            if (copy instanceof StargateBaseBlockEntity gate) {
                StargateBaseBlockEntity.tickHorizon(gate, this.random);
            }
        }
    }

    /** Schedules the copies' renderers at their offsets, as if their blocks sat there. */
    void submit(
            RemoteViewLevel level,
            Vec3 camera,
            CameraRenderState cameraState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            float partialTick
    ) {
        final BlockEntityRenderDispatcher dispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        for (final BlockEntity copy : this.copies.values()) {
            // Skips types that failed earlier in place or in a previous draw.
            if (this.failedTypes.contains(copy.getType())) {
                continue;
            }
            submit(dispatcher, copy, level, camera, cameraState, poseStack, collector, partialTick);
        }
    }

    /**
     * The type parameters tie the renderer to its own render state type, so createRenderState and
     * extractRenderState can be called on the copy together.
     */
    private <E extends BlockEntity, S extends BlockEntityRenderState> void submit(
            BlockEntityRenderDispatcher dispatcher,
            E copy,
            RemoteViewLevel level,
            Vec3 camera,
            CameraRenderState cameraState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            float partialTick
    ) {
        final @Nullable BlockEntityRenderer<E, S> renderer = dispatcher.getRenderer(copy);
        if (renderer == null) {
            return;
        }
        final BlockPos pos = copy.getBlockPos();
        poseStack.pushPose();
        try {
            final S state = renderer.createRenderState();
            renderer.extractRenderState(copy, state, partialTick, camera, null);
            // A gate is lit from a block inside its ring rather than from its base block.
            final BlockPos lightAt = copy instanceof StargateBaseBlockEntity gate
                    ? gate.frame().block(0, gate.shape().radius(), 0)
                    : pos;
            // Written after extraction, so the light is read from the view's level at lightAt.
            state.lightCoords = LightCoordsUtil.getLightCoords(level, lightAt);
            // The pose is moved to the block relative to the camera. For example, a block at x 10
            // seen from a camera at x 8.5 is drawn 1.5 along x.
            poseStack.translate(
                    pos.getX() - camera.x,
                    pos.getY() - camera.y,
                    pos.getZ() - camera.z
            );
            dispatcher.submit(state, poseStack, collector, cameraState);
        } catch (final RuntimeException e) {
            // Recording the type stops every copy of it from being drawn in this view.
            SGCraft.LOG.debug("Couldn't draw {} in a remote view; leaving its type out", copy, e);
            this.failedTypes.add(copy.getType());
        } finally {
            // Popping in finally keeps the pose stack balanced even when drawing throws.
            poseStack.popPose();
        }
    }
}
