package com.valsalor.sgcraft.mod.view;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * How far a remote view reaches and how fast it fills in: the {@code remote_view} section of the
 * server config. Ranges are enforced only when decoded, as the settings screen offers them.
 *
 * @param horizontalRadius blocks out from the camera that sections are sent
 * @param verticalRadius blocks above and below the camera that sections are sent
 * @param bytesPerTick about how many bytes of sections each viewer is sent per tick
 */
public record RemoteViewConfig(int horizontalRadius, int verticalRadius, int bytesPerTick) {
    /**
     * Each default lies inside its range below: 64 within 8 to 128, 32 within 8 to 96, 65,536
     * within 4,096 to 1,048,576.
     */
    public static final RemoteViewConfig DEFAULTS = new RemoteViewConfig(64, 32, 65_536);
    /**
     * A missing field takes its default. A value out of range fails the decode rather than being
     * clamped, and values built in code are not checked.
     */
    public static final Codec<RemoteViewConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(8, 128).optionalFieldOf("horizontal_radius", DEFAULTS.horizontalRadius).forGetter(RemoteViewConfig::horizontalRadius),
            Codec.intRange(8, 96).optionalFieldOf("vertical_radius", DEFAULTS.verticalRadius).forGetter(RemoteViewConfig::verticalRadius),
            Codec.intRange(4_096, 1_048_576).optionalFieldOf("bytes_per_tick", DEFAULTS.bytesPerTick).forGetter(RemoteViewConfig::bytesPerTick)
    ).apply(instance, RemoteViewConfig::new));
}
