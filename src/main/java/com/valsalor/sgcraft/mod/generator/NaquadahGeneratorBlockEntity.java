package com.valsalor.sgcraft.mod.generator;

import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.energy.GeStore;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A Naquadah Generator tile: the fuel in its four slots burns one item at a time into an
 * energy buffer, which can be drawn from while the generator is on.
 */
public final class NaquadahGeneratorBlockEntity extends BlockEntity implements GeStore, WorldlyContainer {

    /** Fuel slots. */
    public static final int SLOTS = 4;

    private static final int[] ALL_SLOTS = IntStream.range(0, SLOTS).toArray();

    private final NonNullList<ItemStack> fuel = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    private double energy;
    private double fuelLeft;

    /**
     * @param pos this machine's location
     * @param state this machine's state
     */
    public NaquadahGeneratorBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.NAQUADAH_GENERATOR, pos, state);
    }

    /**
     * @return this machine's mark
     */
    public GeneratorMark mark() {
        return getBlockState().getBlock() instanceof NaquadahGeneratorBlock block ? block.mark() : GeneratorMark.ONE;
    }

    /**
     * The energy a fuel stack is worth.
     *
     * @param stack a fuel stack
     * @return its energy, or 0 when it is no fuel
     */
    public static double fuelValue(final ItemStack stack) {
        final GeneratorSettings settings = GeneratorSettings.current();
        if (stack.is(SGItems.NAQUADAH)) {
            return settings.naquadahEnergy();
        }
        if (stack.is(SGItems.NAQUADAH_INGOT)) {
            return settings.ingotEnergy();
        }
        return 0;
    }

    /**
     * @return whether this generator is turned on
     */
    public boolean on() {
        return getBlockState().getValue(NaquadahGeneratorBlock.ON);
    }

    /**
     * Turns the generator on or off.
     *
     * @param on the new state
     */
    public void setOn(final boolean on) {
        // Only a real change writes the block, avoiding redundant block updates; flag 3 notifies
        // neighbours and sends the change to clients.
        if (this.level != null && on() != on) {
            this.level.setBlock(this.worldPosition, getBlockState()
                    .setValue(NaquadahGeneratorBlock.ON, on)
                    .setValue(NaquadahGeneratorBlock.RUNNING, on && hasPower()), Block.UPDATE_ALL);
        }
    }

    /**
     * @return the buffered energy
     */
    public double stored() {
        return this.energy;
    }

    /**
     * @return the buffer's capacity
     */
    public double capacity() {
        return mark().settings().capacity();
    }

    private boolean hasPower() {
        return this.energy > 0 || this.fuelLeft > 0 || fuelInSlots() > 0;
    }

    /**
     * The energy, at current efficiency, the loaded fuel will yield.
     *
     * @return the loaded fuel's energy
     */
    public double fuelInSlots() {
        double total = 0;
        for (final ItemStack stack : this.fuel) {
            total += fuelValue(stack) * stack.getCount();
        }
        // Efficiency is applied once to the total; with Mark II defaults, 2 raw naquadah give 2 *
        // 96000 * 0.5 = 96000.
        return total * mark().settings().efficiency();
    }

    /**
     * @return the ticks of buffered and loaded burn time left
     */
    public long ticksLeft() {
        final double perTick = mark().settings().energyPerTick();
        // A zero per-tick rate would divide by zero, so it reports no ticks left. The buffer
        // itself is not counted, only unburnt fuel.
        return perTick <= 0 ? 0 : (long) ((this.fuelLeft + fuelInSlots()) / perTick);
    }

    /**
     * The server tick: burn fuel into the buffer, and keep the running state in sync for the model.
     *
     * @param level the level
     * @param pos this machine
     * @param state this machine's state
     * @param generator this machine
     */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state,
                                  final NaquadahGeneratorBlockEntity generator) {
        if (state.getValue(NaquadahGeneratorBlock.ON)) {
            generator.generate();
        }
        // Reads ON from the tick's state, which generate() does not change, so this stays
        // consistent within the tick.
        final boolean running = state.getValue(NaquadahGeneratorBlock.ON) && generator.hasPower();
        if (running != state.getValue(NaquadahGeneratorBlock.RUNNING)) {
            level.setBlock(pos, state.setValue(NaquadahGeneratorBlock.RUNNING, running), Block.UPDATE_ALL);
        }
    }

    private void generate() {
        final GeneratorSettings.Mark mark = mark().settings();
        // Output is capped by the room left in the buffer; a full buffer burns no fuel.
        final double need = Math.min(mark.energyPerTick(), mark.capacity() - this.energy);
        if (need <= 0) {
            return;
        }
        // Burns whole items only until one tick's need is covered, so unused worth carries over in
        // fuelLeft for later ticks.
        while (this.fuelLeft < need && burn(mark)) {
            // consume until a tick of generation is banked or the fuel runs out
        }
        final double made = Math.min(need, this.fuelLeft);
        if (made > 0) {
            this.energy += made;
            this.fuelLeft -= made;
            setChanged();
        }
    }

    private boolean burn(final GeneratorSettings.Mark mark) {
        for (final ItemStack stack : this.fuel) {
            final double worth = fuelValue(stack);
            if (worth > 0) {
                stack.shrink(1);
                this.fuelLeft += worth * mark.efficiency();
                setChanged();
                // With efficiency 0 an item is still consumed but false ends the loop, so fuel
                // can't be eaten endlessly in one tick.
                return worth * mark.efficiency() > 0;
            }
        }
        return false;
    }

    // Output is only offered while the generator is on.

    public long available() {
        // Flooring hands out only whole units, leaving any fraction in the buffer.
        return on() ? (long) Math.floor(this.energy) : 0;
    }

    public long draw(final long wanted, final boolean simulate) {
        // A negative request clamps to 0, so drawing never adds energy.
        final long given = Math.max(0, Math.min(wanted, available()));
        if (!simulate && given > 0) {
            this.energy -= given;
            setChanged();
        }
        return given;
    }

    @Override
    public double givable() {
        return on() ? this.energy : 0;
    }

    @Override
    public double give(final double wanted) {
        final double given = Math.max(0, Math.min(wanted, givable()));
        if (given > 0) {
            this.energy -= given;
            setChanged();
        }
        return given;
    }

    /**
     * Opens the machine UI for a player.
     *
     * @param player the player
     */
    public void open(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override
            public int get(final int index) {
                // Data slots come in groups of PARTS per long: 0-2 stored, 3-5 capacity, 6-8 rate,
                // 9-11 ticks left, then slot 12 for the on flag.
                return switch (index / NaquadahGeneratorMenu.PARTS) {
                    case 0 -> NaquadahGeneratorMenu.part((long) energy, index);
                    case 1 -> NaquadahGeneratorMenu.part((long) capacity(), index);
                    // The rate is sent in hundredths to survive as an integer; 24.0 becomes 2400.
                    case 2 -> NaquadahGeneratorMenu.part(Math.round(mark().settings().energyPerTick() * 100), index);
                    case 3 -> NaquadahGeneratorMenu.part(ticksLeft(), index);
                    default -> on() ? 1 : 0;
                };
            }

            @Override
            public void set(final int index, final int value) {
                // Read-only view: the toggle is the menu's button, not raw data.
            }

            @Override
            public int getCount() {
                return NaquadahGeneratorMenu.DATA;
            }
        };
        player.openMenu(new SimpleMenuProvider((id, inventory, p) ->
                new NaquadahGeneratorMenu(id, inventory, this, data), getBlockState().getBlock().getName()));
    }

    // Container -- only naquadah goes in.

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        return this.fuel.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(final int slot) {
        return this.fuel.get(slot);
    }

    @Override
    public ItemStack removeItem(final int slot, final int count) {
        final ItemStack taken = ContainerHelper.removeItem(this.fuel, slot, count);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        return ContainerHelper.takeItem(this.fuel, slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        this.fuel.set(slot, stack);
        // Clamps the stored stack after inserting, so an oversized stack is trimmed in place.
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        return fuelValue(stack) > 0;
    }

    @Override
    public boolean stillValid(final Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        this.fuel.clear();
    }

    @Override
    public int[] getSlotsForFace(final Direction side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(final int slot, final ItemStack stack, final @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(final int slot, final ItemStack stack, final Direction side) {
        // Automation may insert fuel but never pull it back out.
        return false;
    }

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // Dropping the fuel before removal keeps items from vanishing with the block; buffered
        // energy and fuelLeft are lost.
        if (this.level != null) {
            Containers.dropContents(this.level, pos, this);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.energy = input.getDoubleOr("energy", 0.0);
        this.fuelLeft = input.getDoubleOr("fuel_left", 0.0);
        // Clearing first ensures slots absent from the save end up empty, not holding stale
        // stacks.
        this.fuel.clear();
        ContainerHelper.loadAllItems(input, this.fuel);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("energy", this.energy);
        output.putDouble("fuel_left", this.fuelLeft);
        ContainerHelper.saveAllItems(output, this.fuel);
    }
}
