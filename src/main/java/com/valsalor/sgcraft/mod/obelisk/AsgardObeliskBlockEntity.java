package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.SGClock;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An Asgard obelisk's block entity: a {@link GlobalPos} to its linked partner (or
 * {@link #link() none}), its {@link TransportAccess access list}, and the players currently
 * waiting in its beam. The time the beam started is synced to clients so they can draw it.
 *
 * <p>{@link #serverTick} waits out every active player's 50-tick beam, cancels a beam if that
 * player moves, and transports the player once the beam completes.
 */
public final class AsgardObeliskBlockEntity extends BlockEntity implements ConfigurableTransport {
	private @Nullable GlobalPos link;
	private final TransportAccess access = new TransportAccess();

	/// When the current beam started, in world time; far in the past when nothing beams. The only
	/// state synced to clients.
	private long beamStart = Long.MIN_VALUE / 2;
	/// Who's standing still in the beam right now, and where each of them started. Several players
	/// can wait in the beam at once.
	private final List<Beam> beams = new ArrayList<>();

	public AsgardObeliskBlockEntity(final BlockPos pos, final BlockState state) {
		super(SGBlockEntityTypes.ASGARD_OBELISK, pos, state);
	}

	public ObeliskKind kind() {
		// Falls back to HAMMER when the block here is no longer an AsgardObeliskBlock, such as
		// mid-replacement.
		return this.getBlockState().getBlock() instanceof AsgardObeliskBlock block ? block.kind() : ObeliskKind.HAMMER;
	}

	@Override
	public Optional<GlobalPos> link() {
		return Optional.ofNullable(this.link);
	}

	/**
	 * Only one side is set here; Obelisks.link and unlinkPartner keep both ends matching.
	 */
	void setLink(final @Nullable GlobalPos link) {
		this.link = link;
		this.setChanged();
	}

	public Optional<UUID> owner() {
		return this.access.owner();
	}

	public String ownerName() {
		return this.access.ownerName();
	}

	public void setOwner(final UUID owner, final String name) {
		this.access.setOwner(owner, name);
		this.setChanged();
	}

	public boolean everyone() {
		return this.access.everyone();
	}

	public List<ObeliskAccess> access() {
		return this.access.entries();
	}

	@Override
	public TransportAccess transportAccess() {
		return this.access;
	}

	@Override
	public void setAccess(final boolean everyone, final List<ObeliskAccess> access) {
		this.access.set(everyone, access);
		this.setChanged();
	}

	public boolean mayUse(final Player player) {
		return this.access.mayUse(player);
	}

	@Override
	public void refuseConfigure(final ServerPlayer player) {
		Obelisks.tell(player, "no_configure", "You aren't allowed to configure this obelisk", true);
	}

	@Override
	public void unlinkBoth() {
		Obelisks.unlinkPartner(this);
	}

	boolean beaming(final ServerPlayer player) {
		// Compared by identity, so a player who relogs gets a new ServerPlayer and isn't matched
		// to a stale beam.
		return this.beams.stream().anyMatch(beam -> beam.player == player);
	}

	void startBeam(final ServerPlayer player) {
		// The position is captured now; serverTick measures drift from this exact point.
		this.beams.add(new Beam(player, player.position()));
		// Each new player restarts the shared glow, so a late joiner resets the brightness curve
		// for everyone.
		this.beamStart = SGClock.now(this.level);
		this.sync();
	}

	/// Drops beams of players who left or moved, and transports those who held still long enough.
	public void serverTick(final ServerLevel level) {
		// Cheap early out for the usual idle obelisk, which ticks every server tick.
		if (this.beams.isEmpty()) {
			return;
		}
		boolean changed = false;
		final Iterator<Beam> each = this.beams.iterator();
		while (each.hasNext()) {
			final Beam beam = each.next();
			// Removed or disconnected players are dropped silently; no cancel message can reach
			// them.
			if (beam.player.isRemoved() || beam.player.hasDisconnected()) {
				each.remove();
				changed = true;
				continue;
			}
			// Obelisks.MAX_DRIFT compared squared: 0.05 blocks is 0.0025 squared.
			if (beam.player.position().distanceToSqr(beam.at) > Obelisks.MAX_DRIFT * Obelisks.MAX_DRIFT) {
				each.remove();
				changed = true;
				Obelisks.cancel(beam.player);
				continue;
			}
			// Pre-increment, so with BEAM_TICKS 50 the player goes on the 50th tick after
			// startBeam.
			if (++beam.ticks >= Obelisks.BEAM_TICKS) {
				each.remove(); // before teleporting, as arriving moves the player
				Obelisks.beam(beam.player, this);
			}
		}
		// A completed beam doesn't set changed, so the glow keeps its fade-out; only cancels that
		// empty the list reset it at once.
		if (changed && this.beams.isEmpty()) {
			this.beamStart = Long.MIN_VALUE / 2;
			this.sync();
		}
	}

	/// The beam's brightness this frame, 0 to 1.
	public float shine(final float partialTicks) {
		if (this.level == null) {
			return 0F;
		}
		// Example: 60 ticks after start with partialTicks 0.5 gives 60.5, which is past the
		// 50-tick window and inside the 80-tick fade.
		final double ticks = (double) (SGClock.now(this.level) - this.beamStart) + partialTicks;
		final double window = Obelisks.BEAM_TICKS;
		final double fadeOut = 0.6;
		// Zero before the start and after 50 × 1.6 = 80 ticks.
		if (ticks < 0 || ticks > window * (1 + fadeOut)) {
			return 0F;
		}
		if (ticks <= window) {
			final double lead = 15;
			// The 15-tick lead makes it start visible: at tick 0, t = 15/65, about 0.23, so
			// brightness is about 0.05; at tick 50 it reaches 1.
			final double t = (ticks + lead) / (window + lead);
			return (float) (t * t);
		}
		// After the beam completes it dims out over a further 0.6 of its length.
		return (float) (1 - (ticks - window) / (window * fadeOut));
	}

	/**
	 * setChanged marks the chunk for saving; sendBlockUpdated pushes getUpdateTag to clients
	 * watching it.
	 */
	private void sync() {
		this.setChanged();
		if (this.level != null) {
			this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
		final CompoundTag tag = new CompoundTag();
		tag.putLong("beam_start", this.beamStart);
		return tag;
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		// Older saves without beam_start get the idle sentinel.
		this.beamStart = input.getLongOr("beam_start", Long.MIN_VALUE / 2);
		this.link = input.read("link", GlobalPos.CODEC).orElse(null);
		this.access.load(input);
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		// beam_start isn't saved, so a reload brings the beam back idle.
		super.saveAdditional(output);
		// No link key is written when unlinked; load reads its absence as null.
		if (this.link != null) {
			output.store("link", GlobalPos.CODEC, this.link);
		}
		this.access.save(output);
	}

	/// One player standing in this obelisk's beam: who, where they started, and how many ticks
	/// they've held that position.
	private static final class Beam {
		private final ServerPlayer player;
		private final Vec3 at;
		private int ticks;

		Beam(final ServerPlayer player, final Vec3 at) {
			this.player = player;
			this.at = at;
		}
	}
}
