package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-authoritative side of the obelisk UI — builds the state payload for the screen on open and
 * re-validates every edit it receives back. The packet carries the whole new state, never a diff,
 * and the server checks it against what the player may do before applying it.
 */
public final class ObeliskActions {
	public static final int MAX_ENTRIES = 64;

	/// How near the player must be to the obelisk for an edit to be accepted.
	private static final double USE_RANGE = 8.0;

	private ObeliskActions() {
	}

	/** Opens the UI for a player allowed to configure the obelisk; refuses anyone else. */
	public static void open(final ServerPlayer player, final ConfigurableTransport obelisk) {
		if (!obelisk.mayConfigure(player)) {
			obelisk.refuseConfigure(player);
			return;
		}
		send(player, obelisk, true, "");
	}

	/** Re-validates a whole-state edit against what {@code player} may do, then answers with what came out. */
	public static void apply(final ServerPlayer player, final ObeliskPayloads.Apply apply) {
		// Any failed precondition drops the packet with no reply, as the client may be stale or
		// far away.
		if (!apply.obelisk().closerToCenterThan(player.position(), USE_RANGE)
			|| !(player.level().getBlockEntity(apply.obelisk()) instanceof ConfigurableTransport obelisk)
			|| (!player.getMainHandItem().is(SGItems.CONFIGURATOR) && !player.getOffhandItem().is(SGItems.CONFIGURATOR))) {
			return;
		}
		// Checked after the cheap position and item checks, and before anything is changed.
		if (!obelisk.mayConfigure(player)) {
			obelisk.refuseConfigure(player);
			return;
		}

		String message = "Changes saved";
		if (apply.unlink()) {
			// Unlinking happens even if the rest of the edit only partly applies.
			obelisk.unlinkBoth();
		}

		final List<ObeliskAccess> entries = new ArrayList<>();
		for (final ObeliskPayloads.Entry entry : apply.entries()) {
			// Entries past 64 are dropped silently rather than refusing the whole edit.
			if (entries.size() < MAX_ENTRIES) {
				entries.add(new ObeliskAccess(entry.player(), entry.name(), entry.use(), entry.admin()));
			}
		}
		// A player can only be added by name while online; the name is resolved now.
		final String name = apply.addPlayer().strip();
		if (!name.isEmpty()) {
			final ServerPlayer added = player.level().getServer().getPlayerList().getPlayerByName(name);
			if (added == null) {
				message = "No player called " + name + " is online";
			} else if (entries.size() >= MAX_ENTRIES) {
				message = "At most 64 players can be listed";
			} else if (entries.stream().noneMatch(entry -> entry.player().equals(added.getUUID()))) {
				entries.add(new ObeliskAccess(added.getUUID(), added.getName().getString(), true, false));
			}
		}
		obelisk.setAccess(apply.everyone(), entries);
		// Replies with the state as stored, so the client sees what the server kept, not what it
		// sent.
		send(player, obelisk, false, message);
	}

	private static void send(final ServerPlayer player, final ConfigurableTransport obelisk, final boolean open, final String message) {
		final String link = obelisk.link().map(ObeliskActions::describe).orElse("");
		final TransportAccess access = obelisk.transportAccess();
		final List<ObeliskPayloads.Entry> entries = access.entries().stream()
			.map(entry -> new ObeliskPayloads.Entry(entry.player(), entry.name(), entry.use(), entry.admin()))
			.toList();
		final ObeliskPayloads.Power power = obelisk.powered()
			? new ObeliskPayloads.Power(obelisk.energy(), obelisk.energyCapacity(), obelisk.naquadah(), obelisk.usesLeft())
			: null;
		SGNetwork.send(player, new ObeliskPayloads.State(
			open, obelisk.getBlockPos(), link, access.ownerName(), access.everyone(), entries, message, Optional.ofNullable(power)
		));
	}

	private static String describe(final GlobalPos place) {
		return place.dimension().identifier() + " " + place.pos().toShortString();
	}
}
