package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.gate.Connection;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * What a console reaches of a MALP: nothing, a direct signal, or a signal relayed through a
 * connected pair of stargates.
 */
public record MalpSignal(Kind kind, Optional<GlobalPos> near, Optional<GlobalPos> far) {

  /**
   * NONE means no link; DIRECT has no gate positions; RELAYED carries both gate ends.
   */
  public enum Kind { NONE, DIRECT, RELAYED }

  /**
   * Shared empty result, returned whenever neither a direct link nor a relay is found.
   */
  public static final MalpSignal NONE = new MalpSignal(Kind.NONE, Optional.empty(), Optional.empty());

  public boolean reaches() {
    return this.kind != Kind.NONE;
  }

  /**
   * The signal from the console at {@code console} to a MALP at ({@code world}, {@code
   * malp}).
   *
   * <p>The direct link beats any relay; otherwise the first open gate in range whose other end
   * is in range of the MALP relays it.
   */
  public static MalpSignal between(
      final GlobalPos console, final ResourceKey<Level> world,
      final Vec3 malp, final int range
  ) {
    // Measures from the centre of the console block, so a range of 256 reaches 256 blocks from its
    // middle.
    return between(console.dimension(), Vec3.atCenterOf(console.pos()), world, malp, range);
  }

  /**
   * As {@link #between}, for a radio that is not a block, sending from {@code from} in
   * {@code radioWorld}.
   */
  public static MalpSignal between(
      final ResourceKey<Level> radioWorld, final Vec3 from,
      final ResourceKey<Level> world, final Vec3 malp, final int range
  ) {
    // Compared squared to avoid a square root; range 256 gives reach 65536. The cast to double
    // keeps large ranges from overflowing int.
    final double reach = (double) range * range;
    // A direct link needs the same dimension and is checked before any gate, so it always wins
    // over a relay.
    if (radioWorld.equals(world) && from.distanceToSqr(malp) <= reach) {
      return new MalpSignal(Kind.DIRECT, Optional.empty(), Optional.empty());
    }
    // Only gates in the radio's own dimension can carry the near end of a relay; the first
    // qualifying one in iteration order is used.
    for (final Stargate gate : SGCraftApi.get().stargates().in(radioWorld)) {
      // The gate must be connected and open for at least one tick; a connection without a tick
      // count counts as 0 and is skipped.
      if (gate.state() != GateState.CONNECTED
          || gate.connection().map(Connection::ticksOpen).orElse(0) <= 0) continue;
      // The near gate must lie within the same range of the sender as the MALP must of the far
      // gate.
      if (from.distanceToSqr(Vec3.atCenterOf(gate.position().pos())) > reach) continue;
      final Optional<Stargate> other = gate.connection().flatMap(c -> c.other(gate));
      // The far end must be in the MALP's dimension, otherwise this gate cannot reach it.
      if (other.isEmpty() || !other.get().position().dimension().equals(world)) continue;
      if (malp.distanceToSqr(Vec3.atCenterOf(other.get().position().pos())) > reach) continue;
      return new MalpSignal(Kind.RELAYED, Optional.of(gate.position()), Optional.of(other.get().position()));
    }
    return NONE;
  }
}
