// Stand-in for Minecraft's net.minecraft.world.level.block.DirectionalBlock: only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A block facing any of the six directions; subclasses add {@link #FACING} to their states. */
public abstract class DirectionalBlock extends Block {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    protected DirectionalBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The codec of this kind of block; each concrete kind gives its own. */
    protected abstract MapCodec<? extends DirectionalBlock> codec();
}
