package com.valsalor.sgcraft.mod.zat;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The zat'nik'tel — a stun weapon. One hit stuns a target; a second hit while the stun lasts can kill it.
 *  The shot fires after a brief charge. */
public final class Zat {

    /** Ticks between pulling the trigger and the shot striking — a believable charge-up. */
    public static final int CHARGE_TICKS = 15;
    /**
     * Looked up in the damage-type registry on every hit, so a datapack must define this key or
     * hit throws.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, SGCraft.id("zat"));
    /** Distance between the spark points sent down the bolt. */
    private static final double SPARK_STEP = 0.4;
    /**
     * Plain list, touched only from the server thread by pullTrigger, tick and clear; not safe for
     * concurrent use.
     */
    private static final List<Shot> CHARGING = new ArrayList<>();
    /** target uuid → game time it was stunned. */
    private static final Map<UUID, Long> STUNNED = new ConcurrentHashMap<>();
    /** How often (ticks) lapsed stuns are forgotten. */
    private static final int FORGET_TICKS = 200;

    private Zat() {}

    /** Players pull the trigger; the shot fires {@value #CHARGE_TICKS} ticks later. */
    private record Shot(ServerPlayer player, ServerLevel level, int firesAt) {}

    /** Plays the firing sound and queues the shot to fire after the charge-up. */
    public static void pullTrigger(final ServerPlayer player) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SGSounds.ZAT_FIRE, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Fire time is in server ticks, the clock tick compares against, not level game time.
        // Example: pulled at tick 1000, it fires on the first tick at or after 1015.
        CHARGING.add(new Shot(player, player.level(), player.level().getServer().getTickCount() + CHARGE_TICKS));
    }

    /** Fires the charged shots, and periodically forgets stuns that have lapsed. Called from the server tick. */
    public static void tick(final MinecraftServer server) {
        // Sweeps every 200 ticks rather than each tick. Stun times are overworld game time, which
        // can differ from the shooter's level clock in other dimensions.
        if (server.getTickCount() % FORGET_TICKS == 0 && !STUNNED.isEmpty()) {
            final long now = server.overworld().getGameTime();
            final int stun = ZatSettings.current().stunTicks();
            // Drops entries older than the stun length, and also ones from the future, as after a
            // time rollback.
            STUNNED.values().removeIf(since -> now < since || (now - since) > stun);
        }
        // Runs after the sweep so stuns are still forgotten when nothing is charging.
        if (CHARGING.isEmpty()) return;
        final Iterator<Shot> each = CHARGING.iterator();
        while (each.hasNext()) {
            final Shot shot = each.next();
            // A shooter who left, died or changed dimension loses the shot instead of firing it
            // from the new place.
            if (shot.player().isRemoved() || shot.player().level() != shot.level() || !shot.player().isAlive()) {
                each.remove();
                continue;
            }
            if (server.getTickCount() >= shot.firesAt()) {
                // Removed before firing so the shot can never fire twice.
                each.remove();
                fire(shot.player());
            }
        }
    }

    /** Traces the shot to the first block or entity in range, draws the bolt, and hits a living target. */
    public static void fire(final ServerPlayer player) {
        final ServerLevel level = player.level();
        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getLookAngle();
        // Full-range end point; shortened below to the first block, then to the first entity
        // before that block.
        Vec3 end = eye.add(look.scale(ZatSettings.current().range()));

        final BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();

        // The search box covers the whole path, padded by one block so entities brushing the line
        // are caught.
        final AABB reach = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        final EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                level, player, eye, end, reach, entity -> entity != player.getVehicle() && EntitySelector.NO_SPECTATORS.test(entity) && entity.isPickable(), 0.0F
        );
        // An entity in front of the block wins because the entity search stops at the block hit.
        if (hit != null) end = hit.getLocation();

        // Start just off the hand, a touch below the eyes — otherwise the bolt fires from inside the camera.
        bolt(level, eye.add(look.scale(0.7)).add(0.0, -0.25, 0.0), end);

        // Non-living pickable entities stop the bolt but take no hit.
        if (hit != null && hit.getEntity() instanceof LivingEntity target) {
            hit(player, target);
        }
    }

    /** Stipples a line of charged sparks from one point to another, with a flash at the end. */
    private static void bolt(final ServerLevel level, final Vec3 from, final Vec3 to) {
        final Vec3 along = to.subtract(from);
        // At least one segment, so a point-blank shot still avoids dividing by zero. Example: 10
        // blocks gives 25 segments and 26 spark points.
        final int sparks = Math.max(1, (int) (along.length() / SPARK_STEP));
        for (int i = 0; i <= sparks; i++) {
            final Vec3 at = from.add(along.scale((double) i / sparks));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 12, 0.15, 0.15, 0.15, 0.1);
    }

    /** Stuns a living target, or kills it if it is already stunned and second shots kill. */
    public static void hit(final ServerPlayer shooter, final LivingEntity target) {
        final ServerLevel level = shooter.level();
        final ZatSettings settings = ZatSettings.current();
        final long now = level.getGameTime();
        final Long since = STUNNED.get(target.getUUID());
        // A stamp newer than now counts as not stunned, so time going backwards cannot make a
        // lasting stun.
        final boolean stunned = since != null && now - since >= 0 && now - since <= settings.stunTicks();
        final DamageSource source = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE), shooter);

        if (stunned && settings.secondShotKills()) {
            // At least 1000 or ten times max health, so the second shot kills through most armour.
            // The stun is forgotten only if the damage landed.
            if (target.hurtServer(level, source, Math.max(1000.0F, target.getMaxHealth() * 10.0F))) {
                STUNNED.remove(target.getUUID());
            }
            // A kill attempt never also reapplies the stun, even when the damage was blocked.
            return;
        }
        // Damage is floored at 0.5 so a zero setting still registers a hit. If the target refuses
        // damage it is not stunned.
        if (!target.hurtServer(level, source, Math.max(0.5F, settings.stunDamage()))) return;
        STUNNED.put(target.getUUID(), now);

        // It slows and weakens the struck thing for as long as it stuns.
        final int ticks = settings.stunTicks();
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, 5, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 2, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, ticks, 2, false, false));
        // Nausea is capped at 100 ticks however long the stun runs.
        target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, Math.min(ticks, 100), 0, false, false));
    }

    /**
     * Empties the queued shots and all stuns, such as when the server stops.
     */
    public static void clear() {
        CHARGING.clear();
        STUNNED.clear();
    }

    /** Whether an entity is currently stunned by a zat. */
    public static boolean stunned(final Entity entity) {
        final Long since = STUNNED.get(entity.getUUID());
        final long now = entity.level().getGameTime();
        // Uses the entity's own level clock, the same rule as hit.
        return since != null && now - since >= 0 && now - since <= ZatSettings.current().stunTicks();
    }
}
