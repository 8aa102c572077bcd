/*
 * Shows the server-sent address entries through a ListSearch filter, with name and address fields
 * and rows of buttons beneath. Each button packs both fields into a PddAction for the server. The
 * PddState that comes back replaces the whole state, rebuilds the rows, keeps the selection by
 * address and recomputes which buttons are active. Every REFRESH_TICKS ticks the screen asks for a
 * fresh state. The list, fields and buttons exist only once init has run, so each method that
 * touches them checks for null first.
 */
package com.valsalor.sgcraft.mod.client.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.BookEntry;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GateInfo;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.PddAction;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.PddState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The Personal Dialing Device: an editable list of addresses, with the
 * gate the player stands at dialed in one click.
 *
 * <p>Every change is a PddAction sent to the server, which answers with
 * a fresh PddState; it comes back through {@link #update}.
 */
public final class PddScreen extends Screen {

    /**
     * One width is shared by the search row, list, fields and buttons: the edit row is 62-wide
     * buttons at 0, 64, 128, 192, plus a 64-wide one at 256, ending at exactly 320.
     */
    private static final int LIST_WIDTH = 320;
    private static final int ROW = 24;
    // How often the screen asks the server for a fresh state, in ticks
    private static final int REFRESH_TICKS = 20;

    /**
     * Space kept under the list for the fields, two button rows and the message line, so the list
     * ends at height - 100.
     */
    private static final int BOTTOM = 100;
    private static final int COUNT_HEIGHT = 12;
    private static final int SEARCH_TOP = 34;
    /**
     * 34 + 18 + 4 = 56: the list starts 4 pixels under the search box.
     */
    private static final int LIST_TOP = SEARCH_TOP + ListSearch.HEIGHT + 4;

    /**
     * Replaced whole on each update; the message is kept apart so an empty reply cannot clear it.
     */
    private PddState state;
    private final ListSearch search = new ListSearch();
    private @Nullable Entries list;
    private @Nullable EditBox name;
    private @Nullable EditBox address;
    private @Nullable Button up;
    private @Nullable Button down;
    private @Nullable Button dial;
    private @Nullable Button disconnect;
    private @Nullable Button addHere;
    private int ticks;
    /**
     * Keeps the prefill from running again when init runs a second time on the same screen, which
     * would overwrite what the player typed.
     */
    private boolean filled;
    /**
     * Cleared by send and set again only by a reply that carries text.
     */
    private String message;

    public PddScreen(final PddState state) {
        super(Component.translatableWithFallback("screen.sgcraft.pdd", "Personal Dialing Device"));
        this.state = state;
        this.message = state.message();
    }

    /** Receives a fresh state. The list follows, the selection holds. */
    public void update(final PddState state) {
        this.state = state;
        // The periodic refresh replies usually carry no message, so skipping empty ones keeps an
        // error on screen until the next action.
        if (!state.message().isEmpty()) this.message = state.message();
        refill();
        updateButtons();
    }

    private void refill() {
        if (list == null) return;
        // The selection is remembered by address, not by Row, because fill throws away every row.
        // If that address is removed or filtered out, nothing ends up selected.
        final String selected = list.getSelected() == null ? "" : list.getSelected().entry.address();
        list.fill(state.entries(), selected);
    }

    @Override
    protected void init() {
        // Centers the 320-wide column: a width of 480 gives left = 80.
        final int left = (width - LIST_WIDTH) / 2;
        final int bottom = height - BOTTOM;

        // Each keystroke in the search box refilters at once and updates Up/Down, which depend on
        // whether a filter is set.
        addRenderableWidget(search.box(font, left, SEARCH_TOP, LIST_WIDTH, () -> {
            refill();
            updateButtons();
        }));
        addRenderableWidget(search.clear(left, SEARCH_TOP, LIST_WIDTH));

        // Height is what is left between the list top, the count strip and the bottom area: a
        // screen 300 high gives bottom 200 and 200 - 56 - 12 = 132, room for five 24-pixel rows.
        list = addRenderableWidget(new Entries(minecraft, LIST_WIDTH, bottom - LIST_TOP - COUNT_HEIGHT, LIST_TOP));
        list.setX(left);
        // The list is new on each init, so it starts with nothing selected; the query held by
        // ListSearch still applies.
        list.fill(state.entries(), "");

        name = addRenderableWidget(new EditBox(font, left, bottom + 6, 180, 20,
                Component.translatableWithFallback("screen.sgcraft.pdd.name", "Name")));
        name.setMaxLength(48);
        name.setHint(Component.translatableWithFallback("screen.sgcraft.pdd.name", "Name"));

        address = addRenderableWidget(new EditBox(font, left + 186, bottom + 6, 134, 20,
                Component.translatableWithFallback("screen.sgcraft.pdd.address", "Address")));
        address.setMaxLength(11);
        address.setHint(Component.translatableWithFallback("screen.sgcraft.pdd.address", "Address"));
        // Dial depends on the typed address, so it is rechecked as the player types.
        address.setResponder(value -> updateButtons());

        // Once, when the state asks for it: prefill the address of the gate
        // the player stands at, or pick its entry if it's already listed
        if (state.fillAddress() && !filled) {
            filled = true;
            final String here = state.gate().map(ToolPayloads.GateInfo::address).orElse("");
            if (!here.isEmpty()) {
                // The entry the server flags as own stands for the gate being stood at; when there
                // is one, it is picked instead of prefilling a duplicate.
                final var existing = state.entries().stream().filter(ToolPayloads.BookEntry::own).findFirst();
                if (existing.isPresent()) {
                    // select only finds rows that pass the current filter, and it scrolls to the
                    // row; choose then copies the entry into the fields either way.
                    list.select(existing.get().address());
                    choose(existing.get());
                    message = Component.translatableWithFallback("screen.sgcraft.pdd.already_listed",
                            "%s is already in this PDD, as %s", existing.get().address(), existing.get().name()).getString();
                } else {
                    address.setValue(here);
                }
            }
        }

        // Edition row under
        final int row1 = bottom + 32;
        final int w = 62;
        addRenderableWidget(button("screen.sgcraft.pdd.add", "Add", left, row1, w,
                () -> send(PddAction.Kind.ADD, 0)));
        addRenderableWidget(button("screen.sgcraft.pdd.rename", "Rename", left + 64, row1, w,
                () -> send(PddAction.Kind.RENAME, 0)));
        addRenderableWidget(button("screen.sgcraft.pdd.remove", "Remove", left + 128, row1, w,
                () -> send(PddAction.Kind.REMOVE, 0)));
        up = addRenderableWidget(button("screen.sgcraft.pdd.up", "Up", left + 192, row1, w,
                () -> move(-1)));
        down = addRenderableWidget(button("screen.sgcraft.pdd.down", "Down", left + 256, row1, 64,
                () -> move(1)));

        // Dial row
        final int row2 = bottom + 56;
        dial = addRenderableWidget(button("screen.sgcraft.pdd.dial", "Dial", left, row2, 78, this::dial));
        disconnect = addRenderableWidget(button("screen.sgcraft.pdd.disconnect", "Disconnect", left + 80, row2, 78,
                () -> send(PddAction.Kind.DISCONNECT, 0)));
        addHere = addRenderableWidget(button("screen.sgcraft.pdd.add_here", "Add this gate", left + 160, row2, 78, this::addHere));
        addRenderableWidget(button("screen.sgcraft.close", "Close", left + 240, row2, 80, this::onClose));

        updateButtons();
    }

    private static Button button(final String key, final String fallback, final int x, final int y, final int width, final Runnable action) {
        return Button.builder(Component.translatableWithFallback(key, fallback), b -> action.run())
                .bounds(x, y, width, 20)
                .build();
    }

    private void updateButtons() {
        final var gate = state.gate();
        // With no gate, idle is false, which keeps Dial off.
        final boolean idle = gate.map(g -> g.state().equals("idle")).orElse(false);
        // Dialing needs an idle gate and a readable address that isn't
        // the gate's own
        if (dial != null && address != null) {
            final String typed = address.getValue();
            // The typed text must parse as an address and must not equal, verbatim, the own
            // entry's address.
            dial.active = idle && Address.parse(typed).isPresent()
                    && state.entries().stream().noneMatch(entry -> entry.own() && entry.address().equals(typed));
        }
        // Disconnect applies only to a gate that is present and busy.
        if (disconnect != null) disconnect.active = gate.isPresent() && !idle;
        // An empty address means the gate's address is hidden, and there is nothing to add.
        if (addHere != null) addHere.active = gate.map(g -> !g.address().isEmpty()).orElse(false);
        if (up != null && down != null) {
            // Up and Down are off while filtering, matching the guard in move.
            up.active = !search.searching();
            down.active = !search.searching();
        }
    }

    private void addHere() {
        state.gate().ifPresent(gate -> {
            if (address == null || name == null) return;
            address.setValue(gate.address());
            // A blank name falls back to the address itself.
            if (name.getValue().isBlank()) name.setValue(gate.address());
            // ADD is sent with the values just put in the fields.
            send(PddAction.Kind.ADD, 0);
        });
    }

    /**
     * The screen closes right away; it does not wait for the server's answer to the dial.
     */
    private void dial() {
        send(PddAction.Kind.DIAL, 0);
        onClose();
    }

    private void move(final int by) {
        if (list == null || list.getSelected() == null) return;
        if (search.searching()) return; // the order only means something unfiltered
        // The index is taken in the full, unfiltered list. Moving the first entry up gives -1 and
        // moving the last one down gives size(); both are rejected below.
        final int index = state.entries().indexOf(list.getSelected().entry) + by;
        if (index >= 0 && index < state.entries().size()) {
            // The index sent is the target position.
            send(PddAction.Kind.MOVE, index);
        }
    }

    private void send(final PddAction.Kind kind, final int index) {
        // Every kind carries both fields, whatever its use of them; index is 0 for all but MOVE.
        final String address = this.address == null ? "" : this.address.getValue();
        final String name = this.name == null ? "" : this.name.getValue();
        // The last reply's message no longer applies
        message = "";
        ClientPlatform.get().sendToServer(new PddAction(kind, address, name, index));
    }

    /** Fills the fields from a picked entry. */
    void choose(final BookEntry entry) {
        if (name != null && address != null) {
            name.setValue(entry.name());
            address.setValue(entry.address());
        }
        updateButtons();
    }

    @Override
    public void tick() {
        // The counter starts at 0, so the first request goes out on the 20th tick, about once a
        // second at the game's 20 ticks per second.
        if (++ticks % REFRESH_TICKS == 0) {
            ClientPlatform.get().sendToServer(PddAction.of(PddAction.Kind.REFRESH));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Not pausing keeps a single-player world running while the screen is open, so gate states
        // keep changing and refresh replies keep arriving.
        return false;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, 8, -1);

        final Component gate = state.gate()
                .map(PddScreen::describe)
                .orElse(Component.translatableWithFallback("screen.sgcraft.pdd.no_gate", "No gate near you. You can still change its addresses"));
        graphics.centeredText(font, gate, width / 2, 22, 0xFFAAAAAA);

        if (!message.isEmpty()) {
            graphics.centeredText(font, message, width / 2, height - 16, 0xFFFF6060);
        }
        if (list != null) {
            // Counts all entries in the state, not only those shown under the filter.
            final Component count = Component.translatableWithFallback("screen.sgcraft.pdd.addresses_count", "Addresses: %s", state.entries().size());
            // height - 100 - 12 + 5 puts the count inside the 12-pixel strip between the list and
            // the fields.
            graphics.text(font, count, list.getX() + 2, height - BOTTOM - COUNT_HEIGHT + 5, 0xFF808080);
        }
    }

    private static Component describe(final GateInfo gate) {
        // A parsable address is shown as text followed by its glyphs; anything else reads as
        // hidden.
        final Component address = Address.parse(gate.address())
                .map(a -> Component.literal(gate.address() + " ").append(GlyphText.of(a, style(gate))))
                .orElse(Component.translatableWithFallback("screen.sgcraft.pdd.hidden", "address hidden"));
        return Component.translatableWithFallback("screen.sgcraft.pdd.gate", "This gate: %s, %s", address, GateStatusText.of(gate.state()));
    }

    /** The panel style that fits the gate type. */
    public static DialStyle style(final GateInfo gate) {
        // Any type id other than these two falls back to Milky Way.
        if (gate.type().equals("sgcraft:pegasus")) return DialStyle.PEGASUS;
        return gate.type().equals("sgcraft:universe") ? DialStyle.UNIVERSE : DialStyle.MILKY_WAY;
    }

    /** The addresses, by name and address. */
    final class Entries extends ObjectSelectionList<Entries.Row> {

        Entries(final Minecraft minecraft, final int width, final int height, final int top) {
            super(minecraft, width, height, top, ROW);
        }

        /**
         * Rows failing the search are skipped, so the list holds only matches while the state
         * keeps every entry.
         */
        void fill(final List<BookEntry> entries, final String selected) {
            clearEntries();
            for (final BookEntry entry : entries) {
                if (!search.matches(entry.name(), entry.world(), entry.address())) continue;
                final Row row = new Row(entry);
                addEntry(row);
                // Lands again on what was selected before the refresh
                if (entry.address().equals(selected)) setSelected(row);
            }
        }

        void select(final String address) {
            // Only rows shown under the filter are searched; a missing address leaves the
            // selection as it was.
            for (final Row row : children()) {
                if (row.entry.address().equals(address)) {
                    setSelected(row);
                    scrollToEntry(row);
                    return;
                }
            }
        }

        @Override
        public int getRowWidth() {
            return width - 12;
        }

        final class Row extends ObjectSelectionList.Entry<Row> {

            private final BookEntry entry;

            Row(final BookEntry entry) {
                this.entry = entry;
            }

            @Override
            public Component getNarration() {
                return Component.literal(entry.name() + ", " + entry.address());
            }

            @Override
            public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float delta) {
                final PddScreen screen = PddScreen.this;
                // The own entry is drawn grey to set it apart.
                graphics.text(screen.font, entry.name(), getContentX() + 2, getContentY() + 1,
                        entry.own() ? 0xFF808080 : 0xFFFFFFFF);
                if (!entry.world().isEmpty()) {
                    // The world name follows the name with a 6-pixel gap, counting from the
                    // 2-pixel inset.
                    graphics.text(screen.font, ExplorerScreen.worldName(entry.world()),
                            getContentX() + 8 + screen.font.width(entry.name()), getContentY() + 1, 0xFF909090);
                }
                graphics.text(screen.font, entry.address(), getContentX() + 2, getContentY() + 11, 0xFF8FB8FF);
                graphics.text(screen.font, GateStatusText.of(entry.status()),
                        getContentX() + 6 + screen.font.width(entry.address()), getContentY() + 11, 0xFFFFFFFF);

                // Every row's glyphs use the style of the nearby gate, not the entry's own; with
                // no gate nearby, Milky Way.
                final DialStyle style = screen.state.gate().map(PddScreen::style).orElse(DialStyle.MILKY_WAY);
                Address.parse(entry.address()).ifPresent(address -> {
                    final Component glyphs = GlyphText.of(address, style);
                    // Right-aligned with 2 pixels of margin and set between the two text lines.
                    graphics.text(screen.font, glyphs,
                            getContentRight() - screen.font.width(glyphs) - 2, getContentY() + 5, 0xFFFFFFFF);
                });
            }

            @Override
            public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
                // Selecting and filling the fields first means dial.active has been recomputed for
                // this row's address before the double-click check, and the dial sends that
                // address.
                setSelected(this);
                choose(entry);
                // A double click dials, when dialing is possible
                if (doubleClick && PddScreen.this.dial != null && PddScreen.this.dial.active) dial();
                // Returning true marks the click as handled.
                return true;
            }
        }
    }
}
