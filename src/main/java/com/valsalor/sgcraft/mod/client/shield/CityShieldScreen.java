/*
 * Container screen for a city shield generator, showing the shield's status, three digit-only
 * boxes for its reach (width, above, below) and Activate, Apply and Deactivate buttons. Server
 * snapshots arrive through update(); the first one fills the boxes and unlocks the controls, and
 * from then on containerTick sends a REFRESH every REFRESH_TICKS ticks to get the next one. Each
 * button sends a CityAction carrying the box values clamped by value(). The labels work out
 * volume, energy per tick and run time from what is typed now, so the player sees the cost of a
 * size before applying it.
 */
package com.valsalor.sgcraft.mod.client.shield;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.shield.CityShieldMenu;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.shield.ShieldSettings;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

public final class CityShieldScreen extends AbstractContainerScreen<CityShieldMenu> {

  private static final int WIDTH = 260;
  private static final int HEIGHT = 296;
  private static final int REFRESH_TICKS = 20;
  private static final long TICKS_PER_SECOND = 20L;
  // Run-time units, largest first: months (30 d), weeks, days, hours, minutes, seconds.
  private static final long[] UNITS = {2_592_000L, 604_800L, 86_400L, 3_600L, 60L, 1L};
  private static final String[] UNIT_NAMES = {"mo", "w", "d", "h", "m", "s"};

  private static final int PANEL = 0xFFC6C6C6;
  private static final int EDGE = 0xFF555555;
  private static final int SLOT_EDGE = 0xFF373737;
  private static final int SLOT_INSIDE = 0xFF8B8B8B;
  private static final int TEXT = 0xFF404040;

  /**
   * Placeholder until the server's first snapshot; its numbers only seed the boxes, and known
   * stays false so every control stays disabled until update() runs.
   */
  private ShieldPayloads.CityState state =
      new ShieldPayloads.CityState(false, BlockPos.ZERO, false, 32, 24, 8, 128, 0.333, 0L, false, "");
  /**
   * Set by the first update(); updateButtons and containerTick both do nothing useful until it is
   * true.
   */
  private boolean known;
  private @Nullable EditBox width;
  private @Nullable EditBox above;
  private @Nullable EditBox below;
  private @Nullable Button raise;
  private @Nullable Button apply;
  private @Nullable Button lower;
  private int ticks;

  public CityShieldScreen(final CityShieldMenu menu, final Inventory inventory, final Component title) {
    super(menu, inventory, title, WIDTH, HEIGHT);
    this.inventoryLabelX = CityShieldMenu.INVENTORY_X;
    this.inventoryLabelY = HEIGHT - 95;
  }

  /**
   * Replaces the whole snapshot each time, but only the first call touches the boxes, so later
   * refreshes never overwrite what the player is typing.
   */
  public void update(final ShieldPayloads.CityState state) {
    this.state = state;
    if (!this.known) {
      // Fill the boxes once; after that they belong to the player.
      this.known = true;
      fill(this.width, state.width());
      fill(this.above, state.above());
      fill(this.below, state.below());
    }
    this.updateButtons();
  }

  private void fill(final @Nullable EditBox box, final int value) {
    if (box != null) {
      box.setValue(String.valueOf(value));
    }
  }

