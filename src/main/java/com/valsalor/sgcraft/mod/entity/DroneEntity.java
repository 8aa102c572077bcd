package com.valsalor.sgcraft.mod.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// A single drone warhead. It has no model; the client shows it as a trail of end rod particles.
///
/// It steers rather than flying straight: each tick it closes only part of the gap between its
/// heading and its target, so it curves onto what it chases instead of turning instantly.
public final class DroneEntity extends Projectile {

    /// Blocks per tick.
    public static final double SPEED = 1.6;

    /// The fraction of the gap to the wanted heading it closes each tick.
    private static final double TURN = 0.22;

    /// Ticks before it is spent.
    private static final int LIFE = 200;

    /// The power of the burst.
    private static final float BLAST = 2.5F;

    /// Keeps the burst off whatever the drone spares.
    private final ExplosionDamageCalculator sparing = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(final Explosion explosion, final Entity entity) {
            return !spared(entity) && super.shouldDamageEntity(explosion, entity);
        }
    };

    private @Nullable Entity target;

    /// Whether living things that are not hostile are passed over.
    private boolean spareFriends = true;

    /// Ticks flown.
    private int age;

    public DroneEntity(final EntityType<? extends DroneEntity> type, final Level level) {
        super(type, level);
        // It moves itself by setPos each tick rather than through normal physics, so blocks don't
        // push it.
        this.noPhysics = true;
    }

    /// Set up a drone leaving its launcher.
    ///
    /// @param owner who fired it
    /// @param from where it comes out
    /// @param heading the direction it leaves along
    /// @param target what it is steering at, or nothing
    /// @param spareFriends whether it passes over living things that are not hostile
    public void launch(final Entity owner, final Vec3 from, final Vec3 heading, final @Nullable Entity target,
                       final boolean spareFriends)
    {
        this.setOwner(owner);
        this.setPos(from);
        this.setDeltaMovement(heading);
        this.target = target;
        this.spareFriends = spareFriends;
        this.face(heading);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        final Vec3 at = this.position();
        Vec3 motion = this.getDeltaMovement();

        if (this.level() instanceof final ServerLevel level) {
            // Ageing, steering and hits run only on the server; the client just moves it and draws
            // the trail.
            if (++this.age > LIFE) {
                level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.02);
                this.discard();
                return;
            }

            // Steer by blending the motion towards the heading that points at the aim.
            final Vec3 aim = this.aim();
            if (aim != null) {
                final Vec3 wanted = aim.subtract(at).normalize().scale(SPEED);
                // Closing 22% of the gap each tick makes it turn in an arc; the speed is then
                // reset below.
                motion = motion.add(wanted.subtract(motion).scale(TURN));
                // Speed up a little each tick, up to SPEED.
                motion = motion.normalize().scale(Math.min(SPEED, motion.length() + 0.1));
                this.setDeltaMovement(motion);
            }

            // The path this tick ends at the first block in the way.
            final Vec3 next = at.add(motion);
            final BlockHitResult block = level.clip(new ClipContext(at, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Blocks are traced first so nothing beyond a wall can be hit through it.
            final Vec3 end = block.getType() == HitResult.Type.MISS ? next : block.getLocation();
            // Look for anything it would hit along that path, with some leeway around it.
            final EntityHitResult creature = ProjectileUtil.getEntityHitResult(
                    level, this, at, end, this.getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity);
            if (creature != null) {
                this.burst(level, creature.getLocation());
                return;
            }
            // Burst on a block, or once it is close enough to what it aims at.
            if (block.getType() != HitResult.Type.MISS) {
                this.burst(level, block.getLocation());
                return;
            }
            // It bursts within 1.5 blocks of its aim, which stops it circling a target it can't
            // quite touch.
            if (aim != null && aim.distanceToSqr(at) < 1.5 * 1.5) {
                this.burst(level, at);
                return;
            }
        }

        // Without a target it keeps its current motion and flies straight.
        this.setPos(at.add(motion));
        this.face(motion);
        if (this.level().isClientSide()) {
            this.level().addParticle(ParticleTypes.END_ROD, at.x, at.y, at.z, 0.0, 0.0, 0.0);
        }
    }

    /// Where it is trying to be: the middle of the thing it is steering at, or nothing if there is
    /// none or it has gone.
    ///
    /// @return where it is trying to be
    private @Nullable Vec3 aim() {
        if (this.target == null || !this.target.isAlive() || this.target.level() != this.level()) {
            // A dead target, or one in another level, is dropped for good; the drone won't pick up
            // a new one.
            this.target = null;
            return null;
        }
        // A dragon is aimed at by its head rather than the middle of its bounds.
        if (this.target instanceof final EnderDragon dragon) {
            return dragon.head.getBoundingBox().getCenter();
        }
        return this.target.getBoundingBox().getCenter();
    }

    @Override
    protected boolean canHitEntity(final Entity entity) {
        return super.canHitEntity(entity)
                && !(entity instanceof DroneEntity)
                && entity != this.getOwner()
                && !this.spared(entity);
    }

    /// Whether something is passed over rather than flown onto.
    ///
    /// @param entity what it is flying at
    /// @return whether it leaves it alone
    private boolean spared(final Entity entity) {
        // A dragon part is judged by the dragon it belongs to.
        final Entity body = entity instanceof final EnderDragonPart part ? part.parentMob : entity;
        return body instanceof PuddleJumperEntity
                || JumperShelter.sheltered(body)
                || (this.spareFriends && body instanceof LivingEntity && !(body instanceof Enemy));
    }

    private void burst(final ServerLevel level, final Vec3 at) {
        final DamageSource source = this.damageSources().explosion(this, this.getOwner());
        // The sparing calculator keeps the blast off the same things it won't fly at. The
        // explosion is the mob kind and starts no fire.
        level.explode(this, source, this.sparing, at.x, at.y, at.z, BLAST, false, Level.ExplosionInteraction.MOB);
        this.discard();
    }

    /// Turn it to face along the heading.
    ///
    /// @param heading where it is going
    private void face(final Vec3 heading) {
        if (heading.lengthSqr() < 1.0E-6) {
            return;
        }
        // The factor turns radians into degrees.
        this.setYRot((float) (Mth.atan2(heading.x, heading.z) * 57.2957763671875));
        this.setXRot((float) (Mth.atan2(heading.y, heading.horizontalDistance()) * 57.2957763671875));
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        // It can't be damaged, so it can't be shot down.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Nothing is saved, so a drone loaded back from a save has no target and no age count, and
     * lives a full LIFE again.
     */
    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
