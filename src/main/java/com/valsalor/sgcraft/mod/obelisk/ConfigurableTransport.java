package com.valsalor.sgcraft.mod.obelisk;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * What the obelisk UI and {@link ObeliskActions}' packet re-validation need from a configurable
 * transport block entity, without caring which concrete block entity is on the other end.
 */
public interface ConfigurableTransport {
	BlockPos getBlockPos();

	/**
	 * The shared store behind mayConfigure and the UI's owner and entry fields.
	 */
	TransportAccess transportAccess();

	void setAccess(boolean everyone, List<ObeliskAccess> access);

	default boolean mayConfigure(final Player player) {
		return this.transportAccess().mayConfigure(player);
	}

	void refuseConfigure(ServerPlayer player);

	Optional<GlobalPos> link();

	void unlinkBoth();

	// energy readings for the UI; only read when powered() is true
	default boolean powered() {
		return false;
	}

	default long energy() {
		return 0;
	}

	default long energyCapacity() {
		return 0;
	}

	default int naquadah() {
		return 0;
	}

	default long usesLeft() {
		return 0;
	}
}
