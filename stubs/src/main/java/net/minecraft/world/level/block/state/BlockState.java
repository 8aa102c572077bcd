// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: only the members the mod calls.
package net.minecraft.world.level.block.state;

/** A block with its property values. */
public class BlockState {
}
