/*
 * Holds one swappable per-tick callback for each of three block-entity kinds in static fields. The
 * static gate, computer and generator methods forward their argument to the matching callback, and
 * set replaces all three together.
 */
package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlockEntity;

import java.util.function.Consumer;

/**
 * Client-only hand-off for per-tick effects, keeping the client classes off the block-entity tick's
 * classpath. Each hook does nothing until {@link #set} installs the client's handlers.
 */
public final class ClientTicks {

    /**
     * Each default is a no-op lambda, so a tick call made before set runs does nothing instead of
     * throwing.
     */
    private static Consumer<StargateBaseBlockEntity> gate = base -> {};
    private static Consumer<DialingComputerBlockEntity> computer = alarm -> {};
    private static Consumer<NaquadahGeneratorBlockEntity> generator = hum -> {};

    private ClientTicks() {
    }

    public static void gate(final StargateBaseBlockEntity base) {
        ClientTicks.gate.accept(base);
    }

    public static void computer(final DialingComputerBlockEntity computer) {
        ClientTicks.computer.accept(computer);
    }

    public static void generator(final NaquadahGeneratorBlockEntity generator) {
        ClientTicks.generator.accept(generator);
    }

    /**
     * A later call overwrites an earlier one. A null argument is stored as given, and the matching
     * tick method would then throw NullPointerException.
     */
    public static void set(
            final Consumer<StargateBaseBlockEntity> gate,
            final Consumer<DialingComputerBlockEntity> computer,
            final Consumer<NaquadahGeneratorBlockEntity> generator) {
        ClientTicks.gate = gate;
        ClientTicks.computer = computer;
        ClientTicks.generator = generator;
    }
}
