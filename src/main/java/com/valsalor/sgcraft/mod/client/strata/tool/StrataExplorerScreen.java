/*
 * Shows the Explorer dialer as a Strata window, with a filterable list of the server's address
 * entries on the left and the gate it dials from on the right. build creates every control once
 * and keeps the ones that change in nullable fields. refresh and updateButtons then rewrite those
 * controls from the current state and search text, and do nothing until build has run. update
 * swaps in a new server state, and opened asks the server for one every few seconds. Dial,
 * disconnect and rename each go to the server as an ExplorerPayloads.Action carrying the selected
 * entry's gate id.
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
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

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
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.overlay.Overlay;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.screen.ScreenHandle;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

/**
 * The Explorer Dialer Device screen, built with the Strata library: a two-pane window with a
 * searchable address list on the left and the selected gate's dialing controls on the right.
 */
public final class StrataExplorerScreen implements Screen {

    /**
     * Outer window size in pixels, passed to SGStrata.window in build.
     */
    private static final float WIDTH = 430;
    private static final float HEIGHT = 262;
    /**
     * Width of the left pane; the right-pane controls start at 256, six pixels past it.
     */
    private static final float LIST_WIDTH = 250;
    private static final float ROW_HEIGHT = 24;
    /**
     * Interval in milliseconds for the REFRESH action scheduled in opened.
     */
    private static final long REFRESH_MILLIS = 3_000L;
    /**
     * Length limit for the rename dialog's name box.
     */
    private static final int MAX_NAME = 40;
    /**
     * Placeholder shown wherever an address string is empty: in list rows, the dialing-from label
     * and the rename dialog.
     */
    private static final String HIDDEN = "????-???-??";

    /**
     * Replaced whole by update; it is the only source of entries, total, nearby gate and message.
     */
    private ExplorerPayloads.State state;
    /**
     * Raw text of the search box, set on every edit and read by matches.
     */
    private String search = "";

    /**
     * Kept from build so renameDialog can build its overlay later; null until build runs.
     */
    private @Nullable ComponentFactory factory;
    /**
     * These controls stay null until build assigns them, which is why refresh, updateButtons, send
     * and renameDialog check for null.
     */
    private @Nullable ListView<ExplorerPayloads.Listed> list;
    private @Nullable Label count;
    private @Nullable Label gate;
    private @Nullable Label status;
    private @Nullable Label glyphs;
    private @Nullable Label feedback;
    private @Nullable Button dial;
    private @Nullable Button disconnect;
    private @Nullable Button rename;

    /**
     * Only stores the state; no controls exist until build is called.
     */
    public StrataExplorerScreen(final ExplorerPayloads.State state) {
        this.state = state;
    }

    @Override
    public Text title() {
        return SGStrata.text("item.sgcraft.edd", "Explorer Dialer Device");
    }

    /** Apply fresh state from the server and re-filter the list. */
    public void update(final ExplorerPayloads.State state) {
        this.state = state;
        // If build has not run yet, refresh returns at once and only the stored state changes.
        this.refresh();
    }

