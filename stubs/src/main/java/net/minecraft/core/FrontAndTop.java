// Stand-in for Minecraft's net.minecraft.core.FrontAndTop: only the members the mod calls.
package net.minecraft.core;

/** An orientation: the direction a thing faces and the direction its top points. */
public enum FrontAndTop {
    DOWN_EAST(Direction.DOWN, Direction.EAST),
    DOWN_NORTH(Direction.DOWN, Direction.NORTH),
    DOWN_SOUTH(Direction.DOWN, Direction.SOUTH),
    DOWN_WEST(Direction.DOWN, Direction.WEST),
    UP_EAST(Direction.UP, Direction.EAST),
    UP_NORTH(Direction.UP, Direction.NORTH),
    UP_SOUTH(Direction.UP, Direction.SOUTH),
    UP_WEST(Direction.UP, Direction.WEST),
    WEST_UP(Direction.WEST, Direction.UP),
    EAST_UP(Direction.EAST, Direction.UP),
    NORTH_UP(Direction.NORTH, Direction.UP),
    SOUTH_UP(Direction.SOUTH, Direction.UP);

    private final Direction front;
    private final Direction top;

    FrontAndTop(final Direction front, final Direction top) {
        this.front = front;
        this.top = top;
    }

    /** The orientation with this front and top; a top along the front's axis has none. */
    public static FrontAndTop fromFrontAndTop(final Direction front, final Direction top) {
        for (final FrontAndTop each : values()) {
            if (each.front == front && each.top == top) {
                return each;
            }
        }
        throw new IllegalArgumentException("No orientation with front " + front + " and top " + top);
    }

    public Direction front() {
        return this.front;
    }

    public Direction top() {
        return this.top;
    }
}
