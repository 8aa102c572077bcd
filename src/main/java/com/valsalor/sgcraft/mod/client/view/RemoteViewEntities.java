package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.view.RemoteViewEntityData;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The local {@link Entity} copies of what the far side sent, by entity id. */
final class RemoteViewEntities {

    /** Ticks a move is smoothed over. */
    private static final int MOVE_TICKS = 2;

    /** Players further than this from the camera get no name tag. */
    private static final double NAME_DISTANCE = 32;

    /**
     * Entity types that failed to copy or draw, logged once and left out afterwards.
     *
     * <p>Cleared when the client's connection changes.
     */
    private static final IntSet FAILED_TYPES = new IntOpenHashSet();

    /**
     * The connection FAILED_TYPES was last cleared for; held weakly so a closed connection can be
     * collected, and compared by identity in failedTypes.
     */
    private static WeakReference<@Nullable ClientPacketListener> failedOn = new WeakReference<>(null);

    /** Copies by entity id. */
    private final Int2ObjectMap<Copy> entities = new Int2ObjectOpenHashMap<>();

    /**
     * One received entity and the smoothed pose it moves toward; every channel smooths over
     * MOVE_TICKS so position and rotation arrive together.
     */
    private static final class Copy {
        final Entity entity;
        final RemoteViewSmoothing x = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing y = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing z = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing yaw = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing pitch = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing headYaw = new RemoteViewSmoothing(MOVE_TICKS);
        final RemoteViewSmoothing bodyYaw = new RemoteViewSmoothing(MOVE_TICKS);
        /** Until the first move places the copy, it stays where {@link EntityType#create} left it and is not drawn. */
        boolean placed;
        /** Blocks per tick between the last two positions, for the dragon's flight animation. */
        double motionX;
        double motionY;
        double motionZ;

        Copy(Entity entity) {
            this.entity = entity;
        }
    }

