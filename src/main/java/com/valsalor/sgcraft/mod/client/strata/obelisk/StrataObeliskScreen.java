/*
 * Shows and edits who may use an obelisk or ring platform, from a state the server sends. The
 * screen keeps its own copy of the default-access flag and the player entries. The list, the radio
 * buttons and the remove button all change only that copy. Each send packs the whole copy into an
 * Apply payload, with an optional name to add and an unlink flag. update swaps in fresh server
 * state and keeps the same player selected by id. The updating flag silences selection handlers
 * while code sets radio buttons. Every widget field is null until build runs, so refresh,
 * refreshList and showSelected do nothing before then.
 */
package com.valsalor.sgcraft.mod.client.strata.obelisk;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataHost;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.button.RadioButton;
import org.inspirenxe.strata.api.control.button.RadioGroup;
import org.inspirenxe.strata.api.control.collection.ListView;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.field.TextBox;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

public final class StrataObeliskScreen implements Screen {

    private static final float WIDTH = 360f;
    private static final float HEIGHT = 228f;
    /**
     * Extra height used only when the state carries power data. The window grows from 228 to 250,
     * and both boxes move down from 23 to 45 to make room for the energy and naquadah lines.
     */
    private static final float POWER_ROOM = 22f;
    private static final float PLAYERS_WIDTH = 165f;
    private static final float OPTIONS_WIDTH = 180f;
    private static final float BOX_HEIGHT = 160f;
    /**
     * Height of the list's inner box within the 160-high player box, leaving room for the name
     * field and buttons below it.
     */
    private static final float LIST_HEIGHT = 112f;
    private static final float ROW_HEIGHT = 15f;

    /**
     * Latest server state. It supplies the link, owner, power and message text, and its obelisk id
     * goes back with every send.
     */
    private ObeliskPayloads.State state;
    /**
     * Local edit of the default access. It is seeded from the state, changed by the radio group,
     * and sent with the next payload.
     */
    private boolean everyone;
    /**
     * Editable copy of the listed players. Rows are rebuilt from snapshots of it, so any change
     * must be followed by refreshList to show up.
     */
    private final List<ObeliskPayloads.Entry> entries = new ArrayList<>();
    /**
     * True while code sets radio selections, so the selection handlers ignore the events this
     * causes.
     */
    private boolean updating;
    private @Nullable ListView<ObeliskPayloads.Entry> list;
    private @Nullable Label nobody;
    private @Nullable Label link;
    private @Nullable Label owner;
    private @Nullable Label energy;
    private @Nullable Label naquadah;
    private @Nullable Label selected;
    private @Nullable Label hint;
    private @Nullable Label message;
    private @Nullable Button unlink;
    private @Nullable Button remove;
    private @Nullable RadioGroup<Boolean> use;
    private @Nullable RadioGroup<Boolean> admin;
    private @Nullable RadioGroup<Boolean> everyoneGroup;

    /**
     * The entries go into the screen's own list, so local edits don't touch the state's list.
     */
    public StrataObeliskScreen(final ObeliskPayloads.State state) {
        this.state = state;
        this.everyone = state.everyone();
        this.entries.addAll(state.entries());
    }

    @Override
    public Text title() {
        // Whether power data is present decides the title, the extra height and the energy lines.
        return this.state.power().isPresent() ? SGStrata.text("screen.sgcraft.rings", "Transport Rings") : SGStrata.text("screen.sgcraft.obelisk", "Asgard Obelisk");
    }

    public void update(final ObeliskPayloads.State state) {
        // Reads the selected player's id before the entries are replaced, because refreshList
        // resets the list's selection. Any unsaved local edits are dropped by the lines below.
        final var chosen = this.chosen().map(ObeliskPayloads.Entry::player);
        this.state = state;
        this.everyone = state.everyone();
        this.entries.clear();
        this.entries.addAll(state.entries());
        this.refresh();
        this.refreshList(chosen.orElse(null));
    }