  @Override
  protected void init() {
    super.init();
    final int left = this.leftPos + 8;
    final int top = this.topPos;
    // Boxes built here take their values from the most recent snapshot held in state.
    this.width = this.field(left + 150, top + 40, this.state.width(), "width");
    this.above = this.field(left + 150, top + 60, this.state.above(), "above");
    this.below = this.field(left + 150, top + 80, this.state.below(), "below");

    // Three 78-wide buttons with 4-pixel gaps take 242 pixels, starting 8 pixels in from the
    // panel's left edge.
    final int y = top + 154;
    final int w = 78;
    this.raise = this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.city_shield.raise", "Activate"),
        button -> this.send(ShieldPayloads.CityAction.Kind.RAISE))
        .bounds(left, y, w, 20).build());
    this.apply = this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.city_shield.apply", "Apply"),
        button -> this.send(ShieldPayloads.CityAction.Kind.APPLY))
        .bounds(left + w + 4, y, w, 20).build());
    this.lower = this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.city_shield.lower", "Deactivate"),
        button -> this.send(ShieldPayloads.CityAction.Kind.LOWER))
        .bounds(left + 2 * (w + 4), y, w, 20).build());
    this.updateButtons();
  }

  private EditBox field(final int x, final int y, final int value, final String id) {
    final EditBox box = this.addRenderableWidget(new EditBox(this.font, x, y, 60, 16, Component.translatableWithFallback("screen.sgcraft.city_shield." + id, id)));
    // Three characters caps a typed reach at 999 before value() clamps it.
    box.setMaxLength(3);
    box.setValue(String.valueOf(value));
    // Strips anything that is not a digit; the setValue call fires this responder again with the
    // cleaned text, which then matches and stops.
    box.setResponder(text -> {
      final String digits = text.replaceAll("[^0-9]", "");
      if (!digits.equals(text)) {
        box.setValue(digits);
      }
    });
    return box;
  }

  /**
   * An empty or unparseable box falls back to the server's current value; otherwise the number is
   * clamped to CITY_MIN_RADIUS..maxRadius, so with a maxRadius of 128 a typed 500 becomes 128.
   */
  private int value(final @Nullable EditBox box, final int fallback) {
    if (box == null || box.getValue().isEmpty()) {
      return fallback;
    }
    try {
      return Math.max(ShieldSettings.CITY_MIN_RADIUS, Math.min(this.state.maxRadius(), Integer.parseInt(box.getValue())));
    } catch (final NumberFormatException ex) {
      return fallback;
    }
  }

  /**
   * Targets the generator position from the last snapshot, not the menu's block.
   */
  private void send(final ShieldPayloads.CityAction.Kind kind) {
    ClientPlatform.get().sendToServer(new ShieldPayloads.CityAction(
        this.state.generator(), kind,
        this.value(this.width, this.state.width()),
        this.value(this.above, this.state.above()),
        this.value(this.below, this.state.below())));
  }

  private void updateButtons() {
    // Raise is offered only while the shield is inactive, Lower only while active, and Apply
    // whenever the player has control; the boxes lock without control.
    final boolean control = this.known && this.state.control();
    if (this.raise != null) {
      this.raise.active = control && !this.state.active();
    }
    if (this.apply != null) {
      this.apply.active = control;
    }
    if (this.lower != null) {
      this.lower.active = control && this.state.active();
    }
    for (final EditBox box : new EditBox[] {this.width, this.above, this.below}) {
      if (box != null) {
        box.setEditable(control);
      }
    }
  }

  @Override
  protected void containerTick() {
    super.containerTick();
    // The short-circuit keeps ticks from counting until the first snapshot, so refreshes begin one
    // full interval after it arrives.
    if (this.known && ++this.ticks % REFRESH_TICKS == 0) {
      this.send(ShieldPayloads.CityAction.Kind.REFRESH);
    }
  }

  @Override
  public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
    super.extractBackground(graphics, mouseX, mouseY, a);
    final int x = this.leftPos;
    final int y = this.topPos;
    graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, EDGE);
    // Leaves a 2-pixel EDGE border around the PANEL fill.
    graphics.fill(x + 2, y + 2, x + this.imageWidth - 2, y + this.imageHeight - 2, PANEL);
    // Item bays: a darker border around a lighter well.
    for (final Slot slot : this.menu.slots) {
      // An 18-pixel square border one pixel outside each 16-pixel slot, with the lighter well
      // drawn over its inside.
      graphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, SLOT_EDGE);
      graphics.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT_INSIDE);
    }
  }

  @Override
  protected void extractLabels(final GuiGraphicsExtractor graphics, final int xm, final int ym) {
    final int left = 8;
    graphics.text(this.font, this.title, (this.imageWidth - this.font.width(this.title)) / 2, 8, TEXT, false);
    final Component status = this.state.active()
        ? Component.translatableWithFallback("screen.sgcraft.shield.active", "Shield Active")
        : Component.translatableWithFallback("screen.sgcraft.shield.inactive", "Shield Inactive");
    graphics.text(this.font, status, (this.imageWidth - this.font.width(status)) / 2, 19, this.state.active() ? 0xFF007F7F : TEXT, false);

    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.size", "Reach from the generator (blocks, up to %s)", this.state.maxRadius()), left, 30, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.width", "Width (all around)"), left, 44, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.above", "Above generator"), left, 64, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.below", "Below generator"), left, 84, TEXT, false);

    // Reads the boxes rather than the snapshot, so the figures below follow unapplied edits.
    final int w = this.value(this.width, this.state.width());
    final int a = this.value(this.above, this.state.above());
    final int b = this.value(this.below, this.state.below());
    final double volume = CityShieldBlockEntity.volume(w, a, b);
    // Cost scales linearly with volume: 2,000,000 blocks at an energyPerMillion of 0.333 gives
    // 0.666 per tick.
    final double tick = (volume / 1_000_000.0D) * this.state.energyPerMillion();
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.volume", "Volume (blocks): %s", String.format(Locale.ROOT, "%,d", Math.round(volume))), left, 102, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.cost", "Energy per tick: %s", String.format(Locale.ROOT, "%.3f", tick)), left, 114, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.energy", "Energy available: %s", String.format(Locale.ROOT, "%,d", this.state.available())), left, 126, this.state.available() > 0 ? 0xFF007F00 : 0xFFAA0000, false);
    // How long the available energy can carry this configuration.
    final long seconds = tick <= 0.0D ? -1L : (long) (this.state.available() / tick) / TICKS_PER_SECOND;
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.run_time", "Runs for: %s", tick <= 0.0D ? "-" : time(seconds)), left, 138, TEXT, false);
    graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.city_shield.zpms", "ZPMs"), CityShieldMenu.SLOTS_X, 173, TEXT, false);
    graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);

    if (!this.state.message().isEmpty()) {
      // Drawn just below the panel, outside the image area, with a shadow.
      graphics.text(this.font, this.state.message(), 0, this.imageHeight + 4, 0xFFFF6060, true);
    }
  }

  /**
   * Shows at most two units, starting at the largest non-zero one; after that the next unit is
   * shown even when it is zero. 3,600 gives "1h 0m"; 90,061 gives "1d 1h", dropping the minute and
   * second left over.
   */
  private static String time(final long seconds) {
    if (seconds <= 0) {
      return "0s";
    }
    final StringBuilder text = new StringBuilder();
    long remaining = seconds;
    int shown = 0;
    for (int i = 0; i < UNITS.length && shown < 2; i++) {
      final long count = remaining / UNITS[i];
      if (count > 0 || shown > 0) {
        if (shown > 0) {
          text.append(' ');
        }
        text.append(count).append(UNIT_NAMES[i]);
        remaining -= count * UNITS[i];
        shown++;
      }
    }
    return text.toString();
  }
}
