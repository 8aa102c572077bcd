package com.valsalor.sgcraft.mod.zpm;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.energy.GeStore;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A device holding Zero Point Modules, exposing their energy as a Ge store.
 *  Owned by whoever placed it. */
public final class ZpmDeviceBlockEntity extends BlockEntity implements GeStore {

    private final SimpleContainer zpms;
    private @Nullable UUID owner;

    public ZpmDeviceBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.ZPM_DEVICE, pos, state);
        // Slot count is fixed from the block at construction; if the block later differs, loaded
        // items past it are lost.
        this.zpms = new SimpleContainer(device(state).slots()) {
            @Override public boolean stillValid(final Player player) { return Container.stillValidBlockEntity(ZpmDeviceBlockEntity.this, player); }
            @Override public boolean canPlaceItem(final int slot, final ItemStack stack) { return ZpmItem.is(stack); }
            // One per slot, so held counts slots in use.
            @Override public int getMaxStackSize() { return 1; } // one module per slot
            @Override public void setChanged() {
                super.setChanged();
                // Every container edit, including loads and drains, passes through changed.
                ZpmDeviceBlockEntity.this.changed();
            }
        };
    }

    /** The device a block is; anything that isn't a device block counts as a hub. */
    public static ZpmDevice device(final BlockState state) {
        // A stray state falls back to hub, giving three slots and hub conversion.
        return state.getBlock() instanceof ZpmDeviceBlock block ? block.device() : ZpmDevice.HUB;
    }

    public ZpmDevice device() {
        return device(this.getBlockState());
    }

    public Container zpms() {
        return this.zpms;
    }

    /** Modules still charged. */
    public int loaded() {
        return Zpms.charged(this.zpms).size();
    }

    /** Raw Ge held in the modules, before the device's conversion. */
    public double stored() {
        return Zpms.energy(Zpms.charged(this.zpms));
    }

    /** What the device can deliver: the modules' energy up-converted, rounded down. */
    public long available() {
        // Example: 10.7 Ge across two charged hub modules gives floor(21.4) = 21.
        return (long) Math.floor(this.stored() * this.device().efficiency(this.loaded()));
    }

    public long draw(final long requested, final boolean simulate) {
        // The modules are raw Ge; the device delivers them at its conversion rate, so a hub pays
        // less module energy than a console for the same output.
        final long given = Math.max(0, Math.min(requested, this.available()));
        // Module energy paid is output divided by conversion. Example: a hub with two modules pays
        // 10 raw Ge for 20 output.
        if (!simulate && given > 0) this.drain(given / (double) this.device().efficiency(this.loaded()));
        return given;
    }

    @Override
    public double givable() {
        return this.stored() * this.device().efficiency(this.loaded());
    }

    @Override
    public double give(final double amount) {
        final double given = Math.max(0.0, Math.min(amount, this.givable()));
        // Same conversion as draw, but fractional amounts are allowed.
        if (given > 0.0) this.drain(given / this.device().efficiency(this.loaded()));
        return given;
    }

    /** Drains Ge out of the modules, and explodes if any of them were tainted. */
    private void drain(final double amount) {
        final List<ItemStack> charged = Zpms.charged(this.zpms);
        // Checked before draining, since draining can leave a tainted module uncharged.
        final boolean tainted = charged.stream().anyMatch(ZpmItem::tainted);
        Zpms.drain(charged, amount);
        this.zpms.setChanged(); // persists and refreshes the shown module count
        Zpms.showViewers(this.level, this.zpms);
        // The explosion follows every drain while a tainted module is charged, and it breaks
        // blocks.
        if (tainted && this.level instanceof ServerLevel level) {
            final float power = ZpmSettings.current().taintedExplosion();
            if (power > 0.0F) {
                level.explode(null, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5, power, true, Level.ExplosionInteraction.BLOCK);
            }
        }
    }

    /** Container changed: persist, and update how many modules the model shows. */
    private void changed() {
        this.setChanged();
        // The shown state is only updated on the server, and only while the block is still a
        // device.
        if (this.level == null || this.level.isClientSide() || !(this.getBlockState().getBlock() instanceof ZpmDeviceBlock block)) return;
        final BlockState shown = block.showing(this.getBlockState(), this.held());
        // Only writes the block when the state changed, which avoids needless block updates.
        if (shown != this.getBlockState()) this.level.setBlock(this.worldPosition, shown, Block.UPDATE_ALL);
    }

    private int held() {
        int held = 0;
        for (int slot = 0; slot < this.zpms.getContainerSize(); slot++) {
            // Counts any module, charged or empty, unlike loaded.
            if (!this.zpms.getItem(slot).isEmpty()) held++;
        }
        return held;
    }

    public void open(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override public int get(final int index) {
                // Index 3 is how many modules are charged; the others carry the stored energy
                // in 16-bit pieces.
                if (index == ZpmMenu.LOADED) return ZpmDeviceBlockEntity.this.loaded();
                // Indices 0 to 2 carry bits 0 to 47 of the whole stored Ge. Fractions are dropped,
                // and anything at or above 2^48 is lost.
                return (int) ((long) ZpmDeviceBlockEntity.this.stored() >>> (16 * index) & 0xFFFFL);
            }
            // Read-only; the client cannot write back.
            @Override public void set(final int index, final int value) {}
            @Override public int getCount() { return ZpmMenu.DATA; }
        };
        player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new ZpmMenu(id, inventory, this.zpms, data), this.getBlockState().getBlock().getName()));
    }

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        if (this.level != null) {
            // Modules drop as items before the links are cleared.
            Containers.dropContents(this.level, pos, this.zpms);
            // The block is going: break whatever links reference it.
            if (this.level.getServer() != null) {
                ZpmLinks.unlink(this.level.getServer(), GlobalPos.of(this.level.dimension(), pos));
            }
        }
    }

    /** Who owns the device; null until one has been recorded. */
    public @Nullable UUID owner() {
        return this.owner;
    }

    public void setOwner(final @Nullable UUID owner) {
        this.owner = owner;
        this.setChanged();
    }

    /** Whether the player may link to this device: it has no owner, they are its owner, or an admin. */
    public boolean mayLink(final Player player) {
        // Ownership and admin status are the only checks; an unowned device admits everyone.
        return this.owner == null || this.owner.equals(player.getUUID()) || SGPermissions.isAdmin(player);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // An absent owner loads as null, which makes the device unowned.
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        final NonNullList<ItemStack> items = NonNullList.withSize(this.zpms.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Slots are written through the container, so loading also fires changed.
        for (int slot = 0; slot < items.size(); slot++) this.zpms.setItem(slot, items.get(slot));
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        final NonNullList<ItemStack> items = NonNullList.withSize(this.zpms.getContainerSize(), ItemStack.EMPTY);
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, this.zpms.getItem(slot));
        ContainerHelper.saveAllItems(output, items);
        // The owner is written only when set, so the tag is absent for unowned devices.
        if (this.owner != null) output.store("owner", UUIDUtil.CODEC, this.owner);
    }
}
