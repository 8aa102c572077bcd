// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A fluid type: its states and the block standing for each. */
public abstract class Fluid {

    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        final StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(FluidState::new);
        registerDefaultState(this.stateDefinition.any());
    }

    protected void createFluidStateDefinition(final StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void registerDefaultState(final FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return this.defaultFluidState;
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return this.stateDefinition;
    }

    /** The filled bucket that picks this fluid up. */
    public abstract Item getBucket();

    /** The block that stands for {@code state} in the world. */
    protected abstract BlockState createLegacyBlock(FluidState state);

    public abstract boolean isSource(FluidState state);

    /** How full the block is, 8 for a source. */
    public abstract int getAmount(FluidState state);

    /** Ticks between the fluid's flow steps. */
    public abstract int getTickDelay(LevelReader level);

    protected boolean isEmpty() {
        return false;
    }

    /**
     * Identity only, so flowing water does not match water here, unlike the game, where both forms
     * of a liquid count as the same fluid.
     */
    public boolean isSame(final Fluid fluid) {
        return fluid == this;
    }

    public boolean is(final TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
