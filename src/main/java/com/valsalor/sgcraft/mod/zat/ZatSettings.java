/*
 * Zat tuning values, with defaults and a codec. current() returns the running server's configured
 * values, or the shared settings when no server is running. Zat calls current() whenever it fires,
 * hits, checks or forgets stuns, so a changed config applies at the next call.
 */
package com.valsalor.sgcraft.mod.zat;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record ZatSettings(double range, int cooldownTicks, int stunTicks, float stunDamage, boolean secondShotKills) {
    /**
     * The defaults are a 30-block range, a 20-tick cooldown, a 200-tick stun, 4 stun damage, and a
     * second shot that kills.
     */
    public static final ZatSettings DEFAULTS = new ZatSettings(30.0, 20, 200, 4.0F, true);
    /**
     * Out-of-range values fail decoding rather than being clamped: range 1 to 256, both tick
     * counts 1 to 72000, stun damage 0 to 1000.
     */
    public static final Codec<ZatSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.doubleRange(1.0, 256.0).optionalFieldOf("range", DEFAULTS.range).forGetter(ZatSettings::range),
            Codec.intRange(1, 72_000).optionalFieldOf("cooldown_ticks", DEFAULTS.cooldownTicks).forGetter(ZatSettings::cooldownTicks),
            Codec.intRange(1, 72_000).optionalFieldOf("stun_ticks", DEFAULTS.stunTicks).forGetter(ZatSettings::stunTicks),
            Codec.floatRange(0, 1_000).optionalFieldOf("stun_damage", DEFAULTS.stunDamage).forGetter(ZatSettings::stunDamage),
            Codec.BOOL.optionalFieldOf("second_shot_kills", DEFAULTS.secondShotKills).forGetter(ZatSettings::secondShotKills)
    ).apply(instance, ZatSettings::new));

    /**
     * Looked up afresh on each call rather than cached.
     */
    public static ZatSettings current() {
        return SGServer.current()
                .map(server -> server.config().options().zat())
                .orElseGet(SharedSettings::zat);
    }
}
