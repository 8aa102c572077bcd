package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ObeliskPayloads {
	private ObeliskPayloads() {
	}

	/**
	 * An obelisk's whole configurable state, sent to exactly the player who asked for it.
	 *
	 * @param obelisk the block the state is for
	 * @param link    the obelisk's partner, written out for people, or empty when unlinked
	 * @param owner   the owner's last-known name, for display
	 * @param message one line of feedback on the last edit
	 */
	public record State(
		boolean open,
		BlockPos obelisk,
		String link,
		String owner,
		boolean everyone,
		List<Entry> entries,
		String message,
		Optional<Power> power
	) implements SGPacket {
		public static final CustomPacketPayload.Type<State> TYPE =
			new CustomPacketPayload.Type<>(SGCraft.id("obelisk_state"));

		/**
		 * Reads must follow write() field for field; power is a presence flag then the record.
		 */
		public State(final FriendlyByteBuf buf) {
			this(buf.readBoolean(), buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readBoolean(),
				SGPacket.readList(buf, Entry::new), buf.readUtf(), buf.readBoolean() ? Optional.of(new Power(buf)) : Optional.empty());
		}

		@Override
		public void write(final FriendlyByteBuf buf) {
			buf.writeBoolean(this.open);
			buf.writeBlockPos(this.obelisk);
			buf.writeUtf(this.link);
			buf.writeUtf(this.owner);
			buf.writeBoolean(this.everyone);
			SGPacket.writeList(buf, this.entries, (out, entry) -> entry.write(out));
			buf.writeUtf(this.message);
			buf.writeBoolean(this.power.isPresent());
			this.power.ifPresent(power -> power.write(buf));
		}

		@Override
		public CustomPacketPayload.Type<State> type() {
			return TYPE;
		}
	}

	/**
	 * The whole new access list. The server re-validates it and never changes the owner from it.
	 * {@code addPlayer} is a name to add, resolved on the server against the players online.
	 */
	public record Apply(BlockPos obelisk, boolean everyone, List<Entry> entries, String addPlayer, boolean unlink) implements SGPacket {
		public static final CustomPacketPayload.Type<Apply> TYPE =
			new CustomPacketPayload.Type<>(SGCraft.id("obelisk_apply"));

		public Apply(final FriendlyByteBuf buf) {
			// addPlayer is capped at 48 characters on both read and write; a longer string fails
			// decoding.
			this(buf.readBlockPos(), buf.readBoolean(), SGPacket.readList(buf, Entry::new), buf.readUtf(48), buf.readBoolean());
		}

		@Override
		public void write(final FriendlyByteBuf buf) {
			buf.writeBlockPos(this.obelisk);
			buf.writeBoolean(this.everyone);
			SGPacket.writeList(buf, this.entries, (out, entry) -> entry.write(out));
			buf.writeUtf(this.addPlayer, 48);
			buf.writeBoolean(this.unlink);
		}

		@Override
		public CustomPacketPayload.Type<Apply> type() {
			return TYPE;
		}
	}

	/** Starts or stops the beam on the beaming player's client. */
	public record Beam(boolean start, int ticks, boolean sound) implements SGPacket {
		public static final CustomPacketPayload.Type<Beam> TYPE =
			new CustomPacketPayload.Type<>(SGCraft.id("obelisk_beam"));

		public Beam(final FriendlyByteBuf buf) {
			this(buf.readBoolean(), buf.readVarInt(), buf.readBoolean());
		}

		@Override
		public void write(final FriendlyByteBuf buf) {
			buf.writeBoolean(this.start);
			buf.writeVarInt(this.ticks);
			buf.writeBoolean(this.sound);
		}

		@Override
		public CustomPacketPayload.Type<Beam> type() {
			return TYPE;
		}
	}

	/** A screen fade, as a short timeline of steps. */
	public record Fade(List<FadeStep> steps) implements SGPacket {
		public static final CustomPacketPayload.Type<Fade> TYPE =
			new CustomPacketPayload.Type<>(SGCraft.id("screen_fade"));

		public Fade(final FriendlyByteBuf buf) {
			this(SGPacket.readList(buf, FadeStep::new));
		}

		@Override
		public void write(final FriendlyByteBuf buf) {
			SGPacket.writeList(buf, this.steps, (out, step) -> step.write(out));
		}

		@Override
		public CustomPacketPayload.Type<Fade> type() {
			return TYPE;
		}
	}

	/// One moment on {@link Fade}'s timeline: when it happens, how far the screen is covered and how
	/// bright the light is.
	public record FadeStep(int at, float cover, float light) {
		FadeStep(final FriendlyByteBuf buf) {
			this(buf.readVarInt(), buf.readFloat(), buf.readFloat());
		}

		void write(final FriendlyByteBuf buf) {
			buf.writeVarInt(this.at);
			buf.writeFloat(this.cover);
			buf.writeFloat(this.light);
		}
	}

	/** Energy readings for the UI of a powered transport. */
	public record Power(long energy, long capacity, int naquadah, long uses) {
		/**
		 * Varint encoding assumes small non-negative values; negatives take the full 10 bytes.
		 */
		Power(final FriendlyByteBuf buf) {
			this(buf.readVarLong(), buf.readVarLong(), buf.readVarInt(), buf.readVarLong());
		}

		void write(final FriendlyByteBuf buf) {
			buf.writeVarLong(this.energy);
			buf.writeVarLong(this.capacity);
			buf.writeVarInt(this.naquadah);
			buf.writeVarLong(this.uses);
		}
	}

	/** One access-list row on the wire, mirroring {@link ObeliskAccess}. */
	public record Entry(UUID player, String name, boolean use, boolean admin) {
		/**
		 * Names are read unbounded here; the server caps only the entry count.
		 */
		Entry(final FriendlyByteBuf buf) {
			this(buf.readUUID(), buf.readUtf(), buf.readBoolean(), buf.readBoolean());
		}

		void write(final FriendlyByteBuf buf) {
			buf.writeUUID(this.player);
			buf.writeUtf(this.name);
			buf.writeBoolean(this.use);
			buf.writeBoolean(this.admin);
		}
	}
}
