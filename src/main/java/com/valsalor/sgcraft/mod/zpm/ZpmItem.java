/*
 * Keeps a ZPM's Gate Energy as a double in a data component, clamped to zero through the live
 * capacity whenever it is read or written. Tainting adds a marker component and forces the
 * enchantment glint. The bar and tooltip overrides read the same clamped energy, and both are
 * skipped for a tainted stack.
 */
package com.valsalor.sgcraft.mod.zpm;

import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A Zero Point Module. Holds up to {@link #capacity()} of Gate Energy. A tainted ZPM glints and hides its energy bar
 * and tooltip.
 */
public final class ZpmItem extends Item {

    /** The configured maximum Gate Energy held by a ZPM. Read live, so a change takes effect immediately. */
    public static long capacity() {
        // Looked up on every call, so stored amounts are absolute: after the capacity is lowered,
        // energy() reads an over-full stack as exactly capacity without rewriting it.
        return ZpmSettings.current().capacity();
    }

    public ZpmItem(final Item.Properties settings) {
        super(settings);
    }

    /** A fully charged ZPM, optionally tainted. */
    public static ItemStack full(final boolean tainted) {
        final ItemStack stack = new ItemStack(SGItems.ZPM);
        // The component holds a double, so the long capacity is widened before it is stored.
        stack.set(SGDataComponents.ZPM_ENERGY, (double) ZpmItem.capacity());
        if (tainted) ZpmItem.taint(stack);
        return stack;
    }

    public static boolean is(final ItemStack stack) {
        return stack.getItem() instanceof ZpmItem;
    }

    public static double energy(final ItemStack stack) {
        // A ZPM stack with no energy component counts as full, and any other item counts as empty.
        return ZpmItem.is(stack) ? Math.max(0, Math.min(ZpmItem.capacity(), stack.getOrDefault(SGDataComponents.ZPM_ENERGY, (double) ZpmItem.capacity()))) : 0;
    }

    public static void setEnergy(final ItemStack stack, final double amount) {
        // Clamped on write too, so draining past zero leaves 0 rather than a negative amount.
        stack.set(SGDataComponents.ZPM_ENERGY, Math.max(0, Math.min(ZpmItem.capacity(), amount)));
    }

    public static boolean tainted(final ItemStack stack) {
        return stack.has(SGDataComponents.ZPM_TAINTED);
    }

    public static void taint(final ItemStack stack) {
        stack.set(SGDataComponents.ZPM_TAINTED, Unit.INSTANCE);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    @Override
    public boolean isBarVisible(final ItemStack stack) {
        // A full ZPM shows no bar, like an undamaged tool.
        return !ZpmItem.tainted(stack) && ZpmItem.energy(stack) < ZpmItem.capacity();
    }

    @Override
    public int getBarWidth(final ItemStack stack) {
        // The bar is 13 pixels wide at most. For example, half of capacity gives round(6.5) = 7.
        return (int) Math.round(13 * ZpmItem.energy(stack) / ZpmItem.capacity());
    }

    @Override
    public int getBarColor(final ItemStack stack) {
        return 0xFFFF9900;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final TooltipDisplay display, final Consumer<Component> consumer, final TooltipFlag type) {
        if (ZpmItem.tainted(stack)) return;
        // Floored before formatting, so the tooltip never rounds up. For example, 1234567.9 is
        // shown as "1,234,567" with US grouping.
        consumer.accept(Component.translatableWithFallback("item.sgcraft.zpm.power", "Power: %s GE", NumberFormat.getIntegerInstance(Locale.US).format(Math.floor(ZpmItem.energy(stack)))).withStyle(ChatFormatting.GRAY));
    }
}
