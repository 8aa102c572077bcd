package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Linking and transport between obelisks. Linking: sneak-use one obelisk, then another of the same
 * kind to join them, or the same one again to cancel. Both must be configurable by the linking player.
 *
 * <p>Transport is not instant: using a linked obelisk starts a 50-tick beam during which the player
 * must hold still — moving cancels it. Once the beam completes the player is teleported in front of
 * the partner obelisk. After arriving, a player can't start another beam for
 * {@link #COOLDOWN_TICKS} ticks.
 */
public final class Obelisks {
	/// Ticks a beam takes before transporting, 2.5 seconds.
	public static final int BEAM_TICKS = 50;

	/// How far, in blocks, a player may drift from where they started before their beam is called off.
	public static final double MAX_DRIFT = 0.05;

	/// How near, in blocks, a player must stand to the obelisk to start a beam.
	private static final double REACH = 4.0;

	/// Blocks in front of the partner obelisk where a transported player lands.
	private static final int ARRIVE = 2;
	
	/// Ticks after arriving before the same player can start another beam.
	private static final int COOLDOWN_TICKS = 30;

	/// Who is mid-linking, with the obelisk they chose first.
	private static final Map<UUID, GlobalPos> LINKING = new ConcurrentHashMap<>();

	/// Server tick at which each player last arrived — the cooldown's memory.
	private static final Map<UUID, Integer> ARRIVED = new ConcurrentHashMap<>();

	private Obelisks() {
	}

	/** Stop tracking a player, so a half-finished link of theirs links nothing. */
	public static void forget(final UUID player) {
		LINKING.remove(player);
		ARRIVED.remove(player);
	}

	/** Forget every player's linking and arrival state. */
	public static void clear() {
		LINKING.clear();
		ARRIVED.clear();
	}

	/**
	 * A player sneak-used an obelisk to link it: the first one is remembered, a different one of its
	 * own kind links the two, and the same one again cancels.
	 */
	public static void link(final ServerPlayer player, final AsgardObeliskBlockEntity clicked) {
		if (!clicked.mayConfigure(player)) {
			tell(player, "no_configure", "You aren't allowed to configure this obelisk", true);
			return;
		}
		final GlobalPos here = place(clicked);
		// Removed up front, so every branch below ends the pending link unless it puts it back.
		final GlobalPos start = LINKING.remove(player.getUUID());

		if (here.equals(start)) {
			tell(player, "link_canceled", "Linking canceled", false);
		} else {
			final AsgardObeliskBlockEntity first = start == null ? null : at(player.level().getServer(), start).orElse(null);
			// If the first obelisk has vanished, first is null and this click starts a fresh link.
			if (first != null && first.kind() != clicked.kind()) {
				// Keep the first obelisk chosen, so the player can pick a matching one.
				LINKING.put(player.getUUID(), start);
				tell(player, "wrong_kind", "An obelisk links only with one of its own kind", true);
			} else if (first != null && !first.mayConfigure(player)) {
				tell(player, "no_configure", "You aren't allowed to configure this obelisk", true);
			} else if (first != null) {
				// Both ends drop their old partners first, so no obelisk stays linked to two others.
				unlinkPartner(first);
				unlinkPartner(clicked);
				first.setLink(here);
				clicked.setLink(place(first));
				tell(player, "linked", "The obelisks are linked", false);
			} else {
				LINKING.put(player.getUUID(), here);
				tell(player, "link_start", "Now sneak-use another obelisk of this kind to link the two, or this one again to cancel", false);
			}
		}
	}

	/** Unlink this obelisk and, if the link is mutual, its partner. */
	static void unlinkPartner(final AsgardObeliskBlockEntity obelisk) {
		// partner() only returns a mutual partner, so a one-sided link elsewhere is left alone.
		partner(obelisk).ifPresent(other -> other.setLink(null));
		obelisk.setLink(null);
	}

	/**
	 * Resolves {@code obelisk}'s link to the block entity it points at, or empty if unlinked, if the
	 * partner is gone, or if the partner isn't linked back to this obelisk.
	 */
	static Optional<AsgardObeliskBlockEntity> partner(final AsgardObeliskBlockEntity obelisk) {
		final MinecraftServer server = obelisk.getLevel() == null ? null : obelisk.getLevel().getServer();
		// Without a level or on a client there's no server to resolve the link.
		if (server == null || obelisk.link().isEmpty()) {
			return Optional.empty();
		}
		final GlobalPos here = place(obelisk);
		// A partner that points somewhere else counts as no partner.
		return at(server, obelisk.link().get())
			.filter(other -> other.link().filter(here::equals).isPresent());
	}

	private static Optional<AsgardObeliskBlockEntity> at(final MinecraftServer server, final GlobalPos place) {
		final ServerLevel level = server.getLevel(place.dimension());
		return level != null && level.getBlockEntity(place.pos()) instanceof AsgardObeliskBlockEntity other
			? Optional.of(other)
			: Optional.empty();
	}

	private static GlobalPos place(final AsgardObeliskBlockEntity obelisk) {
		// OVERWORLD is only a fallback for a block entity with no level yet.
		return GlobalPos.of(obelisk.getLevel() == null ? Level.OVERWORLD : obelisk.getLevel().dimension(), obelisk.getBlockPos());
	}

	/** The use: check cooldown, access, range and link, then start the beam. The teleport itself
	/// waits for {@link #beam}, called from the obelisk's server tick. */
	public static void transport(final ServerPlayer player, final AsgardObeliskBlockEntity source) {
		final int now = player.level().getServer().getTickCount();
		final Integer arrived = ARRIVED.get(player.getUUID());
		// now >= arrived guards against a tick counter that went back, for example a server
		// restart with the map kept; 30 ticks is 1.5 seconds.
		if (arrived != null && now >= arrived && now - arrived < COOLDOWN_TICKS) {
			return;
		}
		// Repeated use while beaming must not stack a second Beam for the same player.
		if (source.beaming(player)) {
			return;
		}
		if (!source.mayUse(player)) {
			tell(player, "no_access", "You aren't allowed to use this obelisk", true);
			return;
		}
		final BlockPos pos = source.getBlockPos();
		// Measured from the block's top centre; a squared compare against 4 × 4 = 16.
		if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5) > REACH * REACH) {
			tell(player, "too_far", "Stand nearer the obelisk", true);
			return;
		}
		if (source.link().isEmpty()) {
			tell(player, "not_linked", "This obelisk isn't linked to another", true);
			return;
		}
		// A dangling or one-sided link is cleared on use, so the next use reports "not linked".
		if (partner(source).isEmpty()) {
			source.setLink(null);
			tell(player, "link_broken", "The obelisk it was linked to is gone", true);
			return;
		}

		source.startBeam(player);
		SGNetwork.send(player, new ObeliskPayloads.Beam(true, BEAM_TICKS, true));
		player.level().playSound(player, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, SGSounds.OBELISK_BEAM, SoundSource.BLOCKS, 1F, 1F);
	}

	/**
	 * The player moved before the beam completed: stop the beam on their client and tell them why.
	 */
	static void cancel(final ServerPlayer player) {
		SGNetwork.send(player, new ObeliskPayloads.Beam(false, 0, false));
		tell(player, "beam_canceled", "You moved, so the beam was called off", true);
	}

	/**
	 * The beam completed: teleport the player in front of the partner obelisk, facing away from it.
	 * If the partner can't be found, the link is dropped instead.
	 */
	static void beam(final ServerPlayer player, final AsgardObeliskBlockEntity source) {
		final Optional<AsgardObeliskBlockEntity> destination = partner(source);
		if (destination.isEmpty() || !(destination.get().getLevel() instanceof ServerLevel serverLevel)) {
			// The partner is gone or unreachable, so the link is dropped.
			source.setLink(null);
			tell(player, "link_broken", "The obelisk it was linked to is gone", true);
			return;
		}
		final Direction goingTowards = destination.get().getBlockState().getValue(HorizontalDirectionalBlock.FACING);
		// Lands two blocks out along the partner's facing. Nothing checks that the spot is clear.
		final BlockPos frontOpening = destination.get().getBlockPos().relative(goingTowards, ARRIVE);
		final Vec3 arriveAt = new Vec3(frontOpening.getX() + 0.5, frontOpening.getY(), frontOpening.getZ() + 0.5);

		flash(player.level(), player.position());
		player.stopRiding();
		// The yaw faces the way the partner faces, away from it; velocity is zeroed and pitch
		// kept.
		player.teleport(new TeleportTransition(serverLevel, arriveAt, Vec3.ZERO, goingTowards.toYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
		player.resetFallDistance();
		// Read after the teleport; the new level shares the same server tick count.
		ARRIVED.put(player.getUUID(), player.level().getServer().getTickCount());
		flash(serverLevel, arriveAt);
	}

	private static void flash(final ServerLevel level, final Vec3 at) {
		level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1, at.z, 40, 0.3, 0.9, 0.3, 0.04);
		level.sendParticles(ParticleTypes.FIREWORK, at.x, at.y + 1, at.z, 25, 0.25, 0.8, 0.25, 0.02);
	}

	public static void tell(final ServerPlayer player, final String key, final String fallback, final boolean bad) {
		final Component text = Component.translatableWithFallback("message.sgcraft.obelisk." + key, fallback);
		// Overlay, not chat, so repeated refusals don't flood the log.
		player.sendOverlayMessage(bad ? text.copy().withStyle(ChatFormatting.RED) : text);
	}
}
