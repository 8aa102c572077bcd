// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockModelPart: only the members the mod uses.
package net.minecraft.client.renderer.block.model;

/** One piece of a block's baked model: a set of quads drawn together. */
public interface BlockModelPart {
}
