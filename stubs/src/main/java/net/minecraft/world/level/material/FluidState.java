// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: only the members the mod calls.
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

/** A fluid with its property values; one shared instance per fluid and combination of values. */
public final class FluidState extends StateHolder<Fluid, FluidState> {

    public FluidState(final Fluid owner, final Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return this.owner;
    }

    public boolean isSource() {
        return this.owner.isSource(this);
    }

    public boolean isEmpty() {
        return this.owner.isEmpty();
    }

    public int getAmount() {
        return this.owner.getAmount(this);
    }

    /** The block that stands for this fluid state in the world. */
    public BlockState createLegacyBlock() {
        return this.owner.createLegacyBlock(this);
    }

    public boolean is(final Fluid fluid) {
        return this.owner == fluid;
    }

    public boolean is(final TagKey<Fluid> tag) {
        return this.owner.is(tag);
    }
}
