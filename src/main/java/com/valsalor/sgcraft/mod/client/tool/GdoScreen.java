/*
 * Remote-control screen for the player's local gate and, when the snapshot includes one, the gate
 * at the far end, drawn as two side-by-side panels. A ToolPayloads.GdoState snapshot is held in
 * state, replaced through update, and decides both what is rendered and which buttons are visible
 * and active. Each button sends a GdoAction made of the local gate's position and an action kind,
 * and tick sends REFRESH every 10 ticks. Any server message is drawn in red near the bottom.
 */
package com.valsalor.sgcraft.mod.client.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/// A remote for the player's gate and, while a wormhole is open, the gate at the far end: shows
/// both and opens or closes their irises with `GdoAction`.
public final class GdoScreen extends Screen {

  private static final int PANEL = 180;
  private static final int REFRESH_TICKS = 10; // twice a second

  private ToolPayloads.GdoState state;
  private @Nullable Button openLocal;
  private @Nullable Button closeLocal;
  private @Nullable Button disconnect;
  private @Nullable Button openRemote;
  private @Nullable Button closeRemote;
  /**
   * Counter for the periodic refresh. The first REFRESH goes out on the 10th tick.
   */
  private int ticks;

  public GdoScreen(final ToolPayloads.GdoState state) {
    super(Component.translatableWithFallback("screen.sgcraft.gdo", "GDO"));
    this.state = state;
  }

  /// Applies a fresh probe, re-evaluating which controls apply.
  public void update(final ToolPayloads.GdoState state) {
    this.state = state;
    this.updateButtons();
  }

