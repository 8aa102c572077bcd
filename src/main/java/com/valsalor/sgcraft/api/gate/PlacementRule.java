package com.valsalor.sgcraft.api.gate;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * A gate style's constraint on where it can be placed. Returning a message reports failure.
 */
@FunctionalInterface
public interface PlacementRule {

    /**
     * Checks whether a gate can be created at this placement. If not, the rule answers with a
     * {@code Component} message of failure.
     */
    Optional<Component> check(ServerLevel level, GatePlacement placement);
}
