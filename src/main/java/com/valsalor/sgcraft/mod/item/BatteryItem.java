package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.mod.energy.FeRate;
import com.valsalor.sgcraft.mod.malp.MalpSettings;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A rechargeable battery: holds up to {@link #capacity()} of Gate Energy in its
 * {@link SGDataComponents#ENERGY} component. It powers MALPs and tablets, charges in a power unit,
 * a charger, from naquadah on the crafting grid or over Forge Energy, and a stack without the
 * component is empty.
 */
public final class BatteryItem extends Item {

    public BatteryItem(final Item.Properties properties) {
        super(properties);
    }

    /** The configured maximum a battery holds. Read live, so a change takes effect immediately. */
    public static long capacity() {
        // Capacity is read on every call, so energy stored above a lowered capacity is clamped
        // whenever it is read, not rewritten.
        return MalpSettings.current().batteryCapacity();
    }

    /**
     * A battery that reads full whatever the capacity is: it stores far more than any capacity,
     * and reads are clamped to the capacity.
     */
    public static ItemStack fullAtAnyCapacity() {
        final ItemStack stack = new ItemStack(SGItems.BATTERY);
        // Every read goes through kept, so this value reads as the capacity until setEnergy stores
        // a clamped amount.
        stack.set(SGDataComponents.ENERGY, Double.MAX_VALUE);
        return stack;
    }

    /** The energy in a battery stack, 0 for anything else. */
    public static double energy(final ItemStack stack) {
        // A battery without the component reads as 0.
        return stack.is(SGItems.BATTERY) ? BatteryItem.kept(stack.getOrDefault(SGDataComponents.ENERGY, 0.0)) : 0;
    }

    /** The energy a battery with these component changes holds. */
    public static double energy(final DataComponentPatch components) {
        // A patch answers null for a component it doesn't touch, and empty for one it removes.
        final Optional<? extends Double> stored = components.get(SGDataComponents.ENERGY);
        return stored == null || stored.isEmpty() ? 0 : BatteryItem.kept(stored.get().doubleValue());
    }

    /** Sets the energy, kept between 0 and the capacity. */
    public static void setEnergy(final ItemStack stack, final double energy) {
        stack.set(SGDataComponents.ENERGY, BatteryItem.kept(energy));
    }

    /**
     * Takes up to {@code amount} out of the battery.
     *
     * @return what was taken
     */
    public static double extract(final ItemStack stack, final double amount, final boolean simulate) {
        final double stored = BatteryItem.energy(stack);
        // A negative amount takes nothing. For example, asking for 500 from 300 takes 300.
        final double taken = Math.max(0, Math.min(amount, stored));
        if (!simulate && taken > 0) {
            BatteryItem.setEnergy(stack, stored - taken);
        }
        return taken;
    }

    /**
     * Puts up to {@code amount} into the battery.
     *
     * @return what it took
     */
    public static double insert(final ItemStack stack, final double amount, final boolean simulate) {
        // An empty slot or another item takes nothing, and never gains the component.
        if (!stack.is(SGItems.BATTERY)) {
            return 0;
        }
        final double stored = BatteryItem.energy(stack);
        // This is the room left. For example, at capacity 10,000 with 9,500 stored, an amount of
        // 1,000 takes 500. A capacity lowered below what is stored gives no room, so nothing is
        // taken.
        final double taken = Math.max(0, Math.min(amount, BatteryItem.capacity() - stored));
        if (!simulate && taken > 0) {
            BatteryItem.setEnergy(stack, stored + taken);
        }
        return taken;
    }

    /** How full the battery is, as a whole percent. */
    public static int percent(final ItemStack stack) {
        final long capacity = BatteryItem.capacity();
        // A capacity of zero or less reads as 0% instead of dividing by zero.
        return capacity <= 0 ? 0 : (int) Math.round(100.0 * BatteryItem.energy(stack) / capacity);
    }

    // Forge Energy: a battery is charged at the inward rate and drained at the outward one.

    /** The Forge Energy a battery with these component changes can give. */
    public static long fe(final DataComponentPatch components) {
        return FeRate.toFeOut(BatteryItem.energy(components));
    }

    /** The Forge Energy a full battery can give. */
    public static long feCapacity() {
        return FeRate.toFeOut(BatteryItem.capacity());
    }

    /**
     * How much Forge Energy, up to {@code most}, one battery holding {@code stored} can take in
     * ({@code in}) or give out.
     */
    public static long feMovable(final double stored, final long most, final boolean in) {
        // Inward, the room left is converted at the inward rate. Outward, the stored energy is
        // converted at the outward rate. The result stays between 0 and most, so a negative most
        // moves nothing.
        final long room = in ? FeRate.toFeIn(BatteryItem.capacity() - stored) : FeRate.toFeOut(stored);
        return Math.max(0, Math.min(most, room));
    }

    /** The energy a battery holding {@code stored} has once {@code fe} Forge Energy has moved in or out. */
    public static double afterFe(final double stored, final long fe, final boolean in) {
        // Forge Energy is converted at the rate for its direction, and then clamped, so any
        // overshoot past empty or full is lost.
        return BatteryItem.kept(in ? stored + FeRate.toGeIn(fe) : stored - FeRate.toGeOut(fe));
    }

    private static double kept(final double energy) {
        // The clamp to the capacity comes first, so a capacity below zero yields 0.
        return Math.max(0, Math.min(BatteryItem.capacity(), energy));
    }

    @Override
    public boolean isBarVisible(final ItemStack stack) {
        // Hidden when full, as a ZPM's is.
        return BatteryItem.energy(stack) < BatteryItem.capacity();
    }

    @Override
    public int getBarWidth(final ItemStack stack) {
        // 13 is the full bar width in pixels.
        return (int) Math.round(13 * BatteryItem.energy(stack) / BatteryItem.capacity());
    }

    @Override
    public int getBarColor(final ItemStack stack) {
        return 0xFF33CCFF;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final TooltipDisplay display, final Consumer<Component> consumer, final TooltipFlag type) {
        // Whole GE in the US locale, so 12500 always shows as "12,500".
        final NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
        consumer.accept(Component.translatableWithFallback("item.sgcraft.battery.energy", "Energy: %s of %s GE",
                format.format(Math.floor(BatteryItem.energy(stack))), format.format(BatteryItem.capacity())).withStyle(ChatFormatting.GRAY));
    }
}
