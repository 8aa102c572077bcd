/*
 * Non-pausing screen that controls the shield of a gate near a console, driven by ConsoleState
 * snapshots from the server. The Raise and Lower buttons send a ConsoleAction for the snapshot's
 * console position, and tick() asks for a fresh snapshot every REFRESH_TICKS ticks, starting as
 * soon as the screen opens. update() swaps in the new snapshot and re-evaluates the buttons.
 * Rendering shows the gate's address, its glyphs and a status line, or a notice when no gate is
 * within range.
 */
package com.valsalor.sgcraft.mod.client.shield;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A control panel for the shield of a nearby gate.
 */
public final class ShieldConsoleScreen extends Screen {

  private static final int WIDTH = 200;
  private static final int REFRESH_TICKS = 10;

  private ShieldPayloads.ConsoleState state;
  private @Nullable Button raise;
  private @Nullable Button lower;
  private int ticks;

  public ShieldConsoleScreen(final ShieldPayloads.ConsoleState state) {
    super(Component.translatableWithFallback("block.sgcraft.shield_console", "Shield Console"));
    this.state = state;
  }

  public void update(final ShieldPayloads.ConsoleState state) {
    this.state = state;
    this.updateButtons();
  }

  @Override
  protected void init() {
    final int left = this.width / 2 - WIDTH / 2;
    final int y = this.height / 2 + 16;
    this.raise = this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.gdo.raise_shield", "Activate Shield"),
        button -> this.send(ShieldPayloads.ConsoleAction.Kind.RAISE))
        .bounds(left, y, WIDTH / 2 - 2, 20).build());
    this.lower = this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.gdo.lower_shield", "Deactivate Shield"),
        button -> this.send(ShieldPayloads.ConsoleAction.Kind.LOWER))
        .bounds(left + WIDTH / 2 + 2, y, WIDTH / 2 - 2, 20).build());
    this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.close", "Close"), button -> this.onClose())
        .bounds(this.width / 2 - 50, y + 28, 100, 20).build());
    this.updateButtons();
  }

  private void send(final ShieldPayloads.ConsoleAction.Kind kind) {
    ClientPlatform.get().sendToServer(new ShieldPayloads.ConsoleAction(this.state.console(), kind));
  }

  private void updateButtons() {
    // Without a gate the iris reads -1, which matches neither state, so both buttons stay
    // disabled; Raise needs an open iris and Lower a closed one.
    final int iris = this.state.gate().map(ToolPayloads.GateInfo::iris).orElse(-1);
    if (this.raise != null) {
      this.raise.active = this.state.control() && iris == IrisState.OPEN.ordinal();
    }
    if (this.lower != null) {
      this.lower.active = this.state.control() && iris == IrisState.CLOSED.ordinal();
    }
  }

  @Override
  public void tick() {
    if (++this.ticks % REFRESH_TICKS == 0) {
      this.send(ShieldPayloads.ConsoleAction.Kind.REFRESH);
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    final int x = this.width / 2;
    final int top = this.height / 2 - 50;
    graphics.centeredText(this.font, this.title, x, top, 0xFFFFFFFF);

    if (this.state.gate().isEmpty()) {
      graphics.centeredText(this.font, Component.translatableWithFallback("screen.sgcraft.shield.no_gate", "No gate with a shield within %s blocks", this.state.range()), x, top + 30, 0xFFFF6060);
    } else {
      final var gate = this.state.gate().get();
      if (!gate.address().isEmpty()) {
        graphics.centeredText(this.font, gate.address(), x, top + 14, 0xFF8FB8FF);
        // The glyph line only appears when the address text parses.
        Address.parse(gate.address()).ifPresent(address ->
            graphics.centeredText(this.font, GlyphText.of(address, PddScreen.style(gate)), x, top + 26, 0xFFFFFFFF));
      }
      // Math.max maps a negative iris value to the first IrisState constant.
      final IrisState iris = IrisState.values()[Math.max(0, gate.iris())];
      final Component status = this.state.control()
          ? SGIris.shieldText(iris)
          : Component.translatableWithFallback("screen.sgcraft.shield.no_access", "You don't have access to this gate's shield");
      // Red without access, cyan while the iris is closed, grey in any other state.
      final int color = !this.state.control() ? 0xFFFF6060 : iris == IrisState.CLOSED ? 0xFF55FFFF : 0xFFAAAAAA;
      graphics.centeredText(this.font, status, x, top + 42, color);
    }

    if (!this.state.message().isEmpty()) {
      graphics.centeredText(this.font, this.state.message(), x, this.height - 28, 0xFFFF6060);
    }
  }
}