    @Override
    public Component<?> build(final ComponentFactory factory) {
        final float room = this.state.power().isPresent() ? POWER_ROOM : 0f;
        this.link = factory.label("");
        this.owner = factory.label("");
        this.energy = factory.label("");
        this.naquadah = factory.label("");
        // Unlink sends the current default access and entries along with the unlink flag, so
        // pending edits go out too.
        this.unlink = SGStrata.button(factory, SGStrata.text("screen.sgcraft.obelisk.unlink", "Unlink"), 50f, () -> this.send(true, ""));
        // the players' names go in a list, one row a player
        final var list = SGStrata.rows(factory.<ObeliskPayloads.Entry>listView(item -> this.row(factory, item)), ROW_HEIGHT);
        // Choosing a row loads that player's use and admin values into the option radios.
        list.onEvent(Selection.SELECTED, event -> this.showSelected());
        this.list = list;
        this.nobody = factory.label(SGStrata.text("screen.sgcraft.obelisk.nobody", "No players are listed").color(0xFFAAAAAA)).setTextScale(0.8f);
        // The empty-list notice sits over the list and ignores the pointer, so clicks reach the
        // list beneath it.
        this.nobody.setHitTestVisible(false);
        final var name = factory.textBox().setMaxLength(16).setPlaceholder(SGStrata.text("screen.sgcraft.obelisk.player_name", "Player name").color(0xFF555555));
        name.setSize(100f, 14f);
        // Blank or all-whitespace input sends nothing. A name is sent at once, together with the
        // current entries and default, and the box is cleared only after sending.
        final Runnable add = () -> {
            final var typed = name.text().strip();
            if (!typed.isEmpty()) {
                this.send(false, typed);
                name.setText("");
            }
        };
        // Pressing Enter in the box does the same as the plus button.
        name.onEvent(TextBox.SUBMITTED, event -> add.run());
        this.remove = SGStrata.small(factory, "-", 0xFFFF5555, SGStrata.text("screen.sgcraft.obelisk.remove", "Take the chosen player off the list"), this::remove);
        final var players = SGStrata.box(factory)
                .add(factory.label(SGStrata.text("screen.sgcraft.obelisk.players", "Player List").color(0xFFFFFFFF)).setAnchor(Anchor.TOP_CENTER).setMargin(0f, 1f, 0f, 0f))
                .add(SGStrata.box(factory).add(list.setAnchor(Anchor.FILL)).setAnchor(Anchor.FILL).setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP).setMargin(0f, 12f, 0f, 0f).setHeight(LIST_HEIGHT))
                .add(this.nobody.setAnchor(Anchor.TOP_LEFT).setMargin(5f, 17f, 0f, 0f))
                .add(factory.label(SGStrata.text("screen.sgcraft.obelisk.type_name", "Type a player's name").color(0xFFFFFFFF)).setAnchor(Anchor.BOTTOM_LEFT).setMargin(2f, 0f, 0f, 18f))
                .add(name.setAnchor(Anchor.BOTTOM_LEFT).setMargin(2f, 0f, 0f, 1f))
                .add(SGStrata.small(factory, "+", 0xFF55FF55, SGStrata.text("screen.sgcraft.obelisk.add", "Add player"), add).setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0f, 0f, 16f, 0f))
                .add(this.remove.setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0f, 0f, 2f, 0f));
        players.setSize(PLAYERS_WIDTH, BOX_HEIGHT);
        this.selected = factory.label("");
        final var use = factory.<Boolean>radioGroup();
        final var admin = factory.<Boolean>radioGroup();
        final var everyone = factory.<Boolean>radioGroup();
        this.use = use;
        this.admin = admin;
        this.everyoneGroup = everyone;
        // Both option groups lead to changeChosen, which returns early while updating is set.
        use.onEvent(Selection.SELECTED, event -> this.changeChosen());
        admin.onEvent(Selection.SELECTED, event -> this.changeChosen());
        everyone.onEvent(Selection.SELECTED, event -> {
            if (!this.updating) {
                // If nothing is selected, the flag keeps its value. The change stays local until
                // Save or another send.
                this.everyone = everyone.selected().orElse(this.everyone);
                this.showHint();
            }
        });
        // Allow and Deny for the chosen player's access and admin, a line, then the default access below
        this.hint = factory.label("").setTextScale(0.8f).setWrap(true);
        final var options = SGStrata.box(factory)
                .add(factory.label(SGStrata.text("screen.sgcraft.obelisk.options", "Options").color(0xFFFFFFFF)).setAnchor(Anchor.TOP_CENTER).setMargin(0f, 1f, 0f, 0f))
                .add(SGStrata.line(factory, 0f, 11f, 0f))
                .add(this.selected.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 15f, 0f, 0f))
                .add(this.optionLabel(factory, "access", "Access", 33f))
                .add(this.radio(factory, use, true, "allow", "Allow", 68f, 29f))
                .add(this.radio(factory, use, false, "deny", "Deny", 118f, 29f))
                .add(this.optionLabel(factory, "admin", "Admin", 51f))
                .add(this.radio(factory, admin, true, "allow", "Allow", 68f, 47f))
                .add(this.radio(factory, admin, false, "deny", "Deny", 118f, 47f))
                .add(SGStrata.line(factory, 8f, 70f, 8f))
                .add(factory.label(SGStrata.text("screen.sgcraft.obelisk.default", "Default access").append(":").color(0xFFFFFFFF)).setAnchor(Anchor.TOP_LEFT).setMargin(3f, 76f, 0f, 0f))
                .add(this.radio(factory, everyone, true, "default_everyone", "Everyone", 8f, 88f))
                .add(this.radio(factory, everyone, false, "default_listed", "Listed only", 8f, 106f))
                .add(this.hint.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 126f, 0f, 0f).setWidth(170f));
        options.setSize(OPTIONS_WIDTH, BOX_HEIGHT);
        this.message = factory.label("").setTextScale(0.8f).setWrap(true);
        final var content = factory.anchorPanel()
                .add(this.link.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 2f, 0f, 0f))
                .add(this.owner.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 12f, 0f, 0f))
                .add(this.unlink.setAnchor(Anchor.TOP_RIGHT).setMargin(0f, 0f, 1f, 0f))
                .add(players.setAnchor(Anchor.TOP_LEFT).setMargin(0f, 23f + room, 0f, 0f))
                .add(options.setAnchor(Anchor.TOP_RIGHT).setMargin(0f, 23f + room, 0f, 0f))
                .add(this.message.setAnchor(Anchor.BOTTOM_LEFT).setMargin(3f, 0f, 0f, 2f).setWidth(240f))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.obelisk.save", "Save"), 45f, () -> this.send(false, "")).setAnchor(Anchor.BOTTOM_RIGHT).setMargin(0f, 0f, 50f, 0f))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"), 45f, StrataHost::close).setAnchor(Anchor.BOTTOM_RIGHT));
        if (room > 0f) {
            content.add(this.energy.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 22f, 0f, 0f))
                    .add(this.naquadah.setAnchor(Anchor.TOP_LEFT).setMargin(3f, 32f, 0f, 0f));
        }
        // The window height adds the same room as the box margins, so the boxes and the bottom
        // buttons don't overlap.
        final var window = SGStrata.window(factory, this.title(), content, WIDTH, HEIGHT + room);
        // Runs only after every label and group exists, because before this point the null checks
        // make both methods return early.
        this.refresh();
        this.refreshList(null);
        return factory.anchorPanel().add(window).setAnchor(Anchor.FILL);
    }

    private Component<?> optionLabel(final ComponentFactory factory, final String key, final String fallback, final float y) {
        return factory.label(SGStrata.text("screen.sgcraft.obelisk." + key, fallback).append(":").color(0xFFFFFFFF)).setAnchor(Anchor.TOP_LEFT).setMargin(3f, y, 0f, 0f);
    }

    private RadioButton radio(final ComponentFactory factory, final RadioGroup<Boolean> group, final boolean value, final String key, final String fallback, final float x, final float y) {
        // The button carries a boolean value, and the group reports that value as its selection.
        final var radio = group.add(SGStrata.text("screen.sgcraft.obelisk." + key, fallback).color(0xFFFFFFFF), value);
        radio.setAnchor(Anchor.TOP_LEFT).setMargin(x, y, 0f, 0f);
        return radio;
    }

    private Component<?> row(final ComponentFactory factory, final ObeliskPayloads.Entry entry) {
        // The selected row is found by equality with this entry and drawn highlighted.
        final var chosen = this.chosen().filter(entry::equals).isPresent();
        // Green Use or red Denied, then an orange Admin tag when the player has admin.
        var tags = entry.use() ? SGStrata.text("screen.sgcraft.obelisk.tag_use", "Use").color(0xFF55FF55) : SGStrata.text("screen.sgcraft.obelisk.tag_denied", "Denied").color(0xFFFF5555);
        if (entry.admin()) {
            tags = tags.append(" ").append(SGStrata.text("screen.sgcraft.obelisk.tag_admin", "Admin").color(0xFFFFAA00));
        }
        final var name = factory.label(Text.of(entry.name()).color(0xFFFFFFFF));
        // Both labels ignore the pointer, so clicks fall through to the row and select it.
        name.setHitTestVisible(false);
        final var tagLabel = factory.label(tags);
        tagLabel.setHitTestVisible(false);
        final var row = factory.anchorPanel()
                .add(name.setAnchor(Anchor.MIDDLE_LEFT).setMargin(4f, 0f, 0f, 0f))
                .add(tagLabel.setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, 4f, 0f));
        return SGStrata.row(row, chosen).setAnchor(Anchor.FILL).setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
    }

    private Optional<ObeliskPayloads.Entry> chosen() {
        // Empty before build, which makes update's lookup of the selected id yield nothing then.
        return this.list == null ? Optional.empty() : this.list.selected();
    }

    // Reloads the list, keeping the player with the given id selected when present, else the first one
    private void refreshList(final @Nullable UUID select) {
        if (this.list == null || this.nobody == null) {
            return;
        }
        // The list gets a snapshot, so later changes to entries don't show until the next call.
        this.list.setItems(List.copyOf(this.entries));
        // With a null id the filter passes every entry, so the first one is picked. Example: with
        // entries A and B, B's id picks B, an unknown id falls back to A, and an empty list picks
        // nothing.
        final var pick = this.entries.stream().filter(entry -> select == null || entry.player().equals(select)).findFirst().or(() -> this.entries.stream().findFirst());
        if (pick.isPresent()) {
            this.list.selectItem(pick.get());
        } else {
            // Index -1 clears the list selection when no players remain.
            this.list.select(-1);
        }
        this.list.refresh();
        // The notice shows only while the list is empty.
        this.nobody.setVisible(this.entries.isEmpty());
        this.showSelected();
    }

    // Shows whose access the side options change, with those options, or the blank ones when nobody's chosen
    private void showSelected() {
        if (this.selected == null || this.use == null || this.admin == null || this.remove == null) {
            return;
        }
        final var chosen = this.chosen();
        this.selected.setText(chosen.map(entry -> Text.of(entry.name()).color(0xFF55FFFF)).orElse(SGStrata.text("screen.sgcraft.obelisk.none_selected", "No player selected").color(0xFFAAAAAA)));
        // keeps the change handlers quiet while the options are set from code
        this.updating = true;
        try {
            // The option radios are usable only while a player is chosen.
            for (final var group : List.of(this.use, this.admin)) {
                group.buttons().forEach(button -> button.setEnabled(chosen.isPresent()));
            }
            if (chosen.isPresent()) {
                // The radios select the button whose value matches the player's use and admin
                // flags.
                this.use.selectItem(chosen.get().use());
                this.admin.selectItem(chosen.get().admin());
            } else {
                // Index -1 leaves both groups with no button selected when nobody is chosen.
                this.use.select(-1);
                this.admin.select(-1);
            }
        } finally {
            this.updating = false;
        }
        // The remove button follows the same rule as the radios.
        this.remove.setEnabled(chosen.isPresent());
    }

    // Carries the chosen player's new options onto their row, the save sends them later
    private void changeChosen() {
        if (this.updating || this.use == null || this.admin == null) {
            return;
        }
        final var chosen = this.chosen();
        if (chosen.isEmpty()) {
            return;
        }
        final var now = chosen.get();
        // The entry is found by equality with the selected item, and nothing happens if the copy
        // holds no matching entry.
        final int index = this.entries.indexOf(now);
        if (index < 0) {
            return;
        }
        // A new entry replaces the old one at the same index. A group with no selection keeps the
        // player's current value.
        this.entries.set(index, new ObeliskPayloads.Entry(now.player(), now.name(), this.use.selected().orElse(now.use()), this.admin.selected().orElse(now.admin())));
        // Reselecting by id works even though the new entry no longer equals the old one. That
        // reselection runs showSelected under updating, so this handler is not called again.
        this.refreshList(now.player());
    }

    /**
     * Removal changes only the local list. The server sees it on the next send, and the selection
     * moves to the first remaining entry.
     */
    private void remove() {
        this.chosen().ifPresent(chosen -> {
            this.entries.remove(chosen);
            this.refreshList(null);
        });
    }

    private void refresh() {
        if (this.link == null || this.owner == null || this.energy == null || this.naquadah == null || this.unlink == null || this.message == null || this.everyoneGroup == null) {
            return;
        }
        this.link.setText(this.state.link().isEmpty() ? SGStrata.text("screen.sgcraft.obelisk.not_linked", "Not linked").color(0xFFAAAAAA) : StrataMenuScreen.text(0xFFFFFFFF, "screen.sgcraft.obelisk.linked", "Linked to %s", StrataMenuScreen.value(this.state.link(), 0xFF55FFFF)));
        this.owner.setText(this.state.owner().isEmpty() ? SGStrata.text("screen.sgcraft.obelisk.no_owner", "Owner: none").color(0xFFAAAAAA) : StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.obelisk.owner", "Owner: %s", StrataMenuScreen.value(this.state.owner(), 0xFFFFFFFF)));
        this.state.power().ifPresent(power -> {
            // Root-locale integer format with grouping, so 1234567 is shown as 1,234,567 whatever
            // the client's language.
            final var numbers = NumberFormat.getIntegerInstance(Locale.ROOT);
            this.energy.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.rings.power.energy", "Energy: %s / %s GE    Transports left: %s", StrataMenuScreen.value(numbers.format(power.energy()), 0xFFFFFFFF), numbers.format(power.capacity()), StrataMenuScreen.value(numbers.format(power.uses()), 0xFFFFFF55)));
            this.naquadah.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.rings.power.naquadah", "Naquadah: %s", StrataMenuScreen.value(numbers.format(power.naquadah()), 0xFFFFFFFF)));
        });
        // Unlink is enabled only while the state names a link.
        this.unlink.setEnabled(!this.state.link().isEmpty());
        // Setting the default-access group from code would fire its handler, so the flag guards
        // it.
        this.updating = true;
        try {
            this.everyoneGroup.selectItem(this.everyone);
        } finally {
            this.updating = false;
        }
        this.showHint();
        // The server's message is shown in yellow, and an empty message leaves the label blank.
        this.message.setText(Text.of(this.state.message()).color(0xFFFFFF55));
    }

    private void showHint() {
        if (this.hint != null) {
            this.hint.setText((this.everyone ? SGStrata.text("screen.sgcraft.obelisk.everyone", "Anyone may use it, save those listed as not allowed") : SGStrata.text("screen.sgcraft.obelisk.listed", "Only its owner and those listed as allowed may use it")).color(0xFFAAAAAA));
        }
    }

    private void send(final boolean unlink, final String addPlayer) {
        // Every send carries the whole local edit: the obelisk id, the default flag, a copy of the
        // entries, a name to add (empty when none) and the unlink flag. Save sends false with an
        // empty name.
        ClientPlatform.get().sendToServer(new ObeliskPayloads.Apply(this.state.obelisk(), this.everyone, List.copyOf(this.entries), addPlayer, unlink));
    }
}
