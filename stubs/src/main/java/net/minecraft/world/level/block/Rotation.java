// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation: only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.Codec;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/** A turn about the vertical axis, by quarter turns clockwise seen from above. */
public enum Rotation implements StringRepresentable {
    NONE("none"),
    CLOCKWISE_90("clockwise_90"),
    CLOCKWISE_180("180"),
    COUNTERCLOCKWISE_90("counterclockwise_90");

    public static final Codec<Rotation> CODEC = StringRepresentable.fromEnum(Rotation::values);

    private final String id;

    Rotation(final String id) {
        this.id = id;
    }

    public static Rotation getRandom(final RandomSource random) {
        return values()[random.nextInt(values().length)];
    }

    /** This turn followed by {@code rotation}. */
    public Rotation getRotated(final Rotation rotation) {
        return values()[(ordinal() + rotation.ordinal()) % 4];
    }

    /** {@code direction} turned; up and down stay. */
    public Direction rotate(final Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        Direction turned = direction;
        for (int i = 0; i < ordinal(); i++) {
            turned = turned.getClockWise();
        }
        return turned;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
