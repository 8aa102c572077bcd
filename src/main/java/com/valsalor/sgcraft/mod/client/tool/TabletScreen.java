/*
 * Shows the server's tablet state and turns clicks into TabletAction packets sent to the server.
 * The screen never edits its TabletState; update() swaps in each new one and rebuilds both lists.
 * init() lays out the gate list, the address list, three edit boxes and the buttons, and
 * updateButtons() works out which buttons are enabled from the chosen gate's status, iris and
 * shield and from the address box. The gate index `selected` is shared by the screen and the Gates
 * list and goes out with every action, while the address-book selection is kept across refills by
 * matching addresses. tick() sends a REFRESH request every REFRESH_TICKS ticks, so the view is
 * kept current by polling.
 */
package com.valsalor.sgcraft.mod.client.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The gate control tablet: a list of the synced gates on the left and the address book on the
 * right. Buttons beside the gate list act on the chosen gate (rename, remove, move, configure,
 * iris), buttons beside the address book edit its rows, and the bottom row dials or disconnects.
 */
public final class TabletScreen extends Screen {

  /**
   * Width of each side button strip, one left of the gate list and one right of the address list;
   * PAD spaces widgets apart and GAP separates the two lists.
   */
  private static final int SIDE = 76;
  private static final int PAD = 4;
  private static final int GAP = 10;
  /** Width of the two lists together; the gate column takes two fifths, addresses the rest. */
  private static final int LISTS = 410;
  /**
   * ROW is the height of a list row, which holds two text lines at +1 and +11; STEP spaces the
   * stacked 20-high side buttons 2 pixels apart.
   */
  private static final int ROW = 24;
  private static final int STEP = 22;
  private static final int REFRESH_TICKS = 20;
  /** Space kept under the lists for the boxes and the dial row. */
  private static final int BOTTOM = 84;
  /** Height of the count line under the lists ("Gates: 3"). */
  private static final int COUNT_HEIGHT = 12;

  /**
   * Last state received; replaced whole by update(), never changed in place.
   */
  private ToolPayloads.TabletState state;
  /**
   * Index into state.gates() of the chosen gate, sent with every action; a negative or too-large
   * value counts as no gate in chosen().
   */
  private int selected;

  /**
   * Widgets are created in init(), so they are null until it runs; update() and updateButtons()
   * check for that.
   */
  private Gates gates;
  private Entries entries;
  private EditBox gateName;
  private EditBox name;
  private EditBox address;
  private Button addGate;
  private Button renameGate;
  private Button removeGate;
  private Button dial;
  private Button disconnect;
  private Button configure;
  private Button openIris;
  private Button closeIris;
  private int ticks;

  public TabletScreen(ToolPayloads.TabletState state) {
    super(Component.translatableWithFallback("screen.sgcraft.tablet", "Gate Control Tablet"));
    this.state = state;
    // with no gate chosen yet, the first one is preselected
    this.selected = state.selected() < 0 && !state.gates().isEmpty() ? 0 : state.selected();
  }

  /**
   * Takes the gate selection from the server, using 0 when none is set and gates exist. The
   * address-book selection is carried over by address, so a chosen row stays highlighted if it is
   * still shown.
   */
  public void update(ToolPayloads.TabletState state) {
    this.state = state;
    this.selected = state.selected() < 0 && !state.gates().isEmpty() ? 0 : state.selected();
    if (this.gates != null) {
      this.gates.fill(state.gates(), this.selected);
    }
    if (this.entries != null) {
      // Read before fill(), which builds new Row objects, so the old selected row is only usable
      // for its address.
      final String chosen =
          this.entries.getSelected() == null ? "" : this.entries.getSelected().entry.address();
      this.entries.fill(this.shown(), chosen);
    }
    // Button states depend on the new gate status as well as the boxes, so they are recomputed
    // after every update.
    this.updateButtons();
  }

