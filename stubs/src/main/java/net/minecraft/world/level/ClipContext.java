// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** A ray for {@link BlockGetter#clip}: its ends, which block shape stops it, and whether fluids do. */
public class ClipContext {

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;

    /**
     * The fluid argument is ignored, so fluids never stop the ray; in the game, modes other than
     * NONE let them.
     */
    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid, final @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    public VoxelShape getBlockShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // A block's visual shape is its collision shape unless it says otherwise, and no block here does.
        return this.block != Block.OUTLINE ? state.getCollisionShape(level, pos, this.collisionContext)
                : state.getShape(level, pos, this.collisionContext);
    }

    /** Which of a block's shapes stops the ray. */
    public enum Block {
        /** What entities collide with. */
        COLLIDER,
        /** The outline a player aims at. */
        OUTLINE,
        /** What the eye sees, such as a light beam stopping. */
        VISUAL
    }

    /** Whether fluids stop the ray: the mod's rays all pass through fluids. */
    public enum Fluid {
        NONE
    }
}
