/*
 * Holds the jumper's tuning values for the generator, shield and cloak drain, hit cost, knockdown,
 * crashes and drone refill. CODEC decodes them from config with every key optional, so a missing
 * key takes the matching DEFAULTS value, and each present value goes through a range codec.
 * current() returns the running server's copy, or DEFAULTS when no server is running.
 */
package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.SGServer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The jumper's tunable numbers for power, defences and crashes, read from the
 * server config.
 */
public record JumperSettings(double generatorCapacity, double rechargeRate, double shieldDrain, double cloakDrain,
                             double hitCost, int knockdownTicks, double crashSpeed, double crashDamage,
                             int droneRefillTicks) {

    /**
     * Values in component order: capacity 2000, recharge 2.0, shield drain 0.5, cloak drain 1.0,
     * hit cost 25, knockdown 200 ticks (10 s at 20 ticks per second), crash speed 0.35, crash
     * damage 40, drone refill 600 ticks (30 s).
     */
    public static final JumperSettings DEFAULTS = new JumperSettings(2000.0, 2.0, 0.5, 1.0, 25.0, 200, 0.35, 40.0, 600);

    /**
     * generator_capacity must be at least 1, while the other doubles may be 0; both tick counts
     * are capped at 72000, one hour at 20 ticks per second. A present value outside its range
     * makes the range codec report an error rather than clamp it.
     */
    public static final Codec<JumperSettings> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.doubleRange(1.0, Double.MAX_VALUE).optionalFieldOf("generator_capacity", DEFAULTS.generatorCapacity).forGetter(JumperSettings::generatorCapacity),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("recharge_rate", DEFAULTS.rechargeRate).forGetter(JumperSettings::rechargeRate),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("shield_drain", DEFAULTS.shieldDrain).forGetter(JumperSettings::shieldDrain),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("cloak_drain", DEFAULTS.cloakDrain).forGetter(JumperSettings::cloakDrain),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("hit_cost", DEFAULTS.hitCost).forGetter(JumperSettings::hitCost),
                    Codec.intRange(0, 72000).optionalFieldOf("knockdown_ticks", DEFAULTS.knockdownTicks).forGetter(JumperSettings::knockdownTicks),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("crash_speed", DEFAULTS.crashSpeed).forGetter(JumperSettings::crashSpeed),
                    Codec.doubleRange(0.0, Double.MAX_VALUE).optionalFieldOf("crash_damage", DEFAULTS.crashDamage).forGetter(JumperSettings::crashDamage),
                    Codec.intRange(0, 72000).optionalFieldOf("drone_refill_ticks", DEFAULTS.droneRefillTicks).forGetter(JumperSettings::droneRefillTicks)
            ).apply(instance, JumperSettings::new));

    /**
     * The running server's jumper settings, or the defaults when no server is
     * running.
     */
    public static JumperSettings current() {
        // Looked up fresh on every call, so config changes on the server show at once; with no
        // server present the shared DEFAULTS record is returned.
        return SGServer.current().map(server -> server.config().options().jumper()).orElse(DEFAULTS);
    }
}
