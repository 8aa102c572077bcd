package com.valsalor.sgcraft.mod.energy;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.energy.GateEnergy;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/// The Stargate's energy, buffered in the gate's saved state and topped up from the energy
/// sources the registered providers offer for the gate.
public final class SGGateEnergy implements GateEnergy {

    private static final String STORED = "energy";

    /// How many ticks the found payers are trusted before they are looked up again.
    private static final int SOURCES_TICKS = 20;

    private final SGStargate gate;
    private List<EnergySource> paying = List.of();
    /**
     * MIN_VALUE makes the first call look stale, so the sources are looked up then.
     */
    private int payingFound = Integer.MIN_VALUE;

    public SGGateEnergy(final SGStargate gate) {
        this.gate = gate;
    }

    @Override
    public long stored() {
        // Clamped to capacity, so a shrunken capacity caps what is reported.
        return Math.min(this.gate.saved().getLongOr(STORED, 0L), this.capacity());
    }

    @Override
    public long capacity() {
        // A missing or negative capacity counts as 0, so the gate holds nothing.
        return Math.max(0L, this.gate.get(GateProperties.ENERGY_CAPACITY).orElse(0L));
    }

    @Override
    public long insert(final long amount, final boolean simulate) {
        notNegative(amount);
        // If capacity shrank below what is saved, this can go negative; the result below is
        // clamped to 0 and nothing is stored.
        final long added = Math.min(amount, this.capacity() - this.stored());
        if (!simulate && added > 0) {
            this.store(this.stored() + added);
        }
        return Math.max(0L, added);
    }

    @Override
    public long extract(final long amount, final boolean simulate) {
        notNegative(amount);
        final long taken = Math.min(amount, this.stored());
        if (!simulate && taken > 0) {
            this.store(this.stored() - taken);
        }
        return taken;
    }

    private void store(final long amount) {
        // Skips writing back an unchanged value, so the gate's state isn't set again for nothing.
        if (amount == this.gate.saved().getLongOr(STORED, 0L)) {
            return;
        }
        final CompoundTag state = this.gate.saved();
        state.putLong(STORED, amount);
        this.gate.setSaved(state);
    }

    /// The energy sources every registered provider offers for this gate.
    ///
    /// @return them
    List<EnergySource> sources() {
        final List<EnergySource> sources = new ArrayList<>();
        for (final EnergySourceProvider provider : this.gate.server().registryAccess().lookupOrThrow(SGCraftRegistries.ENERGY_SOURCE_PROVIDER)) {
            sources.addAll(provider.sourcesFor(this.gate));
        }
        return sources;
    }

    /// The payers as last found, looked up again once [#SOURCES_TICKS] have passed, or right away
    /// when `fresh` and they were not already found this tick.
    ///
    /// @param fresh whether to look again unless they were found this tick
    /// @return them
    private List<EnergySource> payingSources(final boolean fresh) {
        final int now = this.gate.server().getTickCount();
        // The now < payingFound check catches a tick counter that went backwards, such as after a
        // restart.
        if (now - this.payingFound >= SOURCES_TICKS || now < this.payingFound || (fresh && now != this.payingFound)) {
            this.paying = this.sources();
            this.payingFound = now;
        }
        return this.paying;
    }

    /// @return the stored energy plus what the sources near the gate have available
    public long available() {
        long available = this.stored();
        for (final EnergySource source : this.sources()) {
            // Unlike pay, this always finds the sources again rather than using the cached payers.
            available = add(available, source.available());
        }
        return available;
    }

    /// Pay `amount`, drawing from the sources as far as the buffer can hold what is left over, and
    /// taking the rest out of the buffer. Nothing is drawn when the buffer and the sources together
    /// cannot cover it; if the sources then give less than they offered, what was drawn is kept in
    /// the buffer and the payment is refused.
    ///
    /// @param amount the energy to pay
    /// @return whether it was paid
    public boolean pay(final long amount) {
        if (amount <= 0) {
            return true;
        }
        // Trust the recently found sources first, and look them up again only when they fall short.
        List<EnergySource> sources = this.payingSources(false);
        long fromSources = available(sources);
        // Looked up again only when the cached payers can't cover it; a cached list that is enough
        // is used as it stands.
        if (add(fromSources, this.stored()) < amount) {
            sources = this.payingSources(true);
            fromSources = available(sources);
        }
        if (add(fromSources, this.stored()) < amount) {
            return false;
        }
        // Draw no more than the payment plus the buffer's free room.
        long wanted = Math.min(fromSources, add(amount, this.capacity() - this.stored()));
        long drawn = 0;
        for (final EnergySource source : sources) {
            if (wanted <= 0) {
                break;
            }
            // A source may give less than it was asked for.
            final long got = source.draw(wanted, false);
            drawn += got;
            wanted -= got;
        }
        // Stored plus drawn can't exceed capacity plus the payment, as that is the most that was
        // asked for.
        final long total = this.stored() + drawn;
        if (total < amount) {
            // A source that gave less than it offered still keeps what was drawn, up to capacity,
            // but the payment fails.
            this.store(Math.min(total, this.capacity()));
            return false;
        }
        this.store(Math.min(total - amount, this.capacity()));
        return true;
    }

    /// The energy a set of already found sources has available.
    ///
    /// @param sources the sources near the gate
    /// @return the energy available there
    private static long available(final List<EnergySource> sources) {
        long available = 0;
        for (final EnergySource source : sources) {
            available = add(available, source.available());
        }
        return available;
    }

    /// A sum that stops at `Long.MAX_VALUE` instead of overflowing.
    private static long add(final long a, final long b) {
        final long sum = a + b;
        // Both arguments are non-negative here, so a negative sum can only mean overflow.
        return sum < 0 ? Long.MAX_VALUE : sum;
    }

    private static void notNegative(final long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("An amount of energy can't be negative: " + amount);
        }
    }
}