  @Override
  protected void init() {
    // The lists shrink to fit the screen beside both strips, their padding, the gap and four PADs
    // of margin. For width 640: min(410, 640-16-160-10=454)=410, leftWidth 164, middle 246, total
    // 580, left 30, gate list at 110, address list at 284, address buttons at 534.
    final int lists = Math.min(LISTS, this.width - PAD * 4 - (SIDE + PAD) * 2 - GAP);
    final int leftWidth = lists * 2 / 5;
    final int middle = lists - leftWidth;
    final int total = SIDE * 2 + PAD * 2 + GAP + lists;
    final int left = (this.width - total) / 2;
    final int listLeft = left + SIDE + PAD;
    final int entriesLeft = listLeft + leftWidth + GAP;
    final int entryLeft = entriesLeft + middle + PAD;
    final int top = 40;
    // The list height leaves COUNT_HEIGHT free above listBottom for the count line drawn in
    // extractRenderState().
    final int listBottom = this.height - BOTTOM;
    final int listHeight = listBottom - top - COUNT_HEIGHT;

    this.gates = this.addRenderableWidget(new Gates(this.minecraft, leftWidth, listHeight, top));
    this.gates.setX(listLeft);
    // Gates are filled with the current selection so the preselected gate is highlighted;
    // addresses start with no row chosen.
    this.gates.fill(this.state.gates(), this.selected);
    this.entries = this.addRenderableWidget(new Entries(this.minecraft, middle, listHeight, top));
    this.entries.setX(entriesLeft);
    this.entries.fill(this.shown(), "");

    // the name boxes sit under their lists, the address box at the right end of the address list
    final int field = middle - 72 - PAD;
    this.gateName = this.addRenderableWidget(box(this.font, listLeft, listBottom + 6, leftWidth,
        "screen.sgcraft.tablet.gate_name", "Gate name", 48));
    // The name box is middle - 72 - PAD wide, for example 170 for middle 246. That leaves PAD
    // before the 72-wide address box, which ends flush with the address list.
    this.name = this.addRenderableWidget(box(this.font, entriesLeft, listBottom + 6, field,
        "screen.sgcraft.pdd.name", "Name", 48));
    this.address = this.addRenderableWidget(box(this.font, entriesLeft + middle - 72, listBottom + 6, 72,
        "screen.sgcraft.pdd.address", "Address", 11));
    // Any edit to the address box rechecks the Dial button, which needs an address that parses.
    this.address.setResponder(text -> this.updateButtons());

    // the gate's own actions lead the left strip
    int y = top;
    // Buttons are kept in fields only when updateButtons() has to switch them; the others stay
    // enabled and check their own conditions when run.
    this.addGate =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.tablet.add_gate",
                "Add this gate",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.ADD_GATE, this.gateName, 0),
                "Adds the gate you are near to the list, named as the box says"));
    y += STEP;
    this.renameGate =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.tablet.rename_gate",
                "Rename",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.RENAME_GATE, this.gateName, 0),
                "Names the chosen gate as the box says"));
    y += STEP;
    this.removeGate =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.pdd.remove",
                "Remove",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.REMOVE_GATE, this.gateName, 0),
                "Takes the chosen gate off the list"));
    y += STEP;
    // Up and Down have no fields and are never disabled; moveGate() checks the bounds instead.
    this.addRenderableWidget(
        button("screen.sgcraft.pdd.up", "Up", left, y, SIDE, () -> this.moveGate(-1), null));
    y += STEP;
    this.addRenderableWidget(
        button("screen.sgcraft.pdd.down", "Down", left, y, SIDE, () -> this.moveGate(1), null));
    // a gap keeps gate management and remote control as visually separate groups
    y += 8;
    y += STEP;
    this.addRenderableWidget(
        button(
            "screen.sgcraft.tablet.gate_to_addresses",
            "Save address",
            left,
            y,
            SIDE,
            this::gateToAddresses,
            "Adds the chosen gate's address to the addresses on the right, under its name"));
    y += STEP;
    // Configure and the iris buttons pass no name box, so their packets carry an empty name.
    this.configure =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.tablet.configure",
                "Configure",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.CONFIGURE, null, 0),
                "Opens the chosen gate's configurator, wherever the gate is"));
    y += STEP;
    this.openIris =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.gdo.open_local",
                "Open iris",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.OPEN_IRIS, null, 0),
                "Opens the chosen gate's iris"));
    y += STEP;
    this.closeIris =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.gdo.close_local",
                "Close iris",
                left,
                y,
                SIDE,
                () -> this.send(ToolPayloads.TabletAction.Kind.CLOSE_IRIS, null, 0),
                "Shuts the chosen gate's iris"));

    // Labels and actions pair up by index; the loop stacks the five address-book buttons in the
    // right strip at top + i * STEP.
    final String[][] entryButtons = {
      {"screen.sgcraft.pdd.add", "Add"},
      {"screen.sgcraft.pdd.rename", "Rename"},
      {"screen.sgcraft.pdd.remove", "Remove"},
      {"screen.sgcraft.pdd.up", "Up"},
      {"screen.sgcraft.pdd.down", "Down"}
    };
    // Every action also carries the address box text, which send() adds, so these only choose
    // which box supplies the name.
    final Runnable[] entryActions = {
      () -> this.send(ToolPayloads.TabletAction.Kind.ADD, this.name, 0),
      () -> this.send(ToolPayloads.TabletAction.Kind.RENAME, this.name, 0),
      () -> this.send(ToolPayloads.TabletAction.Kind.REMOVE, this.name, 0),
      () -> this.moveEntry(-1),
      () -> this.moveEntry(1)
    };
    for (int i = 0; i < entryButtons.length; i++) {
      this.addRenderableWidget(
          button(
              entryButtons[i][0],
              entryButtons[i][1],
              entryLeft,
              top + i * STEP,
              SIDE,
              entryActions[i],
              null));
    }

    // dial and disconnect act on the chosen gate
    final int row = listBottom + 32;
    // Three equal buttons span the whole layout width with PAD between them; for total 580 each is
    // (580-8)/3 = 190 wide.
    final int third = (total - PAD * 2) / 3;
    // The gate that dials or disconnects is the one at `selected`, which send() adds to the
    // packet.
    this.dial =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.pdd.dial",
                "Dial",
                left,
                row,
                third,
                () -> this.send(ToolPayloads.TabletAction.Kind.DIAL, this.name, 0),
                "Dials the address in the box from the chosen gate"));
    this.disconnect =
        this.addRenderableWidget(
            button(
                "screen.sgcraft.pdd.disconnect",
                "Disconnect",
                left + third + PAD,
                row,
                third,
                () -> this.send(ToolPayloads.TabletAction.Kind.DISCONNECT, this.name, 0),
                "Shuts the chosen gate's wormhole, or stops its dial"));
    this.addRenderableWidget(
        button("screen.sgcraft.close", "Close", left + (third + PAD) * 2, row, third, this::onClose,
            null));

    // Prefills the gate name box, then sets button states once every widget exists.
    this.chosen().ifPresent(gate -> this.gateName.setValue(gate.name()));
    this.updateButtons();
  }

  /**
   * Builds a 20-high edit box whose label and hint share one translation key, capped at `length`
   * characters.
   */
  private static EditBox box(
      Font font, int x, int y, int width, String key, String fallback, int length) {
    final EditBox box = new EditBox(font, x, y, width, 20, Component.translatableWithFallback(key, fallback));
    box.setMaxLength(length);
    box.setHint(Component.translatableWithFallback(key, fallback));
    return box;
  }

  /**
   * Builds a 20-high button; only when a tip is given does it get a tooltip, keyed as key + ".tip"
   * with the tip as fallback.
   */
  private static Button button(
      String key, String fallback, int x, int y, int width, Runnable action, @Nullable String tip) {
    final Button button =
        Button.builder(Component.translatableWithFallback(key, fallback), b -> action.run())
            .bounds(x, y, width, 20)
            .build();
    if (tip != null) {
      button.setTooltip(Tooltip.create(Component.translatableWithFallback(key + ".tip", tip)));
    }
    return button;
  }

  /**
   * Empty when `selected` is outside the gate list, for example -1 from the server with no gates.
   */
  private Optional<ToolPayloads.TabletGateInfo> chosen() {
    return this.selected >= 0 && this.selected < this.state.gates().size()
        ? Optional.of(this.state.gates().get(this.selected))
        : Optional.empty();
  }

  /** The address book as shown, leaving out the entries marked as own. */
  private List<ToolPayloads.BookEntry> shown() {
    // Since own entries are hidden, positions in this list can differ from those in
    // state.entries(); moveEntry() maps them back before sending.
    return this.state.entries().stream().filter(entry -> !entry.own()).toList();
  }

  /**
   * Uses "no_gate" as the status when no gate is chosen. Dial needs an idle gate and an address
   * that parses, Disconnect needs a gate that is not idle, and Configure, Rename and Remove need
   * only a gate. Add gate depends on a gate being near, not on the selection.
   */
  private void updateButtons() {
    final Optional<ToolPayloads.TabletGateInfo> gate = this.chosen();
    final String status = gate.map(ToolPayloads.TabletGateInfo::status).orElse("no_gate");
    if (this.dial != null && this.address != null) {
      this.dial.active = status.equals("idle") && Address.parse(this.address.getValue()).isPresent();
    }
    if (this.disconnect != null) {
      this.disconnect.active = !status.equals("idle") && !status.equals("no_gate");
    }
    if (this.addGate != null) {
      this.addGate.active = this.state.near().isPresent();
    }
    if (this.renameGate != null) {
      this.renameGate.active = gate.isPresent();
    }
    if (this.configure != null) {
      this.configure.active = !status.equals("no_gate");
    }
    // The iris buttons are enabled only when the gate has an iris; with a shield they switch to
    // shield wording but send the same actions.
    final boolean iris = gate.map(g -> g.iris() != ToolPayloads.GateInfo.NO_IRIS).orElse(false);
    final boolean shield = gate.map(ToolPayloads.TabletGateInfo::shield).orElse(false);
    if (this.openIris != null) {
      this.openIris.active = iris;
      this.openIris.setMessage(shield
          ? Component.translatableWithFallback("screen.sgcraft.gdo.lower_shield", "Deactivate Shield")
          : Component.translatableWithFallback("screen.sgcraft.gdo.open_local", "Open iris"));
    }
    if (this.closeIris != null) {
      this.closeIris.active = iris;
      this.closeIris.setMessage(shield
          ? Component.translatableWithFallback("screen.sgcraft.gdo.raise_shield", "Activate Shield")
          : Component.translatableWithFallback("screen.sgcraft.gdo.close_local", "Close iris"));
    }
    if (this.removeGate != null) {
      this.removeGate.active = gate.isPresent();
    }
  }

  /**
   * Copies the chosen gate's name and address into the address-book boxes and sends ADD, so the
   * new row uses those values. A gate with an empty address is skipped, and the boxes keep the
   * copied text afterwards.
   */
  private void gateToAddresses() {
    this.chosen()
        .filter(gate -> !gate.address().isEmpty())
        .ifPresent(
            gate -> {
              if (this.name != null && this.address != null) {
                this.name.setValue(gate.name());
                this.address.setValue(gate.address());
                this.send(ToolPayloads.TabletAction.Kind.ADD, this.name, 0);
              }
            });
  }

  /** Move the chosen addresses row ({@code by} = -1 up, +1 down) within the shown rows. */
  private void moveEntry(int by) {
    if (this.entries == null || this.entries.getSelected() == null) {
      return;
    }
    final List<ToolPayloads.BookEntry> shown = this.shown();
    // Works out the target within the shown rows, then sends that row's index in the full list.
    // Example: entries [A, own B, C] show [A, C]; moving C up picks shown index 0, row A, and
    // sends its full index 0. Up on the top row, or Down on the last, sends nothing.
    final int index = shown.indexOf(this.entries.getSelected().entry) + by;
    if (index >= 0 && index < shown.size()) {
      this.send(ToolPayloads.TabletAction.Kind.MOVE, this.name,
          this.state.entries().indexOf(shown.get(index)));
    }
  }

  /**
   * Sends the target position along with the current selection, and nothing when no gate is chosen
   * or the step would leave the list. The local selection is not moved here; it follows the next
   * state from the server.
   */
  private void moveGate(int by) {
    final int index = this.selected + by;
    if (this.chosen().isPresent() && index >= 0 && index < this.state.gates().size()) {
      this.send(ToolPayloads.TabletAction.Kind.MOVE_GATE, this.gateName, index);
    }
  }

  /**
   * Every packet carries the chosen index, the address box text, and the given box's text as the
   * name (empty when no box is given); `index` is 0 for every action except the two moves.
   */
  private void send(ToolPayloads.TabletAction.Kind kind, @Nullable EditBox nameBox, int index) {
    final String address = this.address == null ? "" : this.address.getValue();
    final String name = nameBox == null ? "" : nameBox.getValue();
    ClientPlatform.get().sendToServer(new ToolPayloads.TabletAction(kind, this.selected, address, name, index));
  }

  /**
   * Called with the clicked Gates row's index. Address rows are refilled because their glyphs use
   * the chosen gate's dial style.
   */
  void chooseGate(int index) {
    this.selected = index;
    this.chosen().ifPresent(gate -> {
      if (this.gateName != null) {
        this.gateName.setValue(gate.name());
      }
    });
    if (this.entries != null) {
      final String chosen =
          this.entries.getSelected() == null ? "" : this.entries.getSelected().entry.address();
      this.entries.fill(this.shown(), chosen);
    }
    // resync at once so the iris state and dial availability follow the new gate
    this.send(ToolPayloads.TabletAction.Kind.REFRESH, null, 0);
    this.updateButtons();
  }

  /**
   * Fills both boxes from the clicked row; setting the address also triggers the box's responder,
   * and updateButtons() runs again anyway.
   */
  void chooseEntry(ToolPayloads.BookEntry entry) {
    if (this.name != null && this.address != null) {
      this.name.setValue(entry.name());
      this.address.setValue(entry.address());
    }
    this.updateButtons();
  }

  @Override
  public void tick() {
    // Polls the server once every REFRESH_TICKS screen ticks, so the state stays current while the
    // screen is open.
    if (++this.ticks % REFRESH_TICKS == 0) {
      this.send(ToolPayloads.TabletAction.Kind.REFRESH, null, 0);
    }
  }

  @Override
  public boolean isPauseScreen() {
    // False keeps the game running behind the tablet.
    return false;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
    // Shows "?" for a nearby gate with no address, along with its status.
    final Component near =
        this.state
            .near()
            .map(gate -> Component.translatableWithFallback(
                "screen.sgcraft.tablet.near",
                "Near you: %s, %s",
                gate.address().isEmpty() ? "?" : gate.address(),
                GateStatusText.of(gate.state())))
            .orElse(
                Component.translatableWithFallback("screen.sgcraft.tablet.no_gate_near", "No gate near you to add"));
    graphics.centeredText(this.font, near, this.width / 2, 22, 0xFFAAAAAA);
    if (this.state.gates().isEmpty() && this.gates != null) {
      graphics.text(
          this.font,
          Component.translatableWithFallback(
              "screen.sgcraft.tablet.empty", "Stand by a gate and add it"),
          this.gates.getX() + 4,
          46,
          0xFF808080);
    }
    // The server's message, if any, appears in red near the bottom edge.
    if (!this.state.message().isEmpty()) {
      graphics.centeredText(this.font, this.state.message(), this.width / 2, this.height - 16, 0xFFFF6060);
    }
    if (this.gates != null && this.entries != null) {
      // Equals listBottom - COUNT_HEIGHT + 2, inside the strip init() kept free under both lists.
      final int countY = this.height - BOTTOM - COUNT_HEIGHT + 2;
      graphics.text(
          this.font,
          Component.translatableWithFallback(
              "screen.sgcraft.tablet.gates_count", "Gates: %s", this.state.gates().size()),
          this.gates.getX() + 2,
          countY,
          0xFF808080);
      // Counts only shown rows, so own entries are left out of the total.
      graphics.text(
          this.font,
          Component.translatableWithFallback("screen.sgcraft.tablet.addresses_count", "Addresses: %s",
              this.shown().size()),
          this.entries.getX() + 2,
          countY,
          0xFF808080);
    }
  }

  /** A gate's dial style from its type id; anything other than Pegasus or Universe is Milky Way. */
  static DialStyle style(String type) {
    // Ids are matched exactly; any other id, including an empty one, gets the Milky Way style.
    if (type.equals("sgcraft:pegasus")) {
      return DialStyle.PEGASUS;
    }
    return type.equals("sgcraft:universe") ? DialStyle.UNIVERSE : DialStyle.MILKY_WAY;
  }

  /** The synced gate list; a click chooses that gate for the buttons. */
  final class Gates extends ObjectSelectionList<Gates.Row> {

    Gates(final Minecraft minecraft, final int width, final int height, final int y) {
      super(minecraft, width, height, y, ROW);
    }

    /**
     * Each row stores its position so a click reports the index into the server's gate list; no
     * row is highlighted when `selected` is out of range.
     */
    void fill(List<ToolPayloads.TabletGateInfo> gates, int selected) {
      this.clearEntries();
      for (int i = 0; i < gates.size(); i++) {
        final Row row = new Row(gates.get(i), i);
        this.addEntry(row);
        if (i == selected) {
          this.setSelected(row);
        }
      }
    }

    @Override
    public int getRowWidth() {
      // Rows are 12 pixels narrower than the list, for example 152 of 164.
      return this.getWidth() - 12;
    }

    final class Row extends ObjectSelectionList.Entry<Row> {

      private final ToolPayloads.TabletGateInfo gate;
      private final int index;

      Row(final ToolPayloads.TabletGateInfo gate, final int index) {
        this.gate = gate;
        this.index = index;
      }

      @Override
      public Component getNarration() {
        return Component.literal(this.gate.name());
      }

      @Override
      public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float a) {
        final TabletScreen screen = TabletScreen.this;
        graphics.text(screen.font, this.gate.name(), this.getContentX() + 2, this.getContentY() + 1, 0xFFFFFFFF);
        final Component status = GateStatusText.of(this.gate.status());
        graphics.text(screen.font, status, this.getContentX() + 2, this.getContentY() + 11, 0xFFFFFFFF);
        graphics.text(
            screen.font, this.gate.address(), this.getContentX() + 6 + screen.font.width(status),
            this.getContentY() + 11, 0xFF8FB8FF);
        // a shut iris or raised shield is flagged in red
        if (this.gate.iris() != ToolPayloads.GateInfo.NO_IRIS && this.gate.iris() != IrisState.OPEN.ordinal()) {
          final Component iris = (this.gate.shield()
                  ? Component.translatableWithFallback("screen.sgcraft.tablet.shield_up", "Shield up")
                  : Component.translatableWithFallback("screen.sgcraft.tablet.iris_shut", "Iris shut"))
              .withStyle(ChatFormatting.RED);
          graphics.text(screen.font, iris, this.getContentRight() - screen.font.width(iris) - 2, this.getContentY() + 1, 0xFFFFFFFF);
        }
      }

      @Override
      public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Highlights the row at once; chooseGate() then updates the selection, the name box and
        // the buttons and requests a refresh.
        Gates.this.setSelected(this);
        TabletScreen.this.chooseGate(this.index);
        return true;
      }
    }
  }

  /** The address book; a click chooses a row, and double-clicking dials it. */
  final class Entries extends ObjectSelectionList<Entries.Row> {

    Entries(final Minecraft minecraft, final int width, final int height, final int y) {
      super(minecraft, width, height, y, ROW);
    }

    /**
     * Because each matching row is selected in turn, the last row with a duplicate address ends up
     * selected.
     */
    void fill(List<ToolPayloads.BookEntry> entries, String selected) {
      this.clearEntries();
      for (ToolPayloads.BookEntry entry : entries) {
        final Row row = new Row(entry);
        this.addEntry(row);
        // selection is kept by address
        if (entry.address().equals(selected)) {
          this.setSelected(row);
        }
      }
    }

    @Override
    public int getRowWidth() {
      return this.getWidth() - 12;
    }

    final class Row extends ObjectSelectionList.Entry<Row> {

      private final ToolPayloads.BookEntry entry;

      Row(final ToolPayloads.BookEntry entry) {
        this.entry = entry;
      }

      @Override
      public Component getNarration() {
        return Component.literal(this.entry.name() + ", " + this.entry.address());
      }

      @Override
      public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float a) {
        final TabletScreen screen = TabletScreen.this;
        graphics.text(screen.font, this.entry.name(), this.getContentX() + 2, this.getContentY() + 1, 0xFFFFFFFF);
        graphics.text(screen.font, this.entry.address(), this.getContentX() + 2, this.getContentY() + 11, 0xFF8FB8FF);
        final Component status = GateStatusText.of(this.entry.status());
        // textWidth is the wider of the two text lines: the name, or the address plus 6 plus the
        // status as drawn on the second line.
        final int textWidth =
            Math.max(
                screen.font.width(this.entry.name()),
                6 + screen.font.width(this.entry.address()) + screen.font.width(status));
        graphics.text(screen.font, status, this.getContentX() + 6 + screen.font.width(this.entry.address()), this.getContentY() + 11, 0xFFFFFFFF);
        // the glyphs follow the chosen gate's style, and are left out when they would not fit beside the text
        final DialStyle style =
            screen.chosen().map(gate -> TabletScreen.style(gate.type())).orElse(DialStyle.MILKY_WAY);
        // Rows whose address does not parse show no glyphs.
        Address.parse(this.entry.address())
            .ifPresent(
                address -> {
                  final Component glyphs = GlyphText.of(address, style);
                  // For example, with content 240 wide, text 150 and glyphs 90, 90 + 150 + 8 = 248
                  // > 240, so the glyphs are dropped.
                  if (screen.font.width(glyphs) + textWidth + 8 > this.getContentWidth()) {
                    return;
                  }
                  graphics.text(screen.font, glyphs, this.getContentRight() - screen.font.width(glyphs) - 2, this.getContentY() + 5, 0xFFFFFFFF);
                });
      }

      @Override
      public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Each click first fills the boxes and rechecks the buttons, so a double click dials only
        // if the Dial button is then active, sending the same DIAL action as the button.
        Entries.this.setSelected(this);
        TabletScreen.this.chooseEntry(this.entry);
        if (doubleClick && TabletScreen.this.dial != null && TabletScreen.this.dial.active) {
          TabletScreen.this.send(ToolPayloads.TabletAction.Kind.DIAL, TabletScreen.this.name, 0);
        }
        return true;
      }
    }
  }
}