    /**
     * Makes or replaces the copy for an entity the far side reported, unless the client has no
     * level or the type already failed.
     */
    void looks(RemoteViewPackets.EntityLooks looks) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null || this.failedTypes().contains(looks.type())) {
            return;
        }
        final Entity entity;
        try {
            entity = create(looks, level);
            if (entity == null) {
                fail(looks.type(), "make a copy of", null);
                return;
            }
            RemoteViewEntityData.apply(looks.data(), entity, level.registryAccess());
        } catch (final RuntimeException e) {
            // One bad entity type or its data must not take the whole view down.
            fail(looks.type(), "make a copy of", e);
            return;
        }
        final Copy copy = new Copy(entity);
        // A copy already held under the same id is replaced, not duplicated.
        final Copy old = this.entities.put(looks.id(), copy);
        if (old != null) {
            // Re-reported: carry the animation state over so the model does not jump on the refresh.
            copy.x.copy(old.x);
            copy.y.copy(old.y);
            copy.z.copy(old.z);
            copy.yaw.copy(old.yaw);
            copy.pitch.copy(old.pitch);
            copy.headYaw.copy(old.headYaw);
            copy.bodyYaw.copy(old.bodyYaw);
            copy.placed = old.placed;
            copy.motionX = old.motionX;
            copy.motionY = old.motionY;
            copy.motionZ = old.motionZ;
            // Keeps tickCount running so tick-driven animations continue where the old copy left
            // them.
            entity.tickCount = old.entity.tickCount;
            if (entity instanceof EnderDragon dragon && old.entity instanceof EnderDragon oldDragon) {
                // Without the history the dragon's tail would be redrawn from the fresh copy's
                // default history.
                dragon.flightHistory.copyFrom(oldDragon.flightHistory);
                dragon.flapTime = oldDragon.flapTime;
                dragon.oFlapTime = oldDragon.oFlapTime;
            }
            if (entity instanceof LivingEntity living && old.entity instanceof LivingEntity oldLiving) {
                living.walkAnimation.setSpeed(oldLiving.walkAnimation.speed());
            }
        }
    }

    /** Players become a {@link RemotePlayer} with their profile; other types are made from their registry entry. */
    private static @Nullable Entity create(RemoteViewPackets.EntityLooks looks, ClientLevel level) {
        final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.byId(looks.type());
        // Players are built directly, so the copy carries the reported profile; a missing name
        // becomes an empty one.
        if (type == EntityTypes.PLAYER) {
            final RemotePlayer player =
                    new RemotePlayer(level, new GameProfile(looks.uuid(), looks.name().orElse("")));
            player.setId(looks.id());
            return player;
        } else {
            // May return null for types that cannot be made on the client; the caller logs that as
            // a failure.
            final Entity entity = type.create(level, EntitySpawnReason.LOAD);
            if (entity != null) {
                entity.setId(looks.id());
                entity.setUUID(looks.uuid());
            }
            return entity;
        }
    }

    void remove(int id) {
        this.entities.remove(id);
    }

    void clear() {
        this.entities.clear();
    }

    /** Sets the targets the copies smooth toward; the first move of a copy places it at once. */
    void moves(Iterable<RemoteViewPackets.EntityMove> moves, long now) {
        for (final RemoteViewPackets.EntityMove move : moves) {
            final Copy copy = this.entities.get(move.id());
            if (copy == null) {
                continue;
            }
            // Horizontal distance from the last target, not from the drawn position; zero on the
            // first move so it adds no walk.
            final double moved = copy.placed
                    ? Math.hypot(move.x() - copy.x.target(), move.z() - copy.z.target())
                    : 0;
            // The first report places the copy; interpolating there would sweep it in from the point
            // {@link EntityType#create} left it.
            final boolean snap = !copy.placed;
            if (copy.placed) {
                // Worked example: a target 1 block further along x gives motionX 0.5, since the
                // move is spread over MOVE_TICKS = 2.
                copy.motionX = (move.x() - copy.x.target()) / MOVE_TICKS;
                copy.motionY = (move.y() - copy.y.target()) / MOVE_TICKS;
                copy.motionZ = (move.z() - copy.z.target()) / MOVE_TICKS;
            } else if (copy.entity instanceof EnderDragon dragon) {
                // Seed the whole flight history with the first position, so a dragon that has not
                // moved stays still.
                for (int i = 0; i < 64; i++) {
                    dragon.flightHistory.record(move.y(), Mth.wrapDegrees(move.yaw()));
                }
            }
            copy.x.set(move.x(), now, snap);
            copy.y.set(move.y(), now, snap);
            copy.z.set(move.z(), now, snap);
            copy.yaw.setAngle(move.yaw(), now, snap);
            copy.pitch.setAngle(move.pitch(), now, snap);
            copy.headYaw.setAngle(move.headYaw(), now, snap);
            copy.bodyYaw.setAngle(move.bodyYaw(), now, snap);
            copy.placed = true;
            copy.entity.setOnGround(move.onGround());
            if (copy.entity instanceof LivingEntity living) {
                // Scales the distance to blocks per tick-pair and caps it at 1; for example 0.3
                // blocks gives 0.6, 0.8 gives 1.
                living.walkAnimation.update(Math.min((float) moved * MOVE_TICKS, 1), 0.4f, 1);
            }
        }
    }

    /**
     * Advances tick-driven state once per client tick; drawing positions come from place instead.
     */
    void tick() {
        for (final Iterator<Copy> it = this.entities.values().iterator(); it.hasNext(); ) {
            final Copy copy = it.next();
            copy.entity.tickCount++;
            // Unplaced dragons are skipped, so their seeded history is only extended after the
            // first move.
            if (copy.placed && copy.entity instanceof EnderDragon dragon) {
                fly(copy, dragon);
            }
        }
    }

    /**
     * Advances the dragon's wing flap and tail history: slowly while its phase sits, otherwise at a
     * rate set by its speed and climb.
     */
    private static void fly(Copy copy, EnderDragon dragon) {
        dragon.oFlapTime = dragon.flapTime;
        if (dragon.getPhaseManager().getCurrentPhase().isSitting()) {
            dragon.flapTime += 0.1F;
        } else {
            // Faster horizontal flight flaps slower: at 0.1 blocks per tick the flap step is 0.2 /
            // 2 = 0.1.
            final float flap = 0.2f / ((float) Math.hypot(copy.motionX, copy.motionZ) * 10 + 1);
            // Climbing speeds the flap and sinking slows it; motionY 1 doubles it, motionY -1
            // halves it.
            dragon.flapTime += flap * (float) Math.pow(2, copy.motionY);
        }
        dragon.flightHistory.record(copy.y.target(), Mth.wrapDegrees((float) copy.yaw.target()));
    }

    /**
     * Hands every placed copy whose type has not failed to the renderer at the smoothed pose for
     * now.
     */
    void submit(
            RemoteViewLevel level,
            Vec3 camera,
            CameraRenderState cameraState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            float partialTick,
            long now) {
        final EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        for (final Int2ObjectMap.Entry<Copy> entry : this.entities.int2ObjectEntrySet()) {
            final Copy copy = entry.getValue();
            if (!copy.placed) {
                // Not placed by a move yet.
                continue;
            }

            final Entity entity = copy.entity;
            final int type = BuiltInRegistries.ENTITY_TYPE.getId(entity.getType());
            if (this.failedTypes().contains(type)) {
                continue; // Already logged - see FAILED_TYPES.
            }
            // Placed before creating render state, since that state is read from the entity's
            // current fields.
            place(copy, now);

            // A renderer that throws loses only its own entity type, not the frame.
            try {
                final EntityRenderState state =
                        dispatcher.getRenderer(entity).createRenderState(entity, partialTick);
                // No shadows, outlines or scores in a remote view.
                state.shadowPieces.clear();
                state.outlineColor = 0;
                state.scoreText = null;

                // Only players near the camera get a name tag.
                state.nameTag = null;
                if (entity instanceof Player player
                        && entity.position().distanceToSqr(camera) < Mth.square(NAME_DISTANCE)) {
                    state.nameTag = player.getDisplayName();
                    state.nameTagAttachment = entity.getAttachments()
                            .getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot());
                }

                final BlockPos blockPos = BlockPos.containing(entity.getEyePosition());
                // Block light from the remote level, which includes the lamp; a burning entity is lit fully.
                final int block = Math.max(
                        level.getBrightness(LightLayer.BLOCK, blockPos), entity.isOnFire() ? 15 : 0);
                state.lightCoords = LightCoordsUtil.pack(block, level.getBrightness(LightLayer.SKY, blockPos));

                dispatcher.submit(state, cameraState,
                        entity.getX() - camera.x,
                        entity.getY() - camera.y,
                        entity.getZ() - camera.z,
                        poseStack, collector);
            } catch (final RuntimeException e) {
                // Marks the type so later frames skip it; only the first failure per type is
                // logged.
                fail(type, "draw", e);
            }
        }
    }

    /**
     * Clears the set whenever the client's connection differs from the one it was filled on,
     * including when there is none.
     */
    private static IntSet failedTypes() {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (failedOn.get() != connection) {
            FAILED_TYPES.clear();
            failedOn = new WeakReference<>(connection);
        }
        return FAILED_TYPES;
    }

    private static void fail(int type, String doing, @Nullable RuntimeException cause) {
        // The set's add reports a newly added type, which limits logging to once per type per
        // connection.
        if (failedTypes().add(type)) {
            final Identifier name =
                    BuiltInRegistries.ENTITY_TYPE.getKey(BuiltInRegistries.ENTITY_TYPE.byId(type));
            SGCraft.LOG.warn(
                    "Couldn't {} {} for a remote view, so remote views leave it out until the client leaves the server",
                    doing, name, cause);
        }
    }

    private static void place(Copy copy, long now) {
        final Entity entity = copy.entity;
        final double x = copy.x.value(now);
        final double y = copy.y.value(now);
        final double z = copy.z.value(now);
        entity.setPos(x, y, z);
        // Setting the previous position to the same value keeps vanilla interpolation from
        // blending with partialTick, since smoothing already ran.
        entity.xo = x;
        entity.yo = y;
        entity.zo = z;
        entity.xOld = x;
        entity.yOld = y;
        entity.zOld = z;
        final float yaw = (float) copy.yaw.value(now);
        final float pitch = (float) copy.pitch.value(now);
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        // Same as the position: old and current rotations match so partial ticks change nothing.
        entity.yRotO = yaw;
        entity.xRotO = pitch;
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = (float) copy.headYaw.value(now);
            living.yHeadRotO = living.yHeadRot;
            living.yBodyRot = (float) copy.bodyYaw.value(now);
            living.yBodyRotO = living.yBodyRot;
        }
    }
}
