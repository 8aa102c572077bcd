/*
 * Shows a server snapshot of generated gates as a filterable, selectable list, with a name field
 * and buttons that send ExplorerPayloads.Action packets back to the server. The snapshot is set at
 * construction and replaced through update. refill rebuilds the rows and keeps the current
 * selection, and updateButtons works out which buttons are enabled from the snapshot's gate state
 * and the selection. The inner Entries list and its Row entries reach back into the enclosing
 * screen for the font, the search filter, choose and send. While the screen is open, tick sends a
 * REFRESH action every REFRESH_TICKS ticks.
 */
package com.valsalor.sgcraft.mod.client.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.tool.ExplorerData;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/// The selectable Explorer list: every generated gate, filterable, with the chosen gate's name
/// editable. Selecting a row fills the name box; a double-click dials it.
public final class ExplorerScreen extends Screen {

  private static final int LIST_WIDTH = 340;
  private static final int ROW = 24;
  private static final int REFRESH_TICKS = 60; // re-pull the list every three seconds while open
  private static final int BOTTOM = 76; // space kept below the list for the name and button rows

  /// Top edges of the search box and the list.
  private static final int SEARCH_TOP = 42;
  private static final int LIST_TOP = 64;

  /**
   * Latest server snapshot. update replaces it whole, and rendering, refill and updateButtons read
   * it.
   */
  private ExplorerPayloads.State state;
  private final ListSearch search = new ListSearch();
  private @Nullable Entries list;
  private @Nullable EditBox name;
  private @Nullable Button dial;
  private @Nullable Button disconnect;
  private @Nullable Button rename;
  /**
   * Counter for the periodic refresh. It starts at 0, so the first REFRESH goes out on the 60th
   * tick.
   */
  private int ticks;

  public ExplorerScreen(final ExplorerPayloads.State state) {
    super(Component.translatableWithFallback("item.sgcraft.edd", "Explorer Dialer Device"));
    this.state = state;
  }

  /**
   * The order matters here. updateButtons reads the selection, so the rows have to be rebuilt
   * first so the previous selection is restored.
   */
  public void update(final ExplorerPayloads.State state) {
    this.state = state;
    this.refill();
    this.updateButtons();
  }

  /// Repopulates the list from the current snapshot and search text, keeping the selected gate.
  private void refill() {
    if (this.list != null) {
      // The chosen gate id is captured before fill clears the rows, so the same gate is selected
      // again if it still passes the filter.
      this.list.fill(this.state.entries(), this.chosen().map(ExplorerPayloads.Listed::gate).orElse(""));
    }
  }

  @Override
  protected void init() {
    // Centers the 340-pixel column, so a 480-wide screen gives left = (480 - 340) / 2 = 70.
    final int left = (this.width - LIST_WIDTH) / 2;
    final int bottom = this.height - BOTTOM;

    this.addRenderableWidget(this.search.box(this.font, left, SEARCH_TOP, LIST_WIDTH, () -> {
      this.refill();
      this.updateButtons();
    }));
    this.addRenderableWidget(this.search.clear(left, SEARCH_TOP, LIST_WIDTH));

    // The list runs from LIST_TOP down to the reserved bottom area. On a 270-high screen, bottom =
    // 194 and the list is 194 - 64 = 130 pixels tall.
    this.list = this.addRenderableWidget(new Entries(this.minecraft, LIST_WIDTH, bottom - LIST_TOP, LIST_TOP));
    this.list.setX(left);
    this.list.fill(this.state.entries(), "");

    this.name = this.addRenderableWidget(new EditBox(this.font, left, bottom + 6, 250, 20,
        Component.translatableWithFallback("screen.sgcraft.explorer.name", "Name")));
    // The name input is capped at ExplorerData.MAX_NAME_LENGTH characters.
    this.name.setMaxLength(ExplorerData.MAX_NAME_LENGTH);
    this.name.setHint(Component.translatableWithFallback("screen.sgcraft.explorer.name", "Name"));

    // Rename sends the selected gate id together with whatever text is in the name box.
    this.rename = this.addRenderableWidget(button("screen.sgcraft.pdd.rename", "Rename", left + 254, bottom + 6, 86,
        () -> this.send(ExplorerPayloads.Action.Kind.RENAME)));

    final int row = bottom + 32;
    this.dial = this.addRenderableWidget(button("screen.sgcraft.pdd.dial", "Dial", left, row, 110,
        () -> this.send(ExplorerPayloads.Action.Kind.DIAL)));
    this.disconnect = this.addRenderableWidget(button("screen.sgcraft.pdd.disconnect", "Disconnect", left + 115, row, 110,
        () -> this.send(ExplorerPayloads.Action.Kind.DISCONNECT)));
    this.addRenderableWidget(button("screen.sgcraft.close", "Close", left + 230, row, 110, this::onClose));
    // Button states are set only after every widget exists, because updateButtons skips any button
    // field that is still null.
    this.updateButtons();
  }

