/*
 * Holds a snapshot of a gate's dial state for display, with '?' marking hidden symbols in the
 * address string. The length and hiding helpers derive the shown address from the string and the
 * expected length. ringAngle interpolates the ring's turn linearly across its tick window. save
 * and load round-trip every component through an NBT tag under fixed keys.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.address.Symbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * What is needed to show a gate's dial: its phase, the address being dialed, and the ring's turn and timings.
 */
public record DialView(
    DialPhase phase,
    boolean initiator,
    String address,
    int engaged,
    float ringFrom,
    float ringTo,
    long ringStart,
    long ringEnd,
    long lockTick,
    long fillStart,
    long fillEnd,
    long phaseStart,
    int expected
) {

    public static final DialView IDLE = new DialView(DialPhase.IDLE, false, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public static final char HIDDEN = '?';

    /** The address length, counting hidden symbols, and at least the expected length. */
    public int length() {
        // Hidden marks are counted separately from parsed symbols, and expected acts as a floor:
        // two parsed symbols plus one '?' with expected 7 gives 7, and with expected 0 gives 3.
        final long hidden = this.address.chars().filter(character -> character == HIDDEN).count();
        return Math.max(this.expected, this.symbols().size() + (int) hidden);
    }

    /** Whether any symbol of the address is hidden. */
    public boolean addressHidden() {
        return this.address.indexOf(HIDDEN) >= 0;
    }

    public DialView hidingAddress() {
        // The whole address becomes '?' repeated to length(), so an expected length longer than
        // the string still shows that many placeholders.
        return new DialView(this.phase, this.initiator, String.valueOf(HIDDEN).repeat(this.length()), this.engaged,
            this.ringFrom, this.ringTo, this.ringStart, this.ringEnd, this.lockTick,
            this.fillStart, this.fillEnd, this.phaseStart, this.expected);
    }

    public List<Symbol> symbols() {
        final List<Symbol> symbols = new ArrayList<>(this.address.length());
        for (final char character : this.address.toCharArray()) {
            // Characters that Symbol.of rejects are skipped, so the list can be shorter than the
            // string.
            Symbol.of(character).ifPresent(symbols::add);
        }
        return symbols;
    }

    /** Whether this gate is dialing out an address of known length. */
    public boolean engaging() {
        return this.phase == DialPhase.DIALING && this.initiator && this.expected > 0;
    }

    public boolean active() {
        return this.phase != DialPhase.IDLE && this.phase != DialPhase.DISCONNECTING;
    }

    public float ringAngle(final double time) {
        // A zero or backward span, or a time at or past the end, returns the end angle and avoids
        // dividing by a zero span.
        if (this.ringEnd <= this.ringStart || time >= this.ringEnd) {
            return this.ringTo;
        }
        // t is clamped at 0 so a time before the start gives ringFrom; from 0 to 90 over ticks 10
        // to 20, time 15 gives t 0.5 and angle 45.
        final double t = Math.max(0, (time - this.ringStart) / (this.ringEnd - this.ringStart));
        return (float) (this.ringFrom + (this.ringTo - this.ringFrom) * t);
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        // These keys must match the ones read back in load.
        tag.putString("phase", this.phase.name());
        tag.putBoolean("initiator", this.initiator);
        tag.putString("address", this.address);
        tag.putInt("engaged", this.engaged);
        tag.putFloat("ring_from", this.ringFrom);
        tag.putFloat("ring_to", this.ringTo);
        tag.putLong("ring_start", this.ringStart);
        tag.putLong("ring_end", this.ringEnd);
        tag.putLong("lock_tick", this.lockTick);
        tag.putLong("fill_start", this.fillStart);
        tag.putLong("fill_end", this.fillEnd);
        tag.putLong("phase_start", this.phaseStart);
        tag.putInt("expected", this.expected);
        return tag;
    }

    public static DialView load(final CompoundTag tag) {
        // An absent or unrecognised phase name falls back to IDLE instead of throwing.
        final DialPhase phase = tag.getString("phase").flatMap(name -> {
            try {
                return Optional.of(DialPhase.valueOf(name.toUpperCase(Locale.ROOT)));
            } catch (final IllegalArgumentException e) {
                return Optional.empty();
            }
        }).orElse(DialPhase.IDLE);
        // Each absent field defaults to zero, false or empty, the same values IDLE holds.
        return new DialView(
            phase,
            tag.getBooleanOr("initiator", false),
            tag.getStringOr("address", ""),
            tag.getIntOr("engaged", 0),
            tag.getFloatOr("ring_from", 0),
            tag.getFloatOr("ring_to", 0),
            tag.getLongOr("ring_start", 0),
            tag.getLongOr("ring_end", 0),
            tag.getLongOr("lock_tick", 0),
            tag.getLongOr("fill_start", 0),
            tag.getLongOr("fill_end", 0),
            tag.getLongOr("phase_start", 0),
            tag.getIntOr("expected", 0)
        );
    }
}
