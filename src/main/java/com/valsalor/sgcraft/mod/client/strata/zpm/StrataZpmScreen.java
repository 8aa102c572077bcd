/*
 * Builds and refreshes the client view of the ZPM container menu on the Strata UI toolkit. The
 * owning StrataMenuScreen must call attach before build, or build throws. build stores the menu
 * and the two power labels in fields, lays out the slot panel, headings and a divider in a
 * fixed-size anchor panel, and wraps it in the screen's window. tick rewrites both labels from the
 * menu's current values, and it returns early until build has stored the menu and labels.
 */
package com.valsalor.sgcraft.mod.client.strata.zpm;

import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.zpm.ZpmMenu;

import java.text.NumberFormat;
import java.util.Locale;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.minecraft.MenuPanel;
import org.jspecify.annotations.Nullable;

/**
 * Strata view for the ZPM menu: slots, available power and optimization factor,
 * with the power lines re-read from the menu each tick.
 */
public final class StrataZpmScreen implements StrataMenuScreen.View<ZpmMenu> {

  public static final int WIDTH = 256;
  public static final int HEIGHT = 208;

  /**
   * The content panel is 8 pixels shorter than the screen, so 208 - 8 = 200.
   */
  private static final float CONTENT_HEIGHT = HEIGHT - 8;

  /**
   * Integer formatting with US grouping, so a stored value of 1234567 renders as 1,234,567
   * whatever the client locale is.
   */
  private final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.US);

  private @Nullable StrataMenuScreen<ZpmMenu, ?> screen;
  private @Nullable ZpmMenu menu;
  private @Nullable Label available;
  private @Nullable Label efficiency;

  @Override
  public void attach(final StrataMenuScreen<ZpmMenu, ?> screen) {
    this.screen = screen;
  }

  @Override
  public Component<?> build(final ComponentFactory factory, final ZpmMenu menu, final MenuPanel slots) {
    if (this.screen == null) {
      throw new IllegalStateException("Built before it was attached to its screen");
    }
    this.menu = menu;
    // More than one ZPM slot switches the slot heading to the plural key and shifts it 3 pixels
    // right, and tick uses the same test for the optimization line.
    final boolean hub = menu.zpmSlots() > 1;

    this.available = factory.label("").setTextScale(1.2F).setTextAlignment(HorizontalAlignment.CENTER);
    // Both labels have hit testing turned off, so they only display text.
    this.available.setHitTestVisible(false);
    this.efficiency = factory.label("").setTextAlignment(HorizontalAlignment.CENTER);
    this.efficiency.setHitTestVisible(false);

    final Text slotsLabel = hub ? SGStrata.text("container.sgcraft.zpm.slots", "ZPM Slots")
        : SGStrata.text("container.sgcraft.zpm.slot", "ZPM");
    final AnchorPanel content = factory.anchorPanel()
        .add(slots.setAnchor(Anchor.TOP_LEFT))
        .add(this.available.setAnchor(Anchor.TOP_CENTER).setMargin(0F, 6F, 0F, 0F).setWidth(WIDTH))
        .add(this.efficiency.setAnchor(Anchor.TOP_CENTER).setMargin(0F, 22F, 0F, 0F).setWidth(WIDTH))
        .add(SGStrata.line(factory, 10F, 36F, 10F))
        .add(StrataMenuScreen.label(factory, slotsLabel.color(0xFFFFFFFF), 120 + (hub ? 3 : 0), 42F))
        .add(StrataMenuScreen.label(factory, SGStrata.text("container.inventory", "Inventory").color(0xFFFFFFFF), 48F, 113F));
    content.setSize(WIDTH, CONTENT_HEIGHT);

    // Filling the labels once here lets the first frame show real values instead of the empty
    // strings the labels were created with.
    this.tick();
    return this.screen.window(factory, SGStrata.of(this.screen.getTitle()).color(0xFFFFFFFF), content);
  }

  @Override
  public void tick() {
    final ZpmMenu menu = this.menu;
    if (menu == null || this.available == null || this.efficiency == null) {
      return;
    }
    // Stored power is shown cyan when it is above zero and red at zero or below.
    this.available.setText(StrataMenuScreen.text(0xFFAAAAAA, "container.sgcraft.zpm.available", "Available Power: %s GE",
        StrataMenuScreen.value(this.numbers.format(menu.stored()), menu.stored() > 0 ? 0xFF55FFFF : 0xFFFF5555)));
    final int loaded = menu.loaded();
    // The optimization line appears only on a multi-slot menu with more than one ZPM loaded, and
    // the multiplier is the loaded count, so 3 loaded reads x3. In every other case the line is
    // set to empty text.
    this.efficiency.setText(menu.zpmSlots() > 1 && loaded > 1
        ? StrataMenuScreen.text(0xFFAAAAAA, "container.sgcraft.zpm.efficiency", "Optimization factor: x%s",
        StrataMenuScreen.value(loaded, 0xFFFFFF55))
        : Text.empty());
  }
}
