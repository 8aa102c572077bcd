// Stand-in for Fabric API's net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper: only the members the mod calls.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.state.BlockState;

/** Registers points of interest. */
public final class PoiHelper {

    private PoiHelper() {
    }

    /** Registers a point of interest matching exactly {@code blocks}. */
    public static PoiType register(final Identifier id, final int ticketCount, final int searchDistance, final Set<BlockState> blocks) {
        return Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, id, new PoiType(blocks, ticketCount, searchDistance));
    }
}
