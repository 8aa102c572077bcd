/*
 * Shows a personal book of gate addresses with a search filter, next to the state of the nearby
 * gate. Book edits and dialing are sent to the server as PddAction messages, and the list changes
 * only when a new PddState arrives through update. build creates the controls once and keeps them
 * in fields. refresh and updateButtons copy the current state and search text into those controls,
 * and they return early until build has run. opened asks the server for a fresh state every second
 * and, when the state asks for it, offers to add the nearby gate's address.
 */
package com.valsalor.sgcraft.mod.client.strata.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataHost;
import com.valsalor.sgcraft.mod.client.tool.ExplorerScreen;
import com.valsalor.sgcraft.mod.client.tool.GateStatusText;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.BookEntry;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GateInfo;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.PddAction;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.PddState;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.item.Activatable;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.control.attribute.text.TextInput;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.collection.ListView;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.field.TextBox;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.Orientation;
import org.inspirenxe.strata.api.layout.StackPanel;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.overlay.Overlay;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.screen.ScreenHandle;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

/** The Personal Dialing Device screen on Strata. */
public final class StrataPddScreen implements Screen {

    /**
     * Outer size of the main window, passed to SGStrata.window.
     */
    private static final float WIDTH = 430;
    private static final float HEIGHT = 262;
    /**
     * Width of the address panel. The right-hand column starts 6 past it (left = 256), and the add
     * and rename dialogs reuse it as their width.
     */
    private static final float LIST_WIDTH = 250;
    /**
     * Height of each book row, passed to SGStrata.rows.
     */
    private static final float ROW_HEIGHT = 24;
    /**
     * Interval for the REFRESH request scheduled in opened: one request per second while the
     * screen is open.
     */
    private static final long REFRESH_MILLIS = 1000;

    /**
     * Latest state from the server, replaced by update and read by refresh, updateButtons, style
     * and move.
     */
    private PddState state;
    /**
     * Makes sure the prefill in opened runs at most once for this screen instance.
     */
    private boolean filled;
    /**
     * Current search text. While it is non-empty, the up and down buttons are disabled and move
     * does nothing.
     */
    private String search = "";
    /**
     * Feedback text shown in red. send clears it, and update replaces it only when the server
     * sends a non-empty message.
     */
    private String message;

    /**
     * Captured in build. The add and rename dialogs need it, so they do nothing before build.
     */
    @Nullable private ComponentFactory factory;

    // Selecting an entry updates the buttons; activating it dials.
    @Nullable private ListView<BookEntry> list;
    /**
     * These labels are filled by refresh and stay null until build creates them.
     */
    @Nullable private Label count;
    @Nullable private Label gate;
    @Nullable private Label status;
    @Nullable private Label glyphs;
    @Nullable private Label feedback;

    /**
     * Their enabled state is set by updateButtons from the gate state, the selection and the
     * search text.
     */
    @Nullable private Button dial;
    @Nullable private Button disconnect;
    @Nullable private Button up;
    @Nullable private Button down;

    public StrataPddScreen(final PddState state) {
        this.state = state;
        this.message = state.message();
    }

    @Override
    public Text title() {
        return SGStrata.text("screen.sgcraft.pdd", "Personal Dialing Device");
    }

    /** Takes a new state, keeping the last message when the new one has none. */
    public void update(final PddState state) {
        this.state = state;
        // Example: if a state with an error message is followed by one with an empty message, the
        // error stays on screen until the next send clears it.
        if (!state.message().isEmpty()) {
            this.message = state.message();
        }
        // Does nothing if build has not run yet, because refresh checks its controls for null.
        this.refresh();
    }