    /**
     * Build the whole window once; refresh then updates the list and labels in place.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Component<?> build(final ComponentFactory factory) {
        // Stored before anything else so the rename button's callback can reach the factory later.
        this.factory = factory;

        // --- Left pane: the searchable address list. ---
        final var generated = factory.label(SGStrata.text("screen.sgcraft.explorer.generated",
                "Generated Addresses").append(":").color(SGStrata.WHITE));
        final var searchLabel = factory.label(SGStrata.text("screen.sgcraft.search", "Search").append(":"));
        // Search text is capped at 32 characters.
        final TextBox search = factory.textBox().setMaxLength(32);
        search.setHeight(16);
        search.onEvent(TextInput.EDITED, event -> { // keystrokes filter the list live
            // The event handler is typed generically, so the value is cast to a String event; this
            // is the unchecked cast the annotation covers.
            this.search = ((ValueEvent<String>) event).value();
            this.refresh();
        });
        // The small red "x" empties the search box.
        final var clear = SGStrata.small(factory, "x", SGStrata.RED,
                SGStrata.text("screen.sgcraft.search.clear", "Clear the search"), () -> search.setText(""));
        // Fixed-height rows.
        this.list = SGStrata.rows(
                factory.<ExplorerPayloads.Listed>listView(entry -> this.row(factory, entry)), ROW_HEIGHT);
        // A new selection can change which buttons are allowed, so they are re-evaluated.
        this.list.onEvent(Selection.SELECTED, event -> this.updateButtons());
        // Activation goes through dial(), which sends only when the Dial button is enabled.
        // Activating an entry with no address, or while the gate is busy, therefore does nothing.
        this.list.onEvent(Activatable.ACTIVATED, event -> this.dial()); // activating an entry dials
        // Holds the totals line that refresh writes.
        this.count = factory.label("").setTextScale(0.8f);
        // The "?" button opens the rename dialog; updateButtons enables it only while an entry is
        // selected.
        this.rename = SGStrata.small(factory, "?", SGStrata.YELLOW,
                SGStrata.text("screen.sgcraft.pdd.rename", "Rename"), this::renameDialog);
        // Fixed pixel layout.
        final AnchorPanel addresses = SGStrata.box(factory)
                .add(generated.setAnchor(Anchor.TOP_LEFT).setMargin(3, 1, 0, 0))
                .add(searchLabel.setAnchor(Anchor.TOP_LEFT).setMargin(3, 18, 0, 0))
                .add(search.setAnchor(Anchor.FILL).setMargin(44, 14, 14, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(clear.setHeight(16).setAnchor(Anchor.TOP_RIGHT).setMargin(0, 14, 0, 0))
                .add(SGStrata.box(factory).add(this.list.setAnchor(Anchor.FILL))
                        .setAnchor(Anchor.FILL).setMargin(0, 33, 0, 20))
                .add(this.rename.setAnchor(Anchor.BOTTOM_LEFT).setMargin(0, 0, 0, 1))
                .add(this.count.setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0, 0, 3, 4));

        // --- Right pane: gate status, dial buttons and the feedback line. ---
        final float right = 256;
        // Wraps so a long "Dialing from" line stays inside the right pane.
        this.gate = factory.label("").setWrap(true);
        // Large centred text for the gate's state.
        this.status = factory.label("").setTextScale(1.8f)
                .setTextAlignment(HorizontalAlignment.CENTER);
        this.glyphs = factory.label("").setTextScale(1.4f)
                .setTextAlignment(HorizontalAlignment.CENTER);

        // Fixed at 60 pixels wide; the Disconnect button is placed at right + 62, leaving a
        // two-pixel gap.
        this.dial = SGStrata.button(factory, SGStrata.text("screen.sgcraft.pdd.dial", "Dial"),
                60, this::dial);
        // Disconnect carries no name, only the selected gate id that send adds.
        this.disconnect = SGStrata.button(factory, SGStrata.text("screen.sgcraft.pdd.disconnect", "Disconnect"),
                60, () -> this.send(ExplorerPayloads.Action.Kind.DISCONNECT, ""));
        // Close needs no screen state and calls StrataHost directly.
        final var close = SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"),
                40, StrataHost::close);
        // Shows the server's message in red, shrunk and wrapped.
        this.feedback = factory.label("").setTextScale(0.8f).setWrap(true);

        // The left pane is pinned to the left, stretched vertically and fixed at LIST_WIDTH. The
        // right-pane items all share the 256 offset and are stacked at tops 3, 40, 66, a divider
        // at 88 and feedback at 96, with the buttons along the bottom.
        final AnchorPanel content = factory.anchorPanel()
                .add(addresses.setAnchor(Anchor.FILL).setMargin(0, 0, 0, 0)
                        .setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.STRETCH)
                        .setWidth(LIST_WIDTH))
                .add(this.gate.setAnchor(Anchor.FILL).setMargin(right, 3, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(this.status.setAnchor(Anchor.FILL).setMargin(right, 40, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(this.glyphs.setAnchor(Anchor.FILL).setMargin(right, 66, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(SGStrata.line(factory, right + 10, 88, 10))
                .add(this.feedback.setAnchor(Anchor.FILL).setMargin(right, 96, 0, 0)
                        .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                .add(this.dial.setAnchor(Anchor.BOTTOM_LEFT).setMargin(right, 0, 0, 0))
                .add(this.disconnect.setAnchor(Anchor.BOTTOM_LEFT).setMargin(right + 62, 0, 0, 0))
                .add(close.setAnchor(Anchor.BOTTOM_RIGHT));

        // The window gets this screen's title and the fixed WIDTH by HEIGHT size.
        final Window window = SGStrata.window(factory, this.title(), content, WIDTH, HEIGHT);

        // Every field refresh needs has just been assigned, so this first call fills the list and
        // labels from the state given to the constructor or to a prior update.
        this.refresh();
        // The window sits inside an outer panel that fills the screen.
        return factory.anchorPanel().add(window).setAnchor(Anchor.FILL);
    }

    /**
     * Each tick sends a REFRESH action with an empty gate and name, for as long as the handle
     * keeps the task.
     */
    @Override
    public void opened(final ScreenHandle handle) {
        // Poll the server for fresh state so the buttons stay truthful.
        handle.every(REFRESH_MILLIS, () -> ClientPlatform.get()
                .sendToServer(new ExplorerPayloads.Action(ExplorerPayloads.Action.Kind.REFRESH, "", "")));
    }

