// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared state properties of vanilla blocks. */
public final class BlockStateProperties {

    public static final BooleanProperty FALLING = BooleanProperty.create("falling");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final EnumProperty<Direction> HORIZONTAL_FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    /** A liquid block's level: 0 is a source, 1 to 7 flowing, 8 and up falling. Also a light level 0 to 15. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    /** A flowing fluid's amount, 1 to 8. */
    public static final IntegerProperty LEVEL_FLOWING = IntegerProperty.create("level", 1, 8);

    private BlockStateProperties() {
    }
}