  @Override
  protected void init() {
    // The local button pair ends 10 pixels left of center, and the remote pair starts 10 pixels
    // right of it. Two 88-wide buttons at +0 and +92 span the 180-pixel panel.
    final int localX = this.width / 2 - PANEL - 10;
    final int remoteX = this.width / 2 + 10;
    final int y = this.height / 2 + 10;

    this.openLocal = this.addRenderableWidget(button("screen.sgcraft.gdo.open", "Open Iris", localX, y,
        ToolPayloads.GdoAction.Kind.OPEN_LOCAL));
    this.closeLocal = this.addRenderableWidget(button("screen.sgcraft.gdo.close", "Close Iris", localX + 90 + 2, y,
        ToolPayloads.GdoAction.Kind.CLOSE_LOCAL));
    // Disconnect spans the full panel width, one row below the local iris pair.
    this.disconnect = this.addRenderableWidget(Button.builder(
        Component.translatableWithFallback("screen.sgcraft.gdo.disconnect", "Disconnect"),
        b -> this.send(ToolPayloads.GdoAction.Kind.DISCONNECT)).bounds(localX, y + 24, PANEL, 20).build());
    this.openRemote = this.addRenderableWidget(button("screen.sgcraft.gdo.open", "Open Iris", remoteX, y,
        ToolPayloads.GdoAction.Kind.OPEN_REMOTE));
    this.closeRemote = this.addRenderableWidget(button("screen.sgcraft.gdo.close", "Close Iris", remoteX + 90 + 2, y,
        ToolPayloads.GdoAction.Kind.CLOSE_REMOTE));
    this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.close", "Close"), b -> this.onClose())
        .bounds(this.width / 2 - 50, this.height - 28, 100, 20).build());
    this.updateButtons();
  }

  private Button button(final String key, final String fallback, final int x, final int y,
                        final ToolPayloads.GdoAction.Kind kind) {
    return Button.builder(Component.translatableWithFallback(key, fallback), b -> this.send(kind))
        .bounds(x, y, 88, 20).build();
  }

  private void send(final ToolPayloads.GdoAction.Kind kind) {
    // Every action, including the remote iris actions and refresh, is sent with the local gate's
    // position.
    ClientPlatform.get().sendToServer(new ToolPayloads.GdoAction(this.state.local().pos(), kind));
  }

  /// Shows an iris pair's open/close buttons from one gate's state, or hides them when there is none.
  /// Switches to the shield's deactivate/activate wording on a shielded gate.
  private static void irisButtons(final @Nullable Button open, final @Nullable Button close,
                                  final ToolPayloads.@Nullable GateInfo gate) {
    // A missing gate leaves both buttons hidden. Iris values are compared with IrisState ordinals,
    // so GateInfo.iris has to follow the enum's order.
    final int iris = gate == null ? ToolPayloads.GateInfo.NO_IRIS : gate.iris();
    final boolean shield = gate != null && gate.shield();
    if (open != null) {
      open.visible = gate != null;
      open.active = iris == IrisState.CLOSED.ordinal(); // only a fully closed iris can be opened
      open.setMessage(shield
          ? Component.translatableWithFallback("screen.sgcraft.gdo.lower_shield", "Deactivate Shield")
          : Component.translatableWithFallback("screen.sgcraft.gdo.open", "Open Iris"));
    }
    if (close != null) {
      close.visible = gate != null;
      // Close is enabled only when the iris value equals the OPEN ordinal.
      close.active = iris == IrisState.OPEN.ordinal();
      close.setMessage(shield
          ? Component.translatableWithFallback("screen.sgcraft.gdo.raise_shield", "Activate Shield")
          : Component.translatableWithFallback("screen.sgcraft.gdo.close", "Close Iris"));
    }
  }

  private void updateButtons() {
    irisButtons(this.openLocal, this.closeLocal, this.state.local());
    irisButtons(this.openRemote, this.closeRemote, this.state.remote().orElse(null));
    if (this.disconnect != null) {
      // Show disconnect only while the gate is opening or connected; the server decides whether
      // it is allowed.
      final String status = this.state.local().state();
      this.disconnect.visible = status.equals("opening") || status.equals("connected");
      this.disconnect.active = this.state.canDisconnect();
    }
  }

  @Override
  public void tick() {
    ++this.ticks;
    if (this.ticks % REFRESH_TICKS == 0) {
      this.send(ToolPayloads.GdoAction.Kind.REFRESH);
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

    // The panels are centered at width/2 - 100 and width/2 + 100. The button rows in init span
    // width/2 - 190 to width/2 - 10 and width/2 + 10 to width/2 + 190, so each row is centered
    // under its panel.
    final int localX = this.width / 2 - PANEL / 2 - 10;
    final int remoteX = this.width / 2 + PANEL / 2 + 10;
    // Panel text starts 60 pixels above the middle, and its last line at top + 54 sits just above
    // the buttons at middle + 10.
    final int top = this.height / 2 - 60;
    panel(graphics, localX, top, Component.translatableWithFallback("screen.sgcraft.gdo.local", "This gate"), this.state.local());
    if (this.state.remote().isPresent()) {
      panel(graphics, remoteX, top, Component.translatableWithFallback("screen.sgcraft.gdo.remote", "The other end"),
          this.state.remote().get());
    } else {
      graphics.centeredText(this.font, Component.translatableWithFallback("screen.sgcraft.gdo.no_wormhole", "No wormhole open"),
          remoteX, top + 30, 0xFF808080);
    }
    if (!this.state.message().isEmpty()) {
      graphics.centeredText(this.font, this.state.message(), this.width / 2, this.height - 44, 0xFFFF6060);
    }
  }

  private void panel(final GuiGraphicsExtractor graphics, final int x, final int top, final Component heading,
                     final ToolPayloads.GateInfo gate) {
    graphics.centeredText(this.font, heading, x, top, 0xFFFFFFFF);
    // Gates with no address show a placeholder instead of an empty line.
    graphics.centeredText(this.font, gate.address().isEmpty() ? "????-???-??" : gate.address(), x, top + 14, 0xFF8FB8FF);
    Address.parse(gate.address())
        .ifPresent(address -> graphics.centeredText(this.font, GlyphText.of(address, PddScreen.style(gate)), x, top + 26, 0xFFFFFFFF));

    // The iris line shows no-iris text, or shield wording on a shielded gate, or otherwise the
    // IrisState name in lower case, so CLOSED reads "Iris: closed". Any value other than NO_IRIS
    // is used as an index into IrisState.values(), so it has to be a valid ordinal.
    final Component iris = gate.iris() == ToolPayloads.GateInfo.NO_IRIS
        ? Component.translatableWithFallback("screen.sgcraft.gdo.no_iris", "No iris")
        : gate.shield()
            ? SGIris.shieldText(IrisState.values()[gate.iris()])
            : Component.translatableWithFallback("screen.sgcraft.gdo.iris", "Iris: %s",
                IrisState.values()[gate.iris()].name().toLowerCase(Locale.ROOT));
    // A closed iris is drawn orange, and every other value, including no iris, is drawn green.
    graphics.centeredText(this.font, iris, x, top + 42,
        gate.iris() == IrisState.CLOSED.ordinal() ? 0xFFFF8040 : 0xFFA0FFA0);
    // The last line shows the raw state id without the translation or colors from GateStatusText.
    graphics.centeredText(this.font, gate.state(), x, top + 54, 0xFFAAAAAA);
  }
}