    // --- row ---

    private Component<?> row(final ComponentFactory factory, final ExplorerPayloads.Listed entry) {
        // Compares by record equality with the selection; refresh reselects before rebuilding
        // rows, so the highlight follows the selected entry.
        final boolean chosen = this.list != null
                && this.list.selected().filter(entry::equals).isPresent();
        // An empty name is shown as a gray "Unnamed gate" rather than a blank line.
        var name = entry.name().isEmpty()
                ? SGStrata.text("screen.sgcraft.explorer.unnamed", "Unnamed gate").color(SGStrata.GRAY)
                : Text.of(entry.name()).color(SGStrata.WHITE);
        // The world's display name follows in gray after two spaces, only when a world id is
        // present.
        if (!entry.world().isEmpty()) {
            name = name.append(Text.of("  " + ExplorerScreen.worldName(entry.world()).getString())
                    .color(SGStrata.GRAY));
        }
        // An empty address is shown as the placeholder.
        final String letters = entry.address().isEmpty() ? HIDDEN : entry.address();
        final Text address = Text.of(letters + " ").color(SGStrata.BLUE)
                .append(SGStrata.of(GateStatusText.of(entry.status())));
        // Pass clicks through to the row so the list still selects the right entry.
        final var lines = factory.stackPanel().setSpacing(1)
                .add(factory.label(name))
                .add(factory.label(address).setTextScale(0.8f));
        // The labels ignore the mouse so clicks reach the row itself and the list still selects
        // this entry.
        lines.setHitTestVisible(false);
        final Label visited = factory.label(entry.visited()
                ? SGStrata.text("screen.sgcraft.explorer.visited", "Visited").color(SGStrata.GREEN)
                : SGStrata.text("screen.sgcraft.explorer.not_visited", "Not visited").color(SGStrata.DARK_GRAY))
                .setTextScale(0.8f);
        visited.setHitTestVisible(false);
        final AnchorPanel row = factory.anchorPanel()
                .add(lines.setAnchor(Anchor.MIDDLE_LEFT).setMargin(3, 0, 0, 0))
                .add(visited.setAnchor(Anchor.TOP_RIGHT).setMargin(0, 2, 3, 0));
        // Parsable addresses show their glyphs along the bottom right.
        Address.parse(entry.address()).ifPresent(parsed -> {
            final Label glyphs = factory.label(SGStrata.glyphs(parsed,
                    DialStyle.MILKY_WAY)).setTextScale(0.8f);
            glyphs.setHitTestVisible(false);
            row.add(glyphs.setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0, 0, 3, 2));
        });
        // SGStrata.row applies the selected styling when chosen is true.
        return SGStrata.row(row, chosen).setAnchor(Anchor.FILL)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
    }

    // --- state + actions ---

    private void refresh() {
        // Returns early until build has assigned every label and the list.
        if (this.list == null || this.gate == null || this.status == null || this.glyphs == null
                || this.feedback == null || this.count == null) {
            return;
        }
        // The selection is captured before the items are replaced.
        final Optional<ExplorerPayloads.Listed> chosen = this.list.selected();
        // Applies the search filter to every received entry, keeping server order.
        final List<ExplorerPayloads.Listed> shown = this.state.entries().stream()
                .filter(this::matches).toList();
        this.list.setItems(shown);
        // Reselects by gate id rather than equality, because a fresh state carries new entries
        // whose name or status may differ. If the old entry is now filtered out, no reselection
        // happens here.
        chosen.flatMap(was -> shown.stream().filter(entry -> entry.gate().equals(was.gate())).findFirst())
                .ifPresent(this.list::selectItem);
        // Rebuilds the rows so each row's chosen flag matches the restored selection.
        this.list.refresh();

        // Counts visited among all received entries, not only the filtered ones. For example,
        // total 120, 100 entries received and 30 visited gives "Generated Addresses: (120) -
        // Visited: 30 - Showing 100".
        final long visited = this.state.entries().stream()
                .filter(ExplorerPayloads.Listed::visited).count();
        // "Showing" appears when the server sent fewer entries than its total.
        var total = SGStrata.text("screen.sgcraft.explorer.count", "Generated Addresses: (%s)",
                this.state.total()).color(SGStrata.WHITE)
                .append(SGStrata.text("screen.sgcraft.explorer.visited_count", " - Visited: %s",
                        visited).color(SGStrata.GRAY));
        // The Showing part appears only when fewer entries arrived than the server's total.
        if (this.state.entries().size() < this.state.total()) {
            total = total.append(SGStrata.text("screen.sgcraft.explorer.shown", " - Showing %s",
                    this.state.entries().size()).color(SGStrata.GRAY));
        }
        this.count.setText(total);

        // With no nearby gate, the status and glyph labels become empty and the gate label
        // explains why.
        final Optional<ToolPayloads.GateInfo> gate = this.state.gate();
        this.gate.setText(gate.map(g -> SGStrata.text("screen.sgcraft.explorer.from", "Dialing from %s",
                        g.address().isEmpty() ? HIDDEN : g.address()).color(SGStrata.BLUE))
                .orElse(SGStrata.text("screen.sgcraft.explorer.no_gate",
                        "No gate near you to dial from").color(SGStrata.GRAY)));
        this.status.setText(gate.map(g -> SGStrata.of(GateStatusText.of(g.state())))
                .orElse(Text.empty()));
        // Glyphs appear only when the gate's address parses, in the style PddScreen picks for that
        // gate.
        this.glyphs.setText(gate.flatMap(g -> Address.parse(g.address()).map(a ->
                SGStrata.glyphs(a, PddScreen.style(g)))).orElse(Text.empty()));
        // The message is always written, so an empty message clears the old feedback.
        this.feedback.setText(Text.of(this.state.message()).color(SGStrata.RED));

        // The gate state or selection may have changed, so the buttons are re-evaluated after
        // every refresh.
        this.updateButtons();
    }

    /** Matches the name, world id, world name, or the address with dashes ignored. */
    private boolean matches(final ExplorerPayloads.Listed entry) {
        // Locale.ROOT keeps the case folding the same whatever the user's locale.
        final String query = this.search.strip().toLowerCase(Locale.ROOT);
        // An empty or blank query shows every entry.
        if (query.isEmpty()) {
            return true;
        }
        // Dashes are removed only for the address test, so "ab-cd" and "abcd" both match an
        // address containing "AB-CD". A query of only dashes leaves symbols empty and skips the
        // address test.
        final String symbols = query.replace("-", "");
        return entry.name().toLowerCase(Locale.ROOT).contains(query)
                || (!entry.world().isEmpty() && (entry.world().toLowerCase(Locale.ROOT).contains(query)
                || ExplorerScreen.worldName(entry.world()).getString()
                        .toLowerCase(Locale.ROOT).contains(query)))
                || (!symbols.isEmpty() && entry.address().replace("-", "")
                        .toLowerCase(Locale.ROOT).contains(symbols));
    }

    /** Keep controls truthful as the dialer and gate change state between refreshes. */
    private void updateButtons() {
        // Returns early until build has created the list and the three buttons.
        if (this.list == null || this.dial == null || this.disconnect == null || this.rename == null) {
            return;
        }
        final Optional<ToolPayloads.GateInfo> gate = this.state.gate();
        // Idle only when a gate is reported and its state string is exactly "idle"; no gate counts
        // as not idle.
        final boolean idle = gate.map(g -> g.state().equals("idle")).orElse(false);
        final Optional<ExplorerPayloads.Listed> chosen = this.list.selected();
        // Dialing needs an idle gate and a selected entry whose address is known.
        this.dial.setEnabled(idle && chosen.filter(entry -> !entry.address().isEmpty()).isPresent());
        // Disconnect is allowed whenever a gate exists and is not idle.
        this.disconnect.setEnabled(gate.isPresent() && !idle);
        this.rename.setEnabled(chosen.isPresent());
    }

    private void dial() {
        // Checking the button keeps list activation under the same rules as a click.
        if (this.dial != null && this.dial.isEnabled()) {
            // Dial sends an empty name; the target comes from the selection in send.
            this.send(ExplorerPayloads.Action.Kind.DIAL, "");
        }
    }

    /** Send an action against the selected gate to the server. */
    private void send(final ExplorerPayloads.Action.Kind kind, final String name) {
        // Uses the selected entry's gate id, or an empty string when nothing is selected or the
        // list is not built.
        final String gate = this.list == null ? "" : this.list.selected()
                .map(ExplorerPayloads.Listed::gate).orElse("");
        ClientPlatform.get().sendToServer(new ExplorerPayloads.Action(kind, gate, name));
    }

    /** Modal rename box for the selected entry. */
    private void renameDialog() {
        // The dialog needs the stored factory and a current selection; otherwise nothing opens.
        if (this.factory == null || this.list == null || this.list.selected().isEmpty()) {
            return;
        }
        final ComponentFactory factory = this.factory;
        // The entry is captured now, so the rename targets it even if the selection changes while
        // the dialog is open.
        final ExplorerPayloads.Listed entry = this.list.selected().get();
        // Pre-filled with the current name and limited to MAX_NAME characters.
        final TextBox nameBox = factory.textBox().setMaxLength(MAX_NAME).setText(entry.name());
        nameBox.setSize(180, 16);
        // Read-only, showing the placeholder when the address is unknown.
        final TextBox addressBox = factory.textBox()
                .setText(entry.address().isEmpty() ? HIDDEN : entry.address()).setReadOnly(true);
        addressBox.setSize(180, 16);
        // A one-slot array lets the save and cancel lambdas reach the overlay, which is only
        // created at the end of this method. They can only run after that assignment.
        final Overlay[] shown = new Overlay[1];
        // Sends RENAME with the captured gate id and the stripped name, which may be empty, then
        // closes the dialog.
        final Runnable save = () -> {
            ClientPlatform.get().sendToServer(new ExplorerPayloads.Action(
                    ExplorerPayloads.Action.Kind.RENAME, entry.gate(), nameBox.text().strip()));
            shown[0].close();
        };
        // Pressing Enter in the name box saves, just like the Save button.
        nameBox.onEvent(TextBox.SUBMITTED, event -> save.run()); // Enter saves
        final AnchorPanel content = factory.anchorPanel()
                .add(factory.label(SGStrata.text("screen.sgcraft.explorer.name", "Name").append(":"))
                        .setAnchor(Anchor.TOP_LEFT).setMargin(2, 5, 0, 0))
                .add(nameBox.setAnchor(Anchor.TOP_LEFT).setMargin(52, 1, 0, 0))
                .add(factory.label(SGStrata.text("screen.sgcraft.pdd.address", "Address").append(":"))
                        .setAnchor(Anchor.TOP_LEFT).setMargin(2, 25, 0, 0))
                .add(addressBox.setAnchor(Anchor.TOP_LEFT).setMargin(52, 21, 0, 0))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.save", "Save"), 50, save)
                        .setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0, 0, 54, 0))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.cancel", "Cancel"), 50,
                        () -> shown[0].close()).setAnchor(Anchor.BOTTOM_RIGHT));
        // A movable, fixed-size dialog centred on screen; closesWith also routes its own close
        // action to the overlay's close.
        shown[0] = factory.overlays().dialog(SGStrata.closesWith(factory.window(
                        SGStrata.text("screen.sgcraft.pdd.rename_title", "Rename Address")).setMovable(true)
                .setResizable(false).setCollapsible(false).setMaximizable(false)
                .add(content.setAnchor(Anchor.FILL)).setSize(250, 82)
                .setAnchor(Anchor.CENTER), () -> shown[0].close()));
    }
}
