// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiType: only the members the mod uses.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

/**
 * A kind of point of interest (a job site, a bed...): the block states that are one, how many
 * villagers may claim one at once, and how near a villager must be to use it.
 */
public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {

    public boolean is(final BlockState state) {
        return this.matchingStates.contains(state);
    }
}
