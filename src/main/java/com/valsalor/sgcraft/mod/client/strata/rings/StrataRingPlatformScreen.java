/*
 * Builds the ring platform's menu view and keeps it in step with the menu. attach stores the
 * owning screen. build then creates four readout labels and a gauge that fills from the bottom
 * inside a bordered box, lays them out with the slot panel and captions, and wraps the content in
 * the screen's window. tick rereads the menu on each call and rewrites the label texts and the
 * gauge height. It does nothing until build has stored the menu and labels, so attach must come
 * before build, and build before tick has any effect.
 */
package com.valsalor.sgcraft.mod.client.strata.rings;

import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.rings.RingPlatformMenu;

import java.text.NumberFormat;
import java.util.Locale;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.api.theme.Paint;
import org.inspirenxe.strata.minecraft.MenuPanel;
import org.jspecify.annotations.Nullable;

/** Ring Platform on the Strata toolkit: the fuel gauge, stored charge, naquadah and transport counts, link state. */
public final class StrataRingPlatformScreen implements StrataMenuScreen.View<RingPlatformMenu> {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 166;

    // Where the slot panel starts, below the readouts.
    private static final float SLOTS_TOP = 56F;
    /**
     * Height given to the content panel in build, which is taller than HEIGHT.
     */
    private static final float CONTENT_HEIGHT = 218F;

    /**
     * Gauge position is measured from the top of the slot panel, so the inner area's top sits at
     * SLOTS_TOP + GAUGE_Y = 74.
     */
    private static final float GAUGE_X = 8F;
    private static final float GAUGE_Y = 18F;
    private static final float GAUGE_WIDTH = 10F;
    private static final float GAUGE_HEIGHT = 44F;
    private static final Paint GAUGE = Paint.solid(0xFF4FA3E0);

    /**
     * Locale.ROOT keeps grouping the same whatever the player's locale, e.g. 12345 becomes
     * "12,345".
     */
    private final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.ROOT);

    private @Nullable StrataMenuScreen<RingPlatformMenu, ?> screen;
    private @Nullable RingPlatformMenu menu;
    private @Nullable Label stored;
    private @Nullable Label naquadah;
    private @Nullable Label uses;
    private @Nullable Label linked;
    private @Nullable AnchorPanel gauge;

    @Override
    public void attach(final StrataMenuScreen<RingPlatformMenu, ?> screen) {
        this.screen = screen;
    }

    @Override
    public Component<?> build(final ComponentFactory factory, final RingPlatformMenu menu, final MenuPanel slots) {
        // The window is made from the attached screen, so attach must already have run.
        if (this.screen == null) {
            throw new IllegalStateException("Built before it was attached to its screen");
        }
        this.menu = menu;

        // Labels start empty and are filled by the tick call at the end of build.
        this.stored = StrataMenuScreen.label(factory, Text.empty(), 5F, 4F);
        this.naquadah = StrataMenuScreen.label(factory, Text.empty(), 5F, 16F);
        this.uses = StrataMenuScreen.label(factory, Text.empty(), 5F, 28F);
        this.linked = StrataMenuScreen.label(factory, Text.empty(), 5F, 40F);

        // Vertical fuel gauge, filling from the bottom.
        this.gauge = factory.anchorPanel().setBackground(GAUGE);
        // The gauge and its box are display only, so pointer hit tests skip them.
        this.gauge.setHitTestVisible(false);
        final AnchorPanel gaugeBox = factory.anchorPanel()
            .setBackground(SGStrata.BOX)
            .setBorder(SGStrata.BOX_BORDER)
            .add(this.gauge.setAnchor(Anchor.FILL)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.BOTTOM)
                .setHeight(0F));
        gaugeBox.setHitTestVisible(false);
        // Two extra pixels leave a one-pixel border on each side; the margin below offsets by one
        // pixel so the inner area lands exactly at GAUGE_X and SLOTS_TOP + GAUGE_Y.
        gaugeBox.setSize(GAUGE_WIDTH + 2F, GAUGE_HEIGHT + 2F);

        final AnchorPanel content = factory.anchorPanel()
            .add(slots.setAnchor(Anchor.TOP_LEFT).setMargin(0F, SLOTS_TOP, 0F, 0F))
            .add(this.stored)
            .add(this.naquadah)
            .add(this.uses)
            .add(this.linked)
            .add(SGStrata.line(factory, 5F, 52F, 5F))
            .add(gaugeBox.setAnchor(Anchor.TOP_LEFT).setMargin(GAUGE_X - 1F, SLOTS_TOP + GAUGE_Y - 1F, 0F, 0F))
            .add(StrataMenuScreen.label(factory, SGStrata.text("container.sgcraft.ring_platform.fuel", "Fuel")
                .color(0xFFFFFFFF), GAUGE_X + GAUGE_WIDTH + 8F, 70F))
            .add(StrataMenuScreen.label(factory, SGStrata.text("container.inventory", "Inventory")
                .color(0xFFFFFFFF), 8F, SLOTS_TOP + 73F));
        // Sized explicitly because the children are positioned only by margins.
        content.setSize(WIDTH, CONTENT_HEIGHT);

        // Fills every readout once so the window never opens with blank labels.
        this.tick();
        return screen.window(factory, SGStrata.of(screen.getTitle()).color(0xFFFFFFFF), content);
    }

    @Override
    public void tick() {
        final RingPlatformMenu menu = this.menu;
        // Returns quietly when called before build has created the labels and stored the menu.
        if (menu == null || this.stored == null || this.naquadah == null || this.uses == null
            || this.linked == null || this.gauge == null) {
            return;
        }
        this.stored.setText(StrataMenuScreen.text(0xFFAAAAAA, "container.sgcraft.ring_platform.stored", "%s/%s GE",
            StrataMenuScreen.value(this.numbers.format(menu.stored()), 0xFFFFFFFF),
            this.numbers.format(menu.capacity())));

        // Naquadah sits in the first four slots.
        int count = 0;
        // Sums the stack counts of the first four slots, e.g. 64 + 64 + 10 + 0 gives 138.
        for (int slot = 0; slot < 4; slot++) {
            count += menu.getSlot(slot).getItem().getCount();
        }
        this.naquadah.setText(StrataMenuScreen.text(0xFFAAAAAA, "container.sgcraft.ring_platform.naquadah",
            "Naquadah: %s", StrataMenuScreen.value(this.numbers.format(count), 0xFFFFFFFF)));
        this.uses.setText(StrataMenuScreen.text(0xFFAAAAAA, "container.sgcraft.ring_platform.uses",
            "Transports left: %s", StrataMenuScreen.value(this.numbers.format(menu.usesLeft()), 0xFFFFFF55)));

        this.linked.setText(menu.linked()
            ? SGStrata.text("container.sgcraft.ring_platform.linked", "Linked").color(0xFF55FFFF)
            : SGStrata.text("container.sgcraft.ring_platform.not_linked", "Not linked").color(0xFFFF5555));

        // Capacity is clamped to at least 1 so an empty capacity cannot divide by zero, and the
        // fill ratio is capped at 1 so excess charge cannot overflow the box. For example, 5,000
        // of 20,000 stored gives 0.25 × 44 = 11 pixels.
        final long capacity = Math.max(1L, menu.capacity());
        final double fill = Math.min(1.0, menu.stored() / (double) capacity);
        this.gauge.setHeight(Math.round(GAUGE_HEIGHT * fill));
    }
}
