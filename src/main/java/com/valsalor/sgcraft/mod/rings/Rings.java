package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Ring platform logic: linking, energy, and standing in a platform to be carried to the other.
 *
 * <p>A jump between two linked platforms costs a flat amount per use plus an amount per block of
 * distance, both taken from {@link RingSettings}.
 */
public final class Rings {
    private Rings() {
    }

    // Timeline for one jump, in ticks.
    public static final int STACK_TICKS = 64;
    /**
     * Tick counts from the start of a jump; the server acts only on the ticks that steps() lists.
     */
    public static final int DEPART_TICK = 69;
    public static final int LIGHT_FADE_TICK = 97;
    public static final int LIGHT_END_TICK = 109;
    public static final int HALF_TICKS = 141;
    /**
     * A full jump lasts twice HALF_TICKS, 2 * 141 = 282 ticks.
     */
    public static final int DONE_TICKS = 282;
    /**
     * Counted from HALF_TICKS, so the arrival flash comes at tick 141 + 71 = 212.
     */
    public static final int ARRIVE_TICK = 71;
    /**
     * Subtracted from HALF_TICKS, so the receiving side's fade starts at tick 141 - 14 = 127.
     */
    public static final int RETURN_FLASH_TICKS = 14;
    public static final int MAX_DROP = 12;
    public static final double REMOTE_REACH = 8;
    public static final double PANEL_REACH = 16;

    /** How far the transport sound carries. */
    private static final double HEARING = 4 * 16;

    /** Sneak-use starts a link here; the next platform used with it completes the pair. */
    private static final Map<UUID, GlobalPos> LINKING = new ConcurrentHashMap<>();

    public static void forget(final UUID player) {
        LINKING.remove(player);
    }

    public static void clear() {
        LINKING.clear();
    }

    /** The space above a platform whose contents a jump carries. */
    public static AABB volume(final BlockPos center, final double floorY) {
        // The box spans three blocks on each horizontal axis, centered on the platform block, and
        // reaches 2.6 blocks above the floor.
        return new AABB(center.getX() - 1, floorY, center.getZ() - 1, center.getX() + 2, floorY + 2.6, center.getZ() + 2);
    }

    /** Sneak-use: starts linking this platform, completes a link with the one used before, or cancels. */
    public static void link(final ServerPlayer player, final RingPlatformBlockEntity platform) {
        if (!platform.mayConfigure(player)) {
            platform.refuseConfigure(player);
            return;
        }
        final Level level = platform.getLevel();
        if (level == null) {
            return;
        }
        final GlobalPos here = GlobalPos.of(level.dimension(), platform.getBlockPos());
        // Any pending link is taken out here, so every branch below leaves it cleared unless it
        // stores a new start.
        final GlobalPos start = LINKING.remove(player.getUUID());

        if (here.equals(start)) {
            tell(player, "link_canceled", "Linking canceled", false);
            return;
        }
        // There is no return here: the platform just used becomes a new link start, because first
        // resolves to null below.
        if (start != null && !start.dimension().equals(here.dimension())) {
            tell(player, "link_other_world", "Ring platforms can only be linked within one world", true);
        }

        final RingPlatformBlockEntity first = start != null && start.dimension().equals(here.dimension())
                ? at(level, start.pos()).orElse(null) : null;
        if (first == null) {
            LINKING.put(player.getUUID(), here);
            tell(player, "link_start", "Now sneak-use another ring platform to link the two, or this one again to cancel", false);
            return;
        }
        if (!first.mayConfigure(player)) {
            first.refuseConfigure(player);
            return;
        }
        // Links are not changed while either end is mid-jump.
        if (first.running() || platform.running()) {
            tell(player, "busy", "The linked ring platform is in use", true);
            return;
        }
        final int most = RingSettings.current().maxDistance();
        // Compared squared and in double, so squaring a max distance near 30,000,000 does not
        // overflow an int.
        if (most > 0 && first.getBlockPos().distSqr(platform.getBlockPos()) > (double) most * (double) most) {
            tell(player, "too_far", "Ring platforms can be at most %s blocks apart", true, most);
            return;
        }

        // Pairs are exclusive: either end being linked elsewhere unlinks it there too.
        unlink(first);
        unlink(platform);
        linkPair(first, platform);
        tell(player, "linked", "The ring platforms are linked", false);
    }

    /** Links two platforms to each other. Existing links of either are not broken here. */
    public static void linkPair(final RingPlatformBlockEntity a, final RingPlatformBlockEntity b) {
        a.setLink(b.getBlockPos());
        b.setLink(a.getBlockPos());
    }

    public static void unlink(final RingPlatformBlockEntity platform) {
        partner(platform).ifPresent(partner -> partner.setLink(null));
        platform.setLink(null);
    }

    /**
     * Finds the platform a platform is linked to. A match is only trusted if it links back too, so a
     * one-sided link is ignored.
     */
    public static Optional<RingPlatformBlockEntity> partner(final RingPlatformBlockEntity platform) {
        final Level level = platform.getLevel();
        if (level == null || platform.linkPos().isEmpty()) {
            return Optional.empty();
        }
        return at(level, platform.linkPos().get())
                .filter(partner -> partner.linkPos().filter(platform.getBlockPos()::equals).isPresent());
    }

