/*
 * Builds and refreshes the client window for a naquadah generator menu with the Strata component
 * library. The owning screen must call attach before build, because build throws without it and
 * wraps its content in that screen's window. build creates the labels, the on and off buttons and
 * the gauge, and keeps each in a field. It then calls tick once. Each later tick reads the menu's
 * on flag, stored energy, capacity, per-tick output and remaining ticks, then rewrites the texts,
 * the gauge height and which button is enabled.
 */
package com.valsalor.sgcraft.mod.client.strata.generator;

import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorMenu;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.api.theme.Paint;
import org.inspirenxe.strata.minecraft.MenuPanel;
import org.jspecify.annotations.Nullable;

public final class StrataGeneratorScreen implements StrataMenuScreen.View<NaquadahGeneratorMenu> {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 166;

    /**
     * The slot panel starts at this vertical offset, and the fuel label, gauge box and inventory
     * label are placed relative to it.
     */
    private static final float SLOTS_TOP = 56;
    /**
     * The content panel is sized WIDTH by this height, which is separate from HEIGHT.
     */
    private static final float CONTENT_HEIGHT = 218;

    private static final float GAUGE_X = 8;
    private static final float GAUGE_Y = 18;
    private static final float GAUGE_WIDTH = 10;
    private static final float GAUGE_HEIGHT = 44;
    private static final Paint GAUGE = Paint.solid(0xFF4FA3E0);