  private static Button button(final String key, final String fallback, final int x, final int y, final int width,
                               final Runnable action) {
    return Button.builder(Component.translatableWithFallback(key, fallback), b -> action.run())
        .bounds(x, y, width, 20).build();
  }

  /// The gate currently selected in the list, if any.
  private Optional<ExplorerPayloads.Listed> chosen() {
    // Unwraps the Listed entry held by the selected row; with no list or no selection, the result
    // is empty.
    return this.list != null && this.list.getSelected() != null ? Optional.of(this.list.getSelected().entry) : Optional.empty();
  }

  /// Dial needs an idle dialer and a selected gate that has an Address; disconnect needs a gate
  /// that isn't idle; rename needs a selection.
  private void updateButtons() {
    final Optional<ToolPayloads.GateInfo> gate = this.state.gate();
    // With no gate in the snapshot, idle is false, which keeps Dial disabled; Disconnect also
    // needs a gate to be present.
    final boolean idle = gate.map(g -> g.state().equals("idle")).orElse(false);
    final Optional<ExplorerPayloads.Listed> chosen = this.chosen();
    if (this.dial != null) {
      // A selected entry whose address is empty cannot be dialed.
      this.dial.active = idle && chosen.map(e -> !e.address().isEmpty()).orElse(false);
    }
    if (this.disconnect != null) {
      this.disconnect.active = gate.isPresent() && !idle;
    }
    if (this.rename != null) {
      this.rename.active = chosen.isPresent();
    }
  }

  private void send(final ExplorerPayloads.Action.Kind kind) {
    // Every action carries the selected gate id and the name box text, and each is sent as an
    // empty string when it is missing.
    final String gate = this.chosen().map(ExplorerPayloads.Listed::gate).orElse("");
    final String name = this.name == null ? "" : this.name.getValue();
    ClientPlatform.get().sendToServer(new ExplorerPayloads.Action(kind, gate, name));
  }

  /// Selecting (or double-clicking to dial) a gate: fill the name box and refresh button state.
  void choose(final ExplorerPayloads.Listed entry) {
    if (this.name != null) {
      // Selecting a row overwrites anything typed in the name box with the entry's stored name.
      this.name.setValue(entry.name());
    }
    this.updateButtons();
  }

