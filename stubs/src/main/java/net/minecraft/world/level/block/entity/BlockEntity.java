// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The data and per-tick work that a block at one position carries. The level makes it when its
 * block is placed (see {@code BlockBehaviour}'s notes), sets its level, ticks it and removes it.
 */
public abstract class BlockEntity {

    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        // This stub does not check type.isValid(state); Minecraft throws for a block its type does
        // not carry.
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return this.type;
    }

    public @Nullable Level getLevel() {
        return this.level;
    }

    public void setLevel(final Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return this.level != null;
    }

    public BlockPos getBlockPos() {
        return this.worldPosition;
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    /** Called by the level when the state at this position changes but the block stays. */
    public void setBlockState(final BlockState state) {
        this.blockState = state;
    }

    /** Reads the block entity's own data. */
    protected void loadAdditional(final ValueInput input) {
    }

    /** Writes the block entity's own data. */
    protected void saveAdditional(final ValueOutput output) {
    }

    public final void loadWithComponents(final ValueInput input) {
        // This stub reads only the own data; Minecraft also reads stored data components.
        loadAdditional(input);
    }

    /** The block entity's own data as a tag, without id or position. */
    public final CompoundTag saveCustomOnly(final HolderLookup.Provider registries) {
        final TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveCustomOnly(output);
        return output.buildResult();
    }

    public final void saveCustomOnly(final ValueOutput output) {
        saveAdditional(output);
    }

    /**
     * Marks the data as changed. Chunks are kept in memory and not saved, so there is nothing to
     * mark; clients are told through {@code Level.sendBlockUpdated}.
     */
    public void setChanged() {
    }

    /** The packet that brings this block entity's data to clients; none by default. */
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** The data sent to clients with the chunk or an update packet. */
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public boolean isRemoved() {
        return this.remove;
    }

    /** Called by the level when the block entity leaves it. */
    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Called by the level before the block entity's block is removed or replaced: drop contents and the like. */
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
    }

    /** Takes what the item placing this block carries (its data components). */
    public final void applyComponentsFromItemStack(final ItemStack stack) {
        // This stub drops components that applyImplicitComponents ignores; Minecraft keeps them
        // for collectComponents.
        applyImplicitComponents(stack.getComponents());
    }

    protected void applyImplicitComponents(final DataComponentGetter components) {
    }

    /** The data components an item of this block gets, such as on a pick with data or a drop. */
    public final DataComponentMap collectComponents() {
        final DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }

    protected void collectImplicitComponents(final DataComponentMap.Builder components) {
    }

    /** Takes out of block data copied to an item what {@link #collectImplicitComponents} already put on the item. */
    public void removeComponentsFromTag(final ValueOutput output) {
    }
}
