package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.NonNull;

/** The dialing computer's per-instance mode, deciding which dial mode its outgoing dials use. */
public enum ComputerDialMode implements StringRepresentable {
    /** Quick when the gate locks chevrons on dial, standard otherwise. */
    GATE,
    /** Always the standard dial. */
    SLOW,
    /** Always the quick dial. */
    FAST;

    public static final Codec<ComputerDialMode> CODEC = StringRepresentable.fromEnum(ComputerDialMode::values);

    /** The dial mode an outgoing dial from the given gate should ask for. */
    public @NonNull DialMode dialMode(final @NonNull Stargate gate) {
        return switch (this) {
            // The gate's property is absent on some gates and counts as false, giving the standard
            // dial.
            case GATE -> gate.get(GateProperties.CHEVRONS_LOCK_ON_DIAL).orElse(false) ? DialMode.QUICK : DialMode.STANDARD;
            case SLOW -> DialMode.STANDARD;
            case FAST -> DialMode.QUICK;
        };
    }

    public @NonNull ComputerDialMode next() {
        // Cycles GATE, SLOW, FAST and back to GATE; reordering the constants changes the cycle.
        return values()[(this.ordinal() + 1) % values().length];
    }

    @Override
    public @NonNull String getSerializedName() {
        // Lower-case names are what the codec reads and writes, so renaming a constant changes
        // saved data.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