    public static Optional<RingPlatformBlockEntity> at(final Level level, final BlockPos pos) {
        return level.getBlockEntity(pos) instanceof RingPlatformBlockEntity platform ? Optional.of(platform) : Optional.empty();
    }

    /**
     * The platform a player means to use: the one whose volume they are standing in, or failing
     * that, the one nearest {@code at} within reach.
     */
    public static Optional<RingPlatformBlockEntity> near(final Level level, final Vec3 at,
                                                         final @Nullable Player player, final double within) {
        RingPlatformBlockEntity nearest = null;
        double best = within * within;
        // Only chunks already loaded are searched, so a platform in an unloaded chunk is never
        // found and no chunk is loaded by the search.
        final int reach = (int) Math.ceil(within);
        for (int cx = SectionPos.blockToSectionCoord(at.x - reach); cx <= SectionPos.blockToSectionCoord(at.x + reach); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(at.z - reach); cz <= SectionPos.blockToSectionCoord(at.z + reach); cz++) {
                final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // Copied so the loop does not read the chunk's live block-entity map directly.
                for (final BlockEntity entity : List.copyOf(chunk.getBlockEntities().values())) {
                    if (!(entity instanceof RingPlatformBlockEntity platform) || platform.isRemoved()) {
                        continue;
                    }
                    // Standing inside a platform's volume wins at once over any nearer platform.
                    // The small lift keeps a player on the floor from being judged outside the
                    // box.
                    if (player != null && platform.volume().contains(player.position().add(0, 0.1, 0))) {
                        return Optional.of(platform);
                    }
                    final double distance = at.distanceToSqr(platform.center());
                    // Strictly less, so a platform exactly at the reach limit is not chosen.
                    if (distance < best) {
                        best = distance;
                        nearest = platform;
                    }
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Regular use: jumps this platform's travelers to the linked one, paying for the jump out of the
     * energy on hand.
     */
    public static void activate(final ServerPlayer player, final Optional<RingPlatformBlockEntity> found) {
        if (found.isEmpty()) {
            tell(player, "no_platform", "No ring platform within reach", true);
            return;
        }
        final RingPlatformBlockEntity platform = found.get();
        if (platform.running()) {
            // Already jumping: nothing to do.
            return;
        }
        if (!platform.mayUse(player)) {
            tell(player, "no_access", "You aren't allowed to use these rings", true);
            return;
        }
        if (platform.linkPos().isEmpty()) {
            tell(player, "not_linked", "This ring platform isn't linked to another", true);
            return;
        }
        final Optional<RingPlatformBlockEntity> partner = partner(platform);
        if (partner.isEmpty()) {
            // The stale link is cleared so the next use reports "not linked" instead of looking
            // the partner up again.
            unlink(platform);
            tell(player, "link_broken", "The ring platform this one was linked to is gone", true);
            return;
        }
        if (partner.get().running()) {
            tell(player, "busy", "The linked ring platform is in use", true);
            return;
        }
        final double cost = cost(platform, partner.get());
        // Checked here so that start() can take the cost without having to test it again.
        if (platform.energyAvailable() < cost) {
            tell(player, "no_power",
                    "Not enough power: the rings have %s GE, with their naquadah, of the %s they need",
                    true, (long) platform.energyAvailable(), (long) Math.ceil(cost));
            return;
        }
        start(platform, partner.get());
    }

    /** The energy a jump between the two platforms costs. */
    public static double cost(final RingPlatformBlockEntity from, final RingPlatformBlockEntity to) {
        return RingSettings.current().cost(Math.sqrt(from.getBlockPos().distSqr(to.getBlockPos())));
    }

    /** Starts the jump between two linked platforms, paying for it up front. */
    public static void start(final RingPlatformBlockEntity platform, final RingPlatformBlockEntity partner) {
        // Only the platform that was used pays; the partner is started as the receiving side.
        platform.pay(cost(platform, partner));
        platform.start(true);
        partner.start(false);
        RingHolds.hold(platform, Rings.DONE_TICKS);
    }

    /** Whether {@code ticks} into a jump, this side needs the server to do anything. */
    static boolean steps(final int ticks) {
        // The same ticks as the branches in step().
        return ticks == Rings.DEPART_TICK || ticks == Rings.HALF_TICKS - Rings.RETURN_FLASH_TICKS
            || ticks == Rings.HALF_TICKS || ticks == Rings.HALF_TICKS + Rings.ARRIVE_TICK;
    }

    /** Runs the server's part of the jump timeline at {@code ticks}. */
    static void step(final RingPlatformBlockEntity sender, final RingPlatformBlockEntity receiver, final int ticks) {
        if (ticks == Rings.DEPART_TICK) {
            transitScreen(sender);
        } else if (ticks == Rings.HALF_TICKS - Rings.RETURN_FLASH_TICKS) {
            // Players on the receiving side get their own fade and hold before the swap.
            RingHolds.hold(receiver, Rings.DONE_TICKS - ticks);
            returnScreen(receiver);
        } else if (ticks == Rings.HALF_TICKS) {
            // The sound stops before the swap, and the receiver plays it afterwards, so the
            // travelers hear it at their arrival side.
            stopSound(sender);
            swap(sender, receiver);
            receiver.playSound();
        } else if (ticks == Rings.HALF_TICKS + Rings.ARRIVE_TICK && receiver.getLevel() != null
                && !receiver.getLevel().getEntitiesOfClass(Entity.class, receiver.volume(), Entity::isAlive).isEmpty()) {
            flash(receiver);
        }
    }

    /** The fade timeline sent to players being carried from the sending platform. */
    private static void transitScreen(final RingPlatformBlockEntity platform) {
        // Fade step times look like milliseconds: 7150 ms is about 143 ticks after departure at
        // tick 69, which is near the swap.
        final int arrive = 7150;
        screen(platform, List.of(
                new ObeliskPayloads.FadeStep(0, 0, 1),
                new ObeliskPayloads.FadeStep(700, 1, 1),
                new ObeliskPayloads.FadeStep(950, 1, 1),
                new ObeliskPayloads.FadeStep(1950, 1, 0),
                new ObeliskPayloads.FadeStep(6350, 1, 0),
                new ObeliskPayloads.FadeStep(arrive, 1, 1),
                new ObeliskPayloads.FadeStep(7350, 1, 1),
                new ObeliskPayloads.FadeStep(8250, 0, 1)));
    }

    /** The fade timeline sent to players on the receiving platform. */
    private static void returnScreen(final RingPlatformBlockEntity platform) {
        final int go = 700;
        screen(platform, List.of(
                new ObeliskPayloads.FadeStep(0, 0, 1),
                new ObeliskPayloads.FadeStep(go, 1, 1),
                new ObeliskPayloads.FadeStep(900, 1, 1),
                new ObeliskPayloads.FadeStep(1800, 0, 1)));
    }

    private static void screen(final RingPlatformBlockEntity platform, final List<ObeliskPayloads.FadeStep> steps) {
        if (platform.getLevel() == null) {
            return;
        }
        for (final ServerPlayer player : platform.getLevel().getEntitiesOfClass(ServerPlayer.class, platform.volume())) {
            SGNetwork.send(player, new ObeliskPayloads.Fade(steps));
        }
    }

    /** Stops the transport sound for players within 64 blocks of the platform. */
    private static void stopSound(final RingPlatformBlockEntity platform) {
        if (!(platform.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final Vec3 at = platform.center();
        final ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(
                SGSounds.RING_TRANSPORT.location(), SoundSource.BLOCKS);
        for (final ServerPlayer player : level.players()) {
            if (player.distanceToSqr(at) < HEARING * HEARING) {
                player.connection.send(stop);
            }
        }
    }

    /** A particle flash over the platform. */
    private static void flash(final RingPlatformBlockEntity platform) {
        if (!(platform.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final Vec3 at = platform.center();
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 90, 1.1, 1, 1.1, 0.04);
        level.sendParticles(ParticleTypes.FIREWORK, at.x, at.y, at.z, 60, 1, 0.9, 1, 0.02);
    }

    /** Exchanges the living entities on two platforms, moving each by the offset between them. */
    static void swap(final RingPlatformBlockEntity a, final RingPlatformBlockEntity b) {
        if (!(a.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Both lists are collected before anything moves, so entities carried into one volume are
        // not picked up again and sent back.
        final List<Entity> fromA = level.getEntitiesOfClass(Entity.class, a.volume(), Entity::isAlive);
        final List<Entity> fromB = level.getEntitiesOfClass(Entity.class, b.volume(), Entity::isAlive);
        // The flash over the first platform shows only when something is arriving there.
        if (!fromB.isEmpty()) {
            flash(a);
        }

        // Each entity keeps its place relative to the platform floor, since both sides move by the
        // same floor-to-floor offset.
        final Vec3 offset = b.floorCenter().subtract(a.floorCenter());
        // Dismount everything before moving it.
        fromA.forEach(Entity::stopRiding);
        fromB.forEach(Entity::stopRiding);

        fromA.forEach(entity -> move(level, entity, offset));
        // Offsets go in opposite directions, so the two groups trade places.
        fromB.forEach(entity -> move(level, entity, offset.reverse()));
    }

    private static void move(final ServerLevel level, final Entity entity, final Vec3 by) {
        entity.teleport(new TeleportTransition(level, entity.position().add(by), entity.getDeltaMovement(),
                entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
        // This clears any fall damage built up before the move, so the entity takes none from it.
        entity.resetFallDistance();
        RingHolds.moved(entity);
    }

    public static void tell(final ServerPlayer player, final String key, final String fallback, final boolean bad, final Object... args) {
        final Component text = Component.translatableWithFallback("message.sgcraft.rings." + key, fallback, args);
        player.sendOverlayMessage(bad ? text.copy().withStyle(ChatFormatting.RED) : text);
    }
}
