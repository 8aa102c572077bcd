/*
 * Tracks whether a computer is switched on, whether its last power bill was paid, whether it asks
 * for power, and who owns it. pay settles the bill by charging energyPerTick times CHECK_TICKS
 * from nearby GeStore block entities, which stores collects. It draws anything only when the total
 * the stores report as givable covers the whole amount. Switching the computer on or changing
 * requiresPower runs pay at once. load and save persist all four fields, while write copies only
 * on and powered into a tag.
 */
package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.energy.GeStore;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A computer's power standing: its owner, and its power bill accounted a whole check period at a time. */
public final class ComputerPower {

    /**
     * Length of one billing period in ticks, which pay charges all at once. For example, the
     * default 0.05 per tick comes to 0.05 × 20 = 1.0 per period.
     */
    public static final int CHECK_TICKS = 20;

    /**
     * The fields start on, unpowered and requiring power, which are the same values load falls
     * back to when a key is absent.
     */
    private boolean on = true;
    private boolean powered;
    private boolean requiresPower = true;
    private @Nullable UUID owner;

    public boolean on() {
        return this.on;
    }

    public boolean powered() {
        return this.powered;
    }

    public boolean requiresPower() {
        return this.requiresPower;
    }

    /**
     * Paying right after the flag is stored means that turning the requirement off on a computer
     * that is on marks it powered immediately.
     */
    public void setRequiresPower(final Level level, final BlockPos pos, final boolean requiresPower) {
        this.requiresPower = requiresPower;
        this.pay(level, pos);
    }

    public @Nullable UUID owner() {
        return this.owner;
    }

    public void setOwner(final @Nullable UUID owner) {
        this.owner = owner;
    }

    /** Whether the computer is both on and powered. */
    public boolean running() {
        return this.on && this.powered;
    }

    /**
     * Switching off leaves powered as it was, and only switching on settles a bill.
     */
    public void setOn(final Level level, final BlockPos pos, final boolean on) {
        this.on = on;
        if (on) {
            this.pay(level, pos);
        }
    }

    /** Pays for one check period of power, returning whether the powered standing just changed. */
    public boolean pay(final Level level, final BlockPos pos) {
        // A computer that is off pays nothing, keeps its powered flag and reports no change.
        if (!this.on) {
            return false;
        }
        final ComputerSettings settings = ComputerSettings.current();
        final boolean was = this.powered;
        final double due = settings.energyPerTick() * CHECK_TICKS;
        // The computer counts as powered without drawing anything when the server or the computer
        // itself waives power, or when the price per period is zero or less.
        if (!settings.requiresPower() || !this.requiresPower || due <= 0) {
            this.powered = true;
            return this.powered != was;
        }
        final List<GeStore> stores = stores(level, pos, settings.powerReach());
        double givable = 0;
        for (final GeStore store : stores) {
            givable += store.givable();
        }
        // The assignment sits inside the condition: powered becomes whether the stores can cover
        // due, and energy is drawn only in that case, in the order stores returned. For example,
        // with due 1.0 and two stores giving 0.6 and 0.7, the total 1.3 passes. If the first store
        // gives 0.6, left is 0.4 and the second is asked for 0.4.
        if (this.powered = givable >= due) {
            double left = due;
            for (final GeStore store : stores) {
                // The loop stops as soon as the bill is covered, so stores further down the list
                // are not asked.
                if (left <= 0) {
                    break;
                }
                left -= store.give(left);
            }
        }
        return this.powered != was;
    }

    // Power units first, then loaded ZPM devices, each nearest first.
    private static List<GeStore> stores(final Level level, final BlockPos pos, final int reach) {
        final List<BlockEntity> units = new ArrayList<>();
        final List<BlockEntity> devices = new ArrayList<>();
        // Scans the cube of side 2 × reach + 1 around pos. For example, reach 6 covers 13 × 13 ×
        // 13 = 2197 positions. Positions in unloaded chunks are skipped.
        for (final BlockPos at : BlockPos.betweenClosed(pos.offset(-reach, -reach, -reach), pos.offset(reach, reach, reach))) {
            if (!level.isLoaded(at)) {
                continue;
            }
            final BlockEntity candidate = level.getBlockEntity(at);
            if (candidate instanceof PowerUnitBlockEntity) {
                units.add(candidate);
            } else if (candidate instanceof ZpmDeviceBlockEntity device && device.loaded() > 0) {
                devices.add(candidate);
            }
        }
        // Distance is squared distance from the computer's position, which gives the same order as
        // true distance.
        final Comparator<BlockEntity> nearest = Comparator.comparingDouble(e -> e.getBlockPos().distSqr(pos));
        units.sort(nearest);
        devices.sort(nearest);
        final List<GeStore> stores = new ArrayList<>();
        for (final BlockEntity unit : units) {
            // The casts rely on both block entity types being GeStore. Units are added before
            // devices, so devices are charged only for what the units cannot give.
            stores.add((GeStore) unit);
        }
        for (final BlockEntity device : devices) {
            stores.add((GeStore) device);
        }
        return stores;
    }

    public void load(final ValueInput input) {
        this.on = input.getBooleanOr("on", true);
        this.powered = input.getBooleanOr("powered", false);
        this.requiresPower = input.getBooleanOr("requires_power", true);
        // A missing owner key reads back as null, which leaves the computer ownerless.
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
    }

    public void save(final ValueOutput output) {
        output.putBoolean("on", this.on);
        output.putBoolean("powered", this.powered);
        output.putBoolean("requires_power", this.requiresPower);
        // A null owner is left out of the output entirely, and load turns the absent key back into
        // null.
        if (this.owner != null) {
            output.store("owner", UUIDUtil.CODEC, this.owner);
        }
    }

    /**
     * Only on and powered are copied into the tag, and the owner and requiresPower stay out of it.
     */
    public void write(final CompoundTag tag) {
        tag.putBoolean("on", this.on);
        tag.putBoolean("powered", this.powered);
    }
}