  @Override
  public void tick() {
    ++this.ticks;
    if (this.ticks % REFRESH_TICKS == 0) {
      // REFRESH carries no gate or name, because it concerns the whole list and not one entry.
      ClientPlatform.get().sendToServer(new ExplorerPayloads.Action(ExplorerPayloads.Action.Kind.REFRESH, "", ""));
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
    // The visited count covers only the entries in the snapshot, which can be fewer than total.
    // The Showing suffix is added in exactly that case, so a total of 500 with 200 entries reads
    // "Generated Addresses: (500) - Visited: n - Showing 200".
    final long visited = this.state.entries().stream().filter(ExplorerPayloads.Listed::visited).count();
    final MutableComponent count = Component
        .translatableWithFallback("screen.sgcraft.explorer.count", "Generated Addresses: (%s)", this.state.total())
        .append(Component.translatableWithFallback("screen.sgcraft.explorer.visited_count", " - Visited: %s", visited).withStyle(ChatFormatting.GRAY));
    if (this.state.entries().size() < this.state.total()) {
      count.append(Component.translatableWithFallback("screen.sgcraft.explorer.shown", " - Showing %s", this.state.entries().size()).withStyle(ChatFormatting.GRAY));
    }
    graphics.centeredText(this.font, count, this.width / 2, 20, 0xFFFFFFFF);
    // Shows a placeholder when the nearby gate has no address, and a no-gate notice when the
    // snapshot holds no gate.
    final Component gate = this.state.gate()
        .<Component>map(g -> Component.translatableWithFallback("screen.sgcraft.explorer.from", "Dialing from %s",
            g.address().isEmpty() ? "????-???-??" : g.address()))
        .orElse(Component.translatableWithFallback("screen.sgcraft.explorer.no_gate", "No gate near you to dial from"));
    graphics.centeredText(this.font, gate, this.width / 2, 31, 0xFFAAAAAA);
    if (!this.state.message().isEmpty()) {
      // The server's message is drawn in red, 14 pixels above the bottom edge.
      graphics.centeredText(this.font, this.state.message(), this.width / 2, this.height - 14, 0xFFFF6060);
    }
  }

  /// The selectable, filterable list of generated gates.
  final class Entries extends ObjectSelectionList<Entries.Row> {

    Entries(final Minecraft minecraft, final int width, final int height, final int y) {
      super(minecraft, width, height, y, ROW);
    }

    /// Rebuilds the rows from the snapshot, applying the search filter and keeping `selected` chosen.
    void fill(final List<ExplorerPayloads.Listed> entries, final String selected) {
      // Every call throws the rows away and builds new ones, so a Row never lasts past one fill.
      // Only the gate id carries the selection across.
      this.clearEntries();
      for (final ExplorerPayloads.Listed entry : entries) {
        // The search filter is checked against the entry's name, world id and address.
        if (ExplorerScreen.this.search.matches(entry.name(), entry.world(), entry.address())) {
          final Row row = new Row(entry);
          this.addEntry(row);
          // If several visible entries share the id, each match calls setSelected, so the last one
          // stays selected.
          if (entry.gate().equals(selected)) {
            this.setSelected(row);
          }
        }
      }
    }

    @Override
    public int getRowWidth() {
      // Rows are 12 pixels narrower than the list, which gives 328.
      return LIST_WIDTH - 12;
    }

    final class Row extends ObjectSelectionList.Entry<Row> {

      private final ExplorerPayloads.Listed entry;

      Row(final ExplorerPayloads.Listed entry) {
        this.entry = entry;
      }

      private Component title() {
        return this.entry.name().isEmpty()
            ? Component.translatableWithFallback("screen.sgcraft.explorer.unnamed", "Unnamed gate").withStyle(ChatFormatting.GRAY)
            : Component.literal(this.entry.name());
      }

      @Override
      public Component getNarration() {
        // Narration reads the row title followed by the raw address text.
        return Component.empty().append(this.title()).append(", " + this.entry.address());
      }

      @Override
      public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float a) {
        final ExplorerScreen screen = ExplorerScreen.this;
        graphics.text(screen.font, this.title(), this.getContentX() + 2, this.getContentY() + 1, 0xFFFFFFFF);
        // The address line shows a placeholder when the entry has no address.
        final String address = this.entry.address().isEmpty() ? "????-???-??" : this.entry.address();
        graphics.text(screen.font, address, this.getContentX() + 2, this.getContentY() + 11, 0xFF8FB8FF);
        // The next column starts 6 pixels past the start of the address text: the 2-pixel inset
        // plus a 4-pixel gap.
        int x = this.getContentX() + 6 + screen.font.width(address);
        // Milky Way glyphs are drawn only when the address parses. The world name then moves right
        // past the glyphs with another 4-pixel gap.
        final Optional<Address> parsed = Address.parse(this.entry.address());
        if (parsed.isPresent()) {
          final Component glyphs = GlyphText.of(parsed.get(), DialStyle.MILKY_WAY);
          graphics.text(screen.font, glyphs, x, this.getContentY() + 11, 0xFFFFFFFF);
          x += screen.font.width(glyphs) + 4;
        }
        graphics.text(screen.font, ExplorerScreen.worldName(this.entry.world()), x, this.getContentY() + 11, 0xFF808080);
        final Component visited = this.entry.visited()
            ? Component.translatableWithFallback("screen.sgcraft.explorer.visited", "Visited").withStyle(ChatFormatting.GREEN)
            : Component.translatableWithFallback("screen.sgcraft.explorer.not_visited", "Not visited").withStyle(ChatFormatting.DARK_GRAY);
        // The visited tag is right-aligned 2 pixels in from the row's right content edge, on the
        // title line.
        graphics.text(screen.font, visited, this.getContentRight() - screen.font.width(visited) - 2, this.getContentY() + 1, 0xFFFFFFFF);
      }

      @Override
      public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // The row is selected before choose runs, because choose calls updateButtons, and that
        // reads the selection to enable Dial and Rename.
        Entries.this.setSelected(this);
        ExplorerScreen.this.choose(this.entry);
        // A double-click dials only if the Dial button is active after that update, so it follows
        // the same idle-dialer and address rules. Returning true consumes the click.
        if (doubleClick && ExplorerScreen.this.dial != null && ExplorerScreen.this.dial.active) {
          ExplorerScreen.this.send(ExplorerPayloads.Action.Kind.DIAL);
        }
        return true;
      }
    }
  }

  /// A localized dimension name, falling back to the dimension path (capitalized) for other worlds.
  public static Component worldName(final String world) {
    // Three vanilla dimension ids get translated names. Any other id uses the text after its first
    // colon, capitalized, so "mymod:deep_caves" becomes "Deep_caves". An id with no colon gives
    // indexOf -1, so the whole string is used.
    return switch (world) {
      case "minecraft:overworld" -> Component.translatableWithFallback("screen.sgcraft.world.overworld", "Overworld");
      case "minecraft:the_nether" -> Component.translatableWithFallback("screen.sgcraft.world.nether", "The Nether");
      case "minecraft:the_end" -> Component.translatableWithFallback("screen.sgcraft.world.end", "The End");
      default -> Component.literal(capitalized(world.substring(world.indexOf(':') + 1)));
    };
  }

  private static String capitalized(final String name) {
    // Only the first character is upper-cased, and an empty name is returned unchanged.
    return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
  }
}
