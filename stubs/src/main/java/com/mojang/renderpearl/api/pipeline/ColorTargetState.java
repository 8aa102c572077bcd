// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.ColorTargetState: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

/** How a pipeline writes colour: its blend, if any. */
public record ColorTargetState(Optional<BlendFunction> blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty());

    public ColorTargetState(final BlendFunction blend) {
        this(Optional.of(blend));
    }
}