    @Override
    public Component<?> build(final ComponentFactory factory) {
        this.factory = factory;
        // === The addresses.
        final Label available = factory.label(SGStrata.text("screen.sgcraft.pdd.available", "Available Addresses").color(0xFFFFFFFF));
        final Label searchLabel = factory.label(
                SGStrata.text("screen.sgcraft.pdd.search", "Search").append(":"));
        // Searches are capped at 32 characters.
        final TextBox search = factory.textBox().setMaxLength(32);
        search.setHeight(16);
        // Every edit filters the list again at once, and the new search text also changes whether
        // reordering is allowed.
        search.onEvent(TextInput.EDITED, event -> {
            this.search = ((ValueEvent<String>) event).value();
            this.refresh();
        });
        final Button clear = SGStrata.small(factory, "x", 0xFFFF5555, SGStrata.text(
                "screen.sgcraft.search.clear", "Clear the search"), () -> search.setText(""));
        // Each row is built by row, which reads this.list to decide whether that row is
        // highlighted.
        final ListView<BookEntry> list = SGStrata.rows(factory.listView(entry -> this.row(factory, entry)), ROW_HEIGHT);
        list.onEvent(Selection.SELECTED, event -> this.updateButtons());
        // dial checks the Dial button's enabled state, so activating an own entry, or any entry
        // while the gate is not idle, does nothing.
        list.onEvent(Activatable.ACTIVATED, event -> this.dial());
        this.list = list;
        this.count = factory.label("").setTextScale(0.8F);

        // The + button opens the add dialog with both fields empty. The - and ? buttons act on the
        // selected entry.
        final StackPanel entryButtons = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(2)
                .add(SGStrata.small(factory, "+", 0xFF55FF55, SGStrata.text("screen.sgcraft.pdd.add", "Add an address"), () -> this.addDialog("", "")))
                .add(SGStrata.small(factory, "-", 0xFFFF5555, SGStrata.text("screen.sgcraft.pdd.remove", "Remove the chosen address"), this::remove))
                .add(SGStrata.small(factory, "?", 0xFFFFFF55, SGStrata.text("screen.sgcraft.pdd.rename", "Rename the chosen address"), this::renameDialog));
        // Moves the selected entry one place within the full book; -1 is up and 1 is down.
        this.up = SGStrata.small(factory, "▲", 0xFFFFFFFF, SGStrata.text("screen.sgcraft.pdd.up", "Move up"), () -> this.move(-1));
        this.down = SGStrata.small(factory, "▼", 0xFFFFFFFF, SGStrata.text("screen.sgcraft.pdd.down", "Move down"), () -> this.move(1));
        final StackPanel moveButtons = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(2).add(this.up).add(this.down);

        // The search box starts 44 in, to leave room for the Search label, and ends 14 before the
        // right edge for the clear button. The list box is inset 33 from the top and 20 from the
        // bottom, which leaves room for the header and the bottom button row.
        final AnchorPanel addresses = SGStrata.box(factory)
                .add(available.setAnchor(Anchor.TOP_LEFT).setMargin(3, 1, 0, 0))
                .add(searchLabel.setAnchor(Anchor.TOP_LEFT).setMargin(3, 18, 0, 0))
                .add(search.setAnchor(Anchor.FILL).setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP)
                        .setMargin(15 + 29, 13 + 1, 13 + 1, 0))
                .add(clear.setAnchor(Anchor.TOP_RIGHT).setHeight(16).setMargin(0, 13 + 1, 0, 0))
                .add(SGStrata.box(factory).setAnchor(Anchor.FILL).setMargin(0, 13 + 20, 0, 20)
                        .add(list.setAnchor(Anchor.FILL)))
                .add(entryButtons.setAnchor(Anchor.BOTTOM_LEFT).setMargin(0, 0, 0, 1))
                .add(moveButtons.setAnchor(Anchor.BOTTOM_LEFT).setMargin(14 + 33, 0, 0, 1))
                .add(this.count.setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0, 0, 3, 4));

        // === The dialer's state.
        this.gate = factory.label("");
        this.status = factory.label("").setTextScale(1.8F).setTextAlignment(HorizontalAlignment.CENTER);
        this.glyphs = factory.label("").setTextScale(1.4F).setTextAlignment(HorizontalAlignment.CENTER);
        // The gate, status, glyph and feedback labels and the Dial and Disconnect buttons all
        // start at this x, just past the address panel.
        final float left = LIST_WIDTH + 6;
        this.dial = SGStrata.button(factory, SGStrata.text("screen.sgcraft.pdd.dial", "Dial"), 60, this::dial);
        this.disconnect = SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.pdd.disconnect", "Disconnect"), 60, () -> this.send(PddAction.Kind.DISCONNECT, "", "", 0));
        final Button close = SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"), 40, StrataHost::close);
        // Feedback starts just below the divider line drawn at y 88.
        final float feedbackTop = 96;
        this.feedback = factory.label("").setTextScale(0.8F).setWrap(true);
        final AnchorPanel content = factory.anchorPanel()
                .add(addresses.setAnchor(Anchor.FILL).setMargin(0, 0, 0, 0)
                        .setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.STRETCH)
                        .setWidth(LIST_WIDTH))
                .add(this.gate.setAnchor(Anchor.TOP_LEFT).setMargin(left, 3, 0, 0))
                .add(this.status.setAnchor(Anchor.FILL).setMargin(left, 40, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(this.glyphs.setAnchor(Anchor.FILL).setMargin(left, 66, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(SGStrata.line(factory, left + 10, 88, 10))
                .add(this.feedback.setAnchor(Anchor.FILL).setMargin(left, feedbackTop, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(this.dial.setAnchor(Anchor.BOTTOM_LEFT).setMargin(left, 0, 0, 0))
                .add(this.disconnect.setAnchor(Anchor.BOTTOM_LEFT).setMargin(left + 62, 0, 0, 0))
                .add(close.setAnchor(Anchor.BOTTOM_RIGHT));

        final Window window = SGStrata.window(factory, this.title(), content, WIDTH, HEIGHT);
        // Fills the new controls from the state held since the constructor or the last update.
        this.refresh();
        return factory.anchorPanel().add(window).setAnchor(Anchor.FILL);
    }

    @Override
    public void opened(final ScreenHandle handle) {
        // Asks the server for a fresh state every REFRESH_MILLIS while the screen handle is
        // active.
        handle.every(REFRESH_MILLIS, () -> ClientPlatform.get().sendToServer(PddAction.of(PddAction.Kind.REFRESH)));
        // The prefill runs only when the state requests it, only once, and only after build has
        // created the list.
        if (this.state.fillAddress() && !this.filled && this.list != null) {
            this.filled = true;
            // The nearby gate's address, or an empty string when there is no gate.
            final String here = this.state.gate().map(GateInfo::address).orElse("");
            final Optional<BookEntry> existing = this.state.entries().stream()
                    .filter(BookEntry::own).findFirst();
            // If the book already has an entry flagged own, that entry is selected and a message
            // names it. Otherwise a non-empty gate address opens the add dialog with the address
            // filled in and the name left blank.
            if (existing.isPresent()) {
                this.list.selectItem(existing.get());
                // getString turns the translated text into the plain string that the message field
                // holds.
                this.message = net.minecraft.network.chat.Component.translatableWithFallback("screen.sgcraft.pdd.already_listed", "%s is already in this PDD, as %s",
                        existing.get().address(), existing.get().name()).getString();
                this.refresh();
            } else if (!here.isEmpty()) {
                this.addDialog("", here);
            }
        }
    }

    private Component<?> row(final ComponentFactory factory, final BookEntry entry) {
        // True when this entry is the list's current selection, so SGStrata.row can highlight it.
        final boolean chosen = this.list != null && this.list.selected().filter(entry::equals).isPresent();
        // Own entries are drawn grey in both the name and the address line.
        Text name = Text.of(entry.name()).color(entry.own() ? 0xFF555555 : 0xFFFFFFFF);
        // The world name is appended only for entries that carry a world.
        if (!entry.world().isEmpty()) {
            name = name.append(Text.of("  " + ExplorerScreen.worldName(entry.world()).getString()).color(0xFFAAAAAA));
        }
        Text address = Text.of(entry.address() + " ").color(entry.own() ? 0xFF555555 : 0xFF5555FF)
                .append(SGStrata.of(GateStatusText.of(entry.status())));
        final StackPanel lines = factory.stackPanel().setSpacing(1)
                .add(factory.label(name))
                .add(factory.label(address).setTextScale(0.8F));
        // Hit testing is turned off so the labels do not take pointer input meant for the row.
        lines.setHitTestVisible(false);

        final AnchorPanel row = factory.anchorPanel()
                .add(lines.setAnchor(Anchor.MIDDLE_LEFT).setMargin(3, 0, 0, 0));
        // The glyph strip is added only when the address parses; other entries show text only.
        Address.parse(entry.address()).ifPresent(parsed -> {
            final Label glyphs = factory.label(SGStrata.glyphs(parsed, this.style()));
            glyphs.setHitTestVisible(false);
            row.add(glyphs.setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0, 0, 3, 0));
        });
        return SGStrata.row(row, chosen).setAnchor(Anchor.FILL)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
    }

    private void refresh() {
        // Returns before build has created the labels and list.
        if (this.list == null || this.gate == null || this.status == null || this.glyphs == null || this.feedback == null
                || this.count == null) {
            return;
        }
        // Remembers the selection before setItems replaces the items.
        final Optional<BookEntry> chosen = this.list.selected();
        // Lowercases the search and drops dashes. Example: "AB-C" becomes "abc". That matches the
        // address "ab-cd", which is "abcd" without its dashes, but not a name "ab-c", because
        // names and worlds keep their dashes.
        final String needle = this.search.toLowerCase(Locale.ROOT).replace("-", "");
        final List<BookEntry> shown = this.state.entries().stream()
                .filter(entry -> needle.isEmpty()
                        || entry.name().toLowerCase(Locale.ROOT).contains(needle)
                        || entry.world().toLowerCase(Locale.ROOT).contains(needle)
                        || entry.address().toLowerCase(Locale.ROOT).replace("-", "").contains(needle))
                .toList();
        this.list.setItems(shown);
        // Keep the selection on the entry with the same address among the new items.
        chosen.flatMap(was -> shown.stream().filter(entry -> entry.address().equals(was.address())).findFirst())
                .ifPresent(this.list::selectItem);
        this.list.refresh();
        // Counts the whole book, not just the rows that pass the search.
        this.count.setText(SGStrata.text("screen.sgcraft.pdd.addresses_count", "Addresses: %s", this.state.entries().size()).color(0xFFAAAAAA));

        final Optional<GateInfo> gate = this.state.gate();
        // A gate with an empty address is shown as "address hidden". With no gate, the line says
        // the book can still be edited.
        this.gate.setText(gate
                .map(g -> SGStrata.text("screen.sgcraft.pdd.this_gate", "This gate: %s", g.address().isEmpty()
                        ? net.minecraft.network.chat.Component.translatableWithFallback("screen.sgcraft.pdd.hidden", "address hidden").getString() : g.address()).color(0xFF5555FF))
                .orElse(SGStrata.text("screen.sgcraft.pdd.no_gate", "No gate near you. You can still change its addresses").color(0xFFAAAAAA)));
        this.status.setText(gate.map(g -> SGStrata.of(GateStatusText.of(g.state()))).orElse(Text.empty()));
        // Shows glyphs only when the gate's address parses; otherwise the label is empty.
        this.glyphs.setText(gate.flatMap(g -> Address.parse(g.address()))
                .map(address -> SGStrata.glyphs(address, this.style()))
                .orElse(Text.empty()));
        this.feedback.setText(Text.of(this.message).color(0xFFFF5555));
        // Runs last so the buttons match the selection restored above.
        this.updateButtons();
    }

    private void updateButtons() {
        if (this.list == null || this.dial == null || this.disconnect == null || this.up == null || this.down == null) {
            return;
        }
        final Optional<GateInfo> gate = this.state.gate();
        // Only the exact state string "idle" counts as idle; having no gate counts as not idle.
        final boolean idle = gate.map(g -> g.state().equals("idle")).orElse(false);
        final Optional<BookEntry> chosen = this.list.selected();
        // Dialing needs an idle gate and a selected entry that is not flagged own.
        this.dial.setEnabled(idle && chosen.filter(entry -> !entry.own()).isPresent());
        // Disconnect is offered whenever a gate is present and not idle.
        this.disconnect.setEnabled(gate.isPresent() && !idle);
        // Reordering needs a selection and an empty search.
        this.up.setEnabled(chosen.isPresent() && this.search.isEmpty());
        this.down.setEnabled(chosen.isPresent() && this.search.isEmpty());
    }

    private DialStyle style() {
        // Glyphs follow the nearby gate's style through PddScreen.style, and fall back to Milky
        // Way when there is no gate.
        return this.state.gate().map(PddScreen::style).orElse(DialStyle.MILKY_WAY);
    }

    private void dial() {
        // Repeats the button's checks, since list activation calls this method directly.
        if (this.list == null || this.dial == null || !this.dial.isEnabled()) {
            return;
        }
        this.list.selected().ifPresent(entry -> {
            this.send(PddAction.Kind.DIAL, entry.address(), entry.name(), 0);
            // Closes the screen right after sending the dial request.
            StrataHost.close();
        });
    }

    private void remove() {
        if (this.list != null) {
            // Only the address is sent, and nothing is sent without a selection.
            this.list.selected().ifPresent(entry -> this.send(PddAction.Kind.REMOVE, entry.address(), "", 0));
        }
    }

    private void move(final int by) {
        if (this.list == null || !this.search.isEmpty()) {
            return;
        }
        this.list.selected().ifPresent(entry -> {
            // The target is the entry's position in the full book plus by. Example: the first
            // entry moved up gives -1, and the last entry moved down gives size; both fall outside
            // the range and send nothing.
            final int index = this.state.entries().indexOf(entry) + by;
            if (index >= 0 && index < this.state.entries().size()) {
                this.send(PddAction.Kind.MOVE, entry.address(), entry.name(), index);
            }
        });
    }

    private void send(final PddAction.Kind kind, final String address, final String name, final int index) {
        // Clears old feedback before each action. update keeps it empty until the server sends a
        // new message.
        this.message = "";
        ClientPlatform.get().sendToServer(new PddAction(kind, address, name, index));
    }

    private void addDialog(final String name, final String address) {
        if (this.factory == null) {
            return;
        }
        final ComponentFactory factory = this.factory;
        // Names may have up to 48 characters and addresses up to 11.
        final TextBox nameBox = factory.textBox().setMaxLength(48).setText(name);
        nameBox.setSize(180, 16);
        final TextBox addressBox = factory.textBox().setMaxLength(11).setText(address);
        addressBox.setSize(180, 16);
        // A one-element array lets the save and cancel lambdas reach the overlay, which is only
        // created after them. It is assigned before any button or Enter event can run.
        final Overlay[] shown = new Overlay[1];
        final Runnable save = () -> {
            // Both values are sent stripped of surrounding spaces and are not checked here.
            this.send(PddAction.Kind.ADD, addressBox.text().strip(), nameBox.text().strip(), 0);
            shown[0].close();
        };
        // Pressing Enter in either box saves.
        nameBox.onEvent(TextBox.SUBMITTED, event -> save.run());
        addressBox.onEvent(TextBox.SUBMITTED, event -> save.run());
        shown[0] = factory.overlays().dialog(this.dialog(factory, SGStrata.text("screen.sgcraft.pdd.add_title", "Add Address"), nameBox,
                addressBox, save, () -> shown[0].close()));
    }

    private void renameDialog() {
        if (this.factory == null || this.list == null || this.list.selected().isEmpty()) {
            return;
        }
        final ComponentFactory factory = this.factory;
        // The entry is captured when the dialog opens, so rename always targets that address even
        // if the selection changes later.
        final BookEntry entry = this.list.selected().get();
        final TextBox nameBox = factory.textBox().setMaxLength(48).setText(entry.name());
        nameBox.setSize(180, 16);
        // The address is shown read-only, so rename can change only the name.
        final TextBox addressBox = factory.textBox().setText(entry.address()).setReadOnly(true);
        addressBox.setSize(180, 16);
        final Overlay[] shown = new Overlay[1];
        final Runnable save = () -> {
            this.send(PddAction.Kind.RENAME, entry.address(), nameBox.text().strip(), 0);
            shown[0].close();
        };
        // Only the name box submits, because the address box is read-only.
        nameBox.onEvent(TextBox.SUBMITTED, event -> save.run());
        shown[0] = factory.overlays().dialog(this.dialog(factory, SGStrata.text(
                "screen.sgcraft.pdd.rename_title", "Rename Address"), nameBox, addressBox, save, () -> shown[0].close()));
    }

    /**
     * Builds the shared form for add and rename: the name row at the top, the address row 20 below
     * it, and Save placed 54 left of Cancel, which is its 50 width plus a 4 gap.
     */
    private Component<?> dialog(final ComponentFactory factory, final Text title, final TextBox name,
            final TextBox address, final Runnable save, final Runnable cancel) {
        final AnchorPanel content = factory.anchorPanel()
                .add(factory.label(SGStrata.text("screen.sgcraft.pdd.name", "Name").append(":"))
                        .setAnchor(Anchor.TOP_LEFT).setMargin(2, 5, 0, 0))
                .add(name.setAnchor(Anchor.TOP_LEFT).setMargin(14 + 38, 1, 0, 0))
                .add(factory.label(SGStrata.text("screen.sgcraft.pdd.address", "Address").append(":"))
                        .setAnchor(Anchor.TOP_LEFT).setMargin(2, 5 + 20, 0, 0))
                .add(address.setAnchor(Anchor.TOP_LEFT).setMargin(14 + 38, 1 + 20, 0, 0))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.save", "Save"), 50, save)
                        .setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0, 0, 54, 0))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.cancel", "Cancel"), 50, cancel)
                        .setAnchor(Anchor.BOTTOM_RIGHT));
        // The dialog is LIST_WIDTH wide and 82 tall (30 + 52), and is not resizable, collapsible
        // or maximizable.
        return SGStrata.closesWith(factory.window(title).setMovable(true).setResizable(false)
                .setCollapsible(false).setMaximizable(false)
                .add(content.setAnchor(Anchor.FILL)).setSize(LIST_WIDTH, 30 + 52)
                .setAnchor(Anchor.CENTER), cancel);
    }
}