    /**
     * Locale.ROOT keeps number formatting the same whatever the player's locale is.
     */
    private final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.ROOT);

    /**
     * Set by attach and null until then, so build can check it.
     */
    private @Nullable StrataMenuScreen<NaquadahGeneratorMenu, ?> screen;
    private @Nullable NaquadahGeneratorMenu menu;

    /**
     * These stay null until build runs, and tick does nothing while any of them is null.
     */
    private @Nullable Label status;
    private @Nullable Label stored;
    private @Nullable Label output;
    private @Nullable Label lasts;
    private @Nullable AnchorPanel gauge;
    private @Nullable Button on;
    private @Nullable Button off;

    @Override
    public void attach(final StrataMenuScreen<NaquadahGeneratorMenu, ?> screen) {
        this.screen = screen;
    }

    @Override
    public Component<?> build(
            final ComponentFactory factory, final NaquadahGeneratorMenu menu, final MenuPanel slots) {
        if (this.screen == null) {
            throw new IllegalStateException("Built before it was attached to its screen");
        }
        this.menu = menu;

        status = StrataMenuScreen.label(factory, Text.empty(), 5, 4);
        stored = StrataMenuScreen.label(factory, Text.empty(), 5, 20);
        output = StrataMenuScreen.label(factory, Text.empty(), 5, 32);
        lasts = StrataMenuScreen.label(factory, Text.empty(), 5, 44);

        this.on = SGStrata.button(
                factory, SGStrata.text("container.sgcraft.naquadah_generator.switch_on", "On"), 36, this::toggle);
        this.off = SGStrata.button(
                factory, SGStrata.text("container.sgcraft.naquadah_generator.switch_off", "Off"), 36, this::toggle);

        // The gauge is a box whose fill rises from the bottom
        this.gauge = factory.anchorPanel().setBackground(GAUGE);
        // Taking the fill out of hit testing lets pointer input pass through the gauge.
        this.gauge.setHitTestVisible(false);
        // The fill stretches across the box but is bottom-aligned and starts at height 0, so tick
        // only has to change its height.
        final var gaugeBox = factory.anchorPanel().setBackground(SGStrata.BOX).setBorder(SGStrata.BOX_BORDER)
                .add(this.gauge.setAnchor(Anchor.FILL).setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.BOTTOM)
                        .setHeight(0));
        gaugeBox.setHitTestVisible(false);
        // The box is two pixels larger than the fill in each direction, leaving a one-pixel
        // border, and its left margin is shifted by one to match.
        gaugeBox.setSize(GAUGE_WIDTH + 2, GAUGE_HEIGHT + 2);

        final float top = SLOTS_TOP;
        final var content = factory.anchorPanel()
                .add(slots.setAnchor(Anchor.TOP_LEFT).setMargin(0, top, 0, 0))
                .add(status)
                .add(this.on.setAnchor(Anchor.TOP_RIGHT).setMargin(0, 0, 52 - 11, 0))
                .add(this.off.setAnchor(Anchor.TOP_RIGHT).setMargin(0, 0, 6 - 3, 0))
                .add(stored)
                .add(output)
                .add(lasts)
                // A divider under the status block
                .add(SGStrata.line(factory, 5, 52, 5))
                // The gauge: the box left of the fuel label; its fill rises from the box's bottom
                .add(gaugeBox.setAnchor(Anchor.TOP_LEFT).setMargin(GAUGE_X - 1, top + 17, 0, 0))
                .add(StrataMenuScreen.label(factory, SGStrata.text("container.sgcraft.naquadah_generator.fuel", "Fuel").color(0xFFFFFFFF), 26, top + 14))
                .add(StrataMenuScreen.label(factory, SGStrata.text("container.inventory", "Inventory").color(0xFFFFFFFF), 8, top + 73));
        content.setSize(WIDTH, CONTENT_HEIGHT);

        // Filling the labels now keeps them from showing empty text until the first tick.
        this.tick();

        return this.screen.window(factory, SGStrata.of(this.screen.getTitle()).color(0xFFFFFFFF), content);
    }

    private void toggle() {
        final var minecraft = Minecraft.getInstance();
        // A click is ignored before build has stored the menu or when the client has no game mode.
        if (this.menu != null && minecraft.gameMode != null) {
            // Both buttons send the same button id 0, so they differ only in which one is enabled.
            minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
        }
    }

    @Override
    public void tick() {
        final var menu = this.menu;
        if (menu == null
                || this.status == null
                || this.stored == null
                || this.output == null
                || this.lasts == null
                || this.gauge == null
                || this.on == null
                || this.off == null) {
            return;
        }

        final var switchedOn = menu.on();
        // Switched on with no stored energy and no ticks left shows "No fuel" instead of
        // "Running".
        final var running = switchedOn && (menu.stored() > 0 || menu.ticksLeft() > 0);
        final var state = !switchedOn
                ? SGStrata.text("container.sgcraft.naquadah_generator.off", "Switched off").color(0xFFAAAAAA)
                : running
                        ? SGStrata.text("container.sgcraft.naquadah_generator.running", "Running").color(0xFF55FFFF)
                        : SGStrata.text("container.sgcraft.naquadah_generator.no_fuel", "No fuel").color(0xFFFF5555);

        this.status.setText(SGStrata.text("container.sgcraft.naquadah_generator.status", "Status").append(": ")
                .color(0xFFFFFFFF).append(state));
        this.stored.setText(StrataMenuScreen.text(0xFFAAAAAA,
                "container.sgcraft.naquadah_generator.stored",
                "%s/%s GE",
                StrataMenuScreen.value(this.numbers.format(menu.stored()), 0xFFFFFFFF),
                this.numbers.format(menu.capacity())));
        this.output.setText(StrataMenuScreen.text(0xFFAAAAAA,
                "container.sgcraft.naquadah_generator.output",
                "Makes %s GE a tick",
                StrataMenuScreen.value(decimal(menu.perTick()), 0xFFFFFF55)));

        // At 20 ticks a second with truncating division, 1250 ticks gives 62 seconds, shown as "1m
        // 2s".
        final long seconds = menu.ticksLeft() / 20;
        // The time is drawn in red once it has dropped below one second.
        this.lasts.setText(StrataMenuScreen.text(0xFFAAAAAA,
                "container.sgcraft.naquadah_generator.lasts",
                "Fuel lasts %s",
                StrataMenuScreen.value(duration(seconds), seconds > 0 ? 0xFFFFFFFF : 0xFFFF5555)));

        // The gauge fills against the buffer's capacity
        final long capacity = Math.max(1, menu.capacity());
        // Capacity is clamped to at least 1 to avoid dividing by zero, and the ratio is capped at
        // 1. For example, 300 stored of 1000 gives 0.3 × 44 = 13.2, which rounds to 13 pixels.
        this.gauge.setHeight((float) Math.round(GAUGE_HEIGHT * Math.min(1.0, menu.stored() / (double) capacity)));

        // Only the button for the state the generator is not in can be pressed.
        this.on.setEnabled(!switchedOn);
        this.off.setEnabled(switchedOn);
    }

    private static String decimal(final double value) {
        // Whole values drop the fraction, so 4.0 prints "4" and 2.5 prints "2.50".
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * For example, 3725 gives "1h 2m" with the seconds dropped, 75 gives "1m 15s", and 40 gives
     * "40s".
     */
    private static String duration(final long seconds) {
        final long hours = seconds / 3600;
        final long minutes = (seconds / 60) % 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes > 0 ? minutes + "m " + (seconds % 60) + "s" : seconds + "s";
    }
}
