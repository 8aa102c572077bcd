package com.valsalor.sgcraft.api.gate;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/**
 * A registered gate style: its fixtures and which gates, DHDs and irises it accepts.
 */
public interface GateType {

    Component name();

    /**
     * Whether this style provides a gate of this size.
     */
    boolean supports(GateSize size);

    /**
     * This style's fixture buffer at {@code size}.
     */
    FixtureBuffer fixtures(GateSize size);

    default List<PlacementRule> placementRules() {
        return List.of();
    }

    /**
     * No DHD style is accepted unless a type overrides this.
     */
    default boolean acceptsDhd(final ResourceKey<GateType> style) {
        return false;
    }

    /** Whether this style can connect to `other`. */
    default boolean connectsTo(final ResourceKey<GateType> other) {
        // Types connect to any other style unless they override this.
        return true;
    }

    /**
     * Any iris fits unless a type overrides this.
     */
    default boolean acceptsIris(final ResourceKey<IrisType> iris) {
        return true;
    }
}
