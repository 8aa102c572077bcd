/*
 * Shows and edits one gate's settings, built from a ConfiguratorState sent by the server. load
 * parses each property's JSON into three maps: `values` holds the current edits, `original` holds
 * the baseline, and `fallbacks` holds the values shown when a setting is unset. Every control and
 * dialog reads and writes `values`; save compares it against `original` and sends only the
 * differences, together with the pending type, chevrons and orientation. rebuild recreates the
 * whole window on the UI thread and reruns the open dialog's body, so list selections and scroll
 * positions must live in fields rather than in the controls. build must run first: until it stores
 * the factory and root, rebuild and the dialog openers do nothing.
 */
package com.valsalor.sgcraft.mod.client.strata.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataHost;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ComponentSerialization;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.component.Tooltip;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.control.attribute.text.TextInput;
import org.inspirenxe.strata.api.control.attribute.value.Toggle;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.button.CheckBox;
import org.inspirenxe.strata.api.control.button.ToggleButton;
import org.inspirenxe.strata.api.control.collection.ListView;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.field.TextBox;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.GridLength;
import org.inspirenxe.strata.api.layout.GridPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.Orientation;
import org.inspirenxe.strata.api.layout.ScrollPanel;
import org.inspirenxe.strata.api.layout.StackPanel;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.layout.WrapPanel;
import org.inspirenxe.strata.api.overlay.Overlay;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

/**
 * Strata {@link Screen} for the gate configurator: numeric and boolean
 * settings side by side, the gate style choices, and dialogs for the
 * address and player access lists, the linked ZPMs and add-on settings.
 */
public final class StrataConfiguratorScreen implements Screen {

    /**
     * Prefix of the gate's own property ids. Ids without it are add-on settings, which openOthers
     * lists on their own, and shortId strips it for display.
     */
    private static final String NS = "sgcraft:";
    /**
     * Translation key prefix, ending in a dot so suffixes can be appended directly; title() drops
     * that dot to form its own key.
     */
    private static final String KEY = "screen.sgcraft.configurator.";
    /**
     * Orientation ids, matched against state.orientation() and sent back in ConfiguratorApply when
     * the choice changes.
     */
    private static final String STANDING = "standing";
    private static final String FACE_UP = "face_up";
    private static final String FACE_DOWN = "face_down";

    /**
     * Access rights as they appear in the JSON arrays of default_rights and player_rights. The
     * order here sets the order of the right checkboxes.
     */
    private static final List<String> RIGHTS = List.of(
            NS + "use", NS + "iris", NS + "configure");
    private static final float WIDTH = 500f;
    private static final float HEIGHT = 350f;
    private static final float ROW_HEIGHT = 18f;
    private static final float LIST_ROW_HEIGHT = 16f;
    private static final float NUMBER_WIDTH = 55f;
    private static final float INSET = 6f;
    /**
     * Maximum characters per tooltip line, used by lines().
     */
    private static final int TIP_WIDTH = 48;
    /**
     * Amount subtracted from the scaled game window size so a dialog never fills the whole window.
     */
    private static final float MARGIN = 10f;
    /**
     * Columns: property path, label for its "<path>_enabled" toggle in the switches column, label
     * for its amount box in the numbers column.
     */
    private static final String[][] COSTS = {
            {"chevron_cost", "Chevron cost", "Per chevron"},
            {"open_cost", "Opening cost", "Opening"},
            {"tick_cost", "Tick cost", "Per tick"}
    };
    private static final String[][] ENERGY_SETTINGS = {
            {"energy_per_naquadah", "Per naquadah"},
            {"distance_factor_multiplier", "Distance factor"},
            {"inter_world_multiplier", "Other worlds"}
    };
    /**
     * Columns: path, label, and the default used when neither a value nor a fallback exists, as a
     * string read by Boolean.parseBoolean.
     */
    private static final String[][] TRAVEL = {
            {"one_way_travel", "One-way travel", "true"},
            {"reverse_travel_kills", "Reverse travel kills", "false"},
            {"close_from_either_end", "Close from either end", "true"},
            {"opening_damage", "Kawoosh damage", "true"},
            {"spills_fluid", "Fluid pours through", "true"},
            {"phase_shift_passes_iris", "Phase shift passes iris", "true"},
            {"iris_restores_state", "Iris shuts again after", "false"},
            {"preserve_inventory", "Iris deaths keep items", "false"},
            {"redstone_input", "Redstone works iris", "true"},
            {"redstone_output", "Redstone signal out", "true"},
            {"breach_fire", "Breach fire", "true"},
            {"breach_breaks_blocks", "Breach breaks blocks", "true"},
            {"lightning_malfunction", "Storms send it astray", "true"}
    };

    /**
     * Last state received; update replaces it. The Revert button reloads this same object, which
     * discards edits.
     */
    private ToolPayloads.ConfiguratorState state;
    /**
     * Current edits keyed by full id. A missing key means the setting is unset, and removing a key
     * that original holds makes save send a removal.
     */
    private final Map<String, JsonElement> values = new LinkedHashMap<>();
    /**
     * Deep copies of the loaded values. Edits replace entries in values and never touch these, so
     * save can tell what changed.
     */
    private final Map<String, JsonElement> original = new LinkedHashMap<>();
    /**
     * Values the gate uses when a setting is unset. They become placeholders and checkbox defaults
     * and are never sent.
     */
    private final Map<String, JsonElement> fallbacks = new LinkedHashMap<>();
    /**
     * Display names by UUID string, taken from state.players().
     */
    private final Map<String, String> playerNames = new LinkedHashMap<>();
    /**
     * Pending gate style choices, seeded from the state. save sends each one only if it differs
     * from the state.
     */
    private String type;
    private int chevrons;
    private String orientation;
    /**
     * Player name to list on the next save. save clears it after sending, so a name goes out once.
     */
    private String addPlayer = "";
    private @Nullable ComponentFactory factory;
    private @Nullable AnchorPanel root;
    private @Nullable Window window;
    private @Nullable ScrollPanel numbers;
    private @Nullable ScrollPanel switches;
    /**
     * Rebuilds the open dialog's body in place. It is null when no dialog is open, and rebuild
     * calls it after replacing the main window.
     */
    private @Nullable Runnable dialog;
    /**
     * List views of the open player or address dialog. listRow reads them to mark the selected
     * row, and closing the dialog clears them.
     */
    private @Nullable ListView<String> players;
    private @Nullable ListView<String> rules;
    /**
     * Chosen list items kept outside the list views because rebuilds create new lists. The body
     * builders drop a choice that is no longer listed.
     */
    private @Nullable String chosenPlayer;
    private @Nullable String chosenRule;
    /**
     * Position parts of ZPM links unlinked in this session, hidden from the ZPM list. load clears
     * the set when a new state arrives.
     */
    private final Set<String> unlinkedZpms = new HashSet<>();

    /**
     * Copies the gate style choices and parses the properties, but creates no components; those
     * are made when build is called.
     */
    public StrataConfiguratorScreen(final ToolPayloads.ConfiguratorState state) {
        this.state = state;
        this.type = state.gate().type();
        this.chevrons = state.chevrons();
        this.orientation = state.orientation();
        this.load(state);
    }

    @Override
    public Text title() {
        // "screen.sgcraft.configurator." minus its trailing dot gives the key
        // "screen.sgcraft.configurator".
        return SGStrata.text(KEY.substring(0, KEY.length() - 1), "Configurator");
    }

    /**
     * Clears all four maps and the unlinked-ZPM set before refilling them, so nothing from an
     * earlier state survives. An empty json or fallback string means absent, so the id gets no
     * entry in that map.
     */
    private void load(final ToolPayloads.ConfiguratorState state) {
        this.unlinkedZpms.clear();
        this.values.clear();
        this.original.clear();
        this.fallbacks.clear();
        for (final ToolPayloads.Property property : state.properties()) {
            if (!property.fallback().isEmpty()) {
                this.fallbacks.put(property.id(), JsonParser.parseString(property.fallback()));
            }
            if (!property.json().isEmpty()) {
                final JsonElement json = JsonParser.parseString(property.json());
                this.values.put(property.id(), json);
                // The baseline is a deep copy, so it stays independent of the element placed in
                // values.
                this.original.put(property.id(), json.deepCopy());
            }
        }
        this.playerNames.clear();
        for (final ToolPayloads.Named name : state.players()) {
            this.playerNames.put(name.uuid(), name.name());
        }
    }

    /** Replace the state, dropping pending edits, and rebuild. */
    public void update(final ToolPayloads.ConfiguratorState state) {
        // Also reruns the open dialog through rebuild. chosenPlayer and chosenRule are kept, and
        // the dialog bodies drop them if the new lists lack them.
        this.state = state;
        this.type = state.gate().type();
        this.chevrons = state.chevrons();
        this.orientation = state.orientation();
        this.load(state);
        this.rebuild();
    }

    @Override
    public Component<?> build(final ComponentFactory factory) {
        // The factory and root are kept for rebuild and for the dialogs; root fills the screen and
        // holds only the window.
        this.factory = factory;
        this.root = factory.anchorPanel();
        this.root.add(this.window(factory));
        return this.root.setAnchor(Anchor.FILL);
    }

    /** Rebuild the window from the current values, keeping its position, scrolling and open dialog. */
    private void rebuild() {
        // Copies the fields into locals so the null check and the deferred task see the same
        // objects. Before build has run this does nothing.
        final ComponentFactory factory = this.factory;
        final AnchorPanel root = this.root;
        if (factory == null || root == null) return;
        factory.uiThread().execute(() -> {
            // The window position and both scroll offsets are read before window() replaces
            // this.window, this.numbers and this.switches, and are then applied to the new ones.
            final float x = this.window == null ? 0f : this.window.offsetX();
            final float y = this.window == null ? 0f : this.window.offsetY();
            final float left = this.numbers == null ? 0f : this.numbers.scrollY();
            final float right = this.switches == null ? 0f : this.switches.scrollY();
            root.clear();
            root.add(this.window(factory));
            if (this.window != null) this.window.setOffset(x, y);
            if (this.numbers != null) this.numbers.setScroll(0f, left);
            if (this.switches != null) this.switches.setScroll(0f, right);
            // The overlay and its holder outlive the rebuild, so this only refills the holder with
            // a body built from the current values.
            if (this.dialog != null) this.dialog.run();
        });
    }

    /**
     * Two equal-weight columns for numbers and switches, above a bar with Revert on the left and
     * Save and Close on the right.
     */
    private Window window(final ComponentFactory factory) {
        final GridPanel boxes = factory.gridPanel()
                .columns(GridLength.weighted(1f), GridLength.weighted(1f)).rows(GridLength.weighted(1f)).setSpacing(4f, 0f);
        boxes.add(this.numbersBox(factory), 0, 0)
                .add(this.switchesBox(factory), 0, 1);
        final Label message = factory.label("")
                .setTextScale(0.8f).setTextAlignment(HorizontalAlignment.CENTER);
        // The message is green only when it equals exactly "Changes saved"; any other non-empty
        // message is red.
        if (!this.state.message().isEmpty()) {
            message.setText(Text.of(this.state.message()).color(
                    this.state.message().equals("Changes saved") ? SGStrata.GREEN : SGStrata.RED));
        }
        final String address = this.state.gate().address();
        Text shown = SGStrata.text("screen.sgcraft.configurator.address", "Address: %s",
                address.isEmpty() ? "?" : address).color(SGStrata.BLUE);
        // Glyphs are appended only when the address parses; otherwise the raw text, or "?" when
        // the address is empty, is shown alone.
        final Optional<Address> parsed = Address.parse(address);
        if (parsed.isPresent()) {
            shown = shown.append("  ").append(
                    SGStrata.glyphs(parsed.get(), this.style()));
        }
        final StackPanel footer = factory.stackPanel().setSpacing(1f);
        if (!this.state.message().isEmpty()) {
            footer.add(message.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP));
        }
        footer.add(factory.label(shown).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP));
        // Save sits 54 to the left of the right edge: Close's 50 width plus a 4 gap.
        final AnchorPanel bar = SGStrata.bar(factory)
                .add(footer.setAnchor(Anchor.CENTER))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.configurator.revert", "Revert"),
                        50f, () -> this.update(this.state)).setAnchor(Anchor.MIDDLE_LEFT))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.configurator.save", "Save"),
                        50f, this::save).setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, 54f, 0f))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"), 50f,
                        StrataHost::close).setAnchor(Anchor.MIDDLE_RIGHT));
        // The 22 bottom margin keeps the value columns clear of the button bar.
        final AnchorPanel content = factory.anchorPanel()
                .add(boxes.setAnchor(Anchor.FILL).setMargin(0f, 0f, 0f, 22f))
                .add(bar);
        this.window = SGStrata.window(factory, this.title(), content, WIDTH, HEIGHT);
        return this.window;
    }

    /**
     * Fills the numbers column and stores its scroll panel in this.numbers, so rebuild can read
     * and restore the scroll offset.
     */
    private AnchorPanel numbersBox(final ComponentFactory factory) {
        final StackPanel rows = factory.stackPanel().setSpacing(2f);
        rows.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
        rows.add(this.heading(factory, "gate", "Gate"));
        // open_ticks is stored in ticks and shown in seconds at 20 per second: a stored 400 shows
        // 20, and typing 15 stores 300.
        rows.add(this.number(factory, "open_ticks", "Open seconds", 20L, false));
        rows.add(this.decimal(factory, "ring_speed", "Ring speed", false));
        rows.add(this.decimal(factory, "dhd_range", "DHD reach", false));
        rows.add(this.heading(factory, "energy", "Energy"));
        rows.add(this.number(factory, "energy_capacity", "Reserve", 1L, true));
        for (final String[] cost : COSTS) {
            rows.add(this.decimal(factory, cost[0], cost[2], true));
        }
        for (final String[] setting : ENERGY_SETTINGS) {
            rows.add(this.decimal(factory, setting[0], setting[1], true));
        }
        rows.add(this.note(factory, SGStrata.text(KEY + "energy_units",
                "Amounts are gate energy, before distance: one is worth %s FE from"
                        + " other mods", amount(this.state.fePerEnergy()))));
        rows.add(this.note(factory, SGStrata.text(KEY + "reserve_note",
                "The reserve is energy the gate holds itself, for when its power runs short")));
        rows.add(this.heading(factory, "travel", "Travel"));
        rows.add(this.decimal(factory, "opening_damage_amount", "Kawoosh harm", false));
        rows.add(this.decimal(factory, "breach_explosion", "Breach blast", false));
        rows.add(this.section(factory, SGStrata.text("screen.sgcraft.configurator.gate_style",
                "Gate Style")));
        // Type, chevrons and iris can be chosen only when the state allows fitting freely;
        // otherwise upgradeTip shows each one's ".locked" tooltip.
        final boolean free = this.state.fitFreely();
        rows.add(this.choice(factory, SGStrata.text("screen.sgcraft.configurator.type", "Type"),
                this.state.types(), this::typeName, this.type, free,
                this.upgradeTip("type"), selected -> this.type = selected));
        final List<Integer> counts = List.of(7, 8, 9);
        // A chevron count outside 7 to 9 shows 9 as selected. The choice is disabled for the
        // "sgcraft:ori" type, judged by the state's type rather than the pending one.
        rows.add(this.choice(factory, SGStrata.text("screen.sgcraft.configurator.chevrons", "Chevrons"),
                counts, count -> Text.of(String.valueOf(count)),
                counts.contains(this.chevrons) ? this.chevrons : 9,
                free && !this.state.gate().type().equals("sgcraft:ori"), this.upgradeTip("chevrons"),
                selected -> this.chevrons = selected));
        // The empty string leads the list and stands for no iris. Choosing it removes the iris
        // key, so save sends a removal if the gate had one.
        final List<String> irises = new ArrayList<>();
        irises.add("");
        irises.addAll(this.state.irisTypes());
        // The current iris is used only when the stored value is a JSON primitive in the offered
        // list; anything else selects "none".
        final String iris = this.values.get(NS + "iris") instanceof JsonPrimitive fitted
                ? fitted.getAsString() : "";
        rows.add(this.choice(factory, SGStrata.text("screen.sgcraft.configurator.iris", "Iris"), irises,
                this::irisName, irises.contains(iris) ? iris : "", free
                        && !this.state.irisTypes().isEmpty(), this.upgradeTip("iris"),
                selected -> {
                    if (selected.isEmpty()) {
                        this.values.remove(NS + "iris");
                    } else {
                        this.values.put(NS + "iris", new JsonPrimitive(selected));
                    }
                }));
        // A flat gate may switch between face up and face down, but a standing gate is offered
        // only "standing", disabled (enabled is the same flag as flat).
        final boolean flat = !STANDING.equals(this.state.orientation());
        final List<String> ways = flat
                ? List.of(FACE_UP, FACE_DOWN) : List.of(STANDING);
        rows.add(this.choice(factory, SGStrata.text("screen.sgcraft.configurator.orientation",
                "Orientation"), ways, StrataConfiguratorScreen::orientationName,
                ways.contains(this.orientation) ? this.orientation : ways.getFirst(), flat,
                this.tip("orientation"), selected -> this.orientation = selected));
        // Read from values, then fallbacks, then false; it is shown only and has no control.
        final Label generated = factory.label(SGStrata.text("screen.sgcraft.configurator.generated",
                        "Built by: %s", this.bool("generated", false)
                                ? SGStrata.text("screen.sgcraft.configurator.generated.world", "World").plain()
                                : SGStrata.text("screen.sgcraft.configurator.generated.player", "Player").plain())
                .color(SGStrata.GRAY));
        generated.setTooltip(this.tip("generated"));
        rows.add(generated.setMargin(6f, 2f, 6f, 0f));
        rows.add(this.section(factory, SGStrata.text("screen.sgcraft.configurator.access_control",
                "Access Control Systems")));
        rows.add(factory.label(this.state.owner()
                .map(owner -> SGStrata.text("screen.sgcraft.configurator.owner", "Owner: %s", owner.name()))
                .orElseGet(() -> SGStrata.text("screen.sgcraft.configurator.no_owner",
                        "Owner: none, so operators manage it")))
                .setMargin(6f, 0f, 6f, 2f));
        rows.add(this.centred(SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.configurator.address_list", "Gate Address Access List"), 160f,
                this::openRules)));
        rows.add(this.centred(SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.configurator.player_list", "Player Access List"), 160f,
                this::openPlayers)));
        final Button zpms = SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.configurator.zpm_links", "Linked ZPMs: %s",
                this.state.zpmLinks().size()), 160f, this::openZpms);
        zpms.setTooltip(this.zpmTip());
        rows.add(this.centred(zpms));
        rows.add(this.centred(SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.configurator.other_list", "Add-on Settings"), 160f,
                this::openOthers).setTooltip(this.tip("other"))));
        // Removes every cost amount, its "_enabled" switch and each energy setting from values, so
        // save sends removals for those the gate had and the rebuilt boxes show the fallback
        // placeholders. The reserve is not among them.
        final Button serverCosts = SGStrata.button(factory, SGStrata.text(
                "screen.sgcraft.configurator.server_costs",
                "Use server's costs"), 160f, () -> {
            for (final String[] cost : COSTS) {
                this.values.remove(NS + cost[0] + "_enabled");
                this.values.remove(NS + cost[0]);
            }
            for (final String[] setting : ENERGY_SETTINGS) {
                this.values.remove(NS + setting[0]);
            }
            this.rebuild();
        });
        serverCosts.setTooltip(this.tip("server_costs"));
        rows.add(this.centred(this.operatorsOnly(serverCosts)).setMargin(0f, 0f, 0f, 4f));
        this.numbers = factory.scrollPanel().add(rows);
        return this.box(factory, SGStrata.text("screen.sgcraft.configurator.numeric_values",
                "Numeric Values"), this.numbers);
    }

    /**
     * Fills the switches column and stores its scroll panel in this.switches for rebuild.
     */
    private AnchorPanel switchesBox(final ComponentFactory factory) {
        final StackPanel rows = factory.stackPanel().setSpacing(3f);
        rows.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
        rows.add(this.heading(factory, "gate", "Gate"));
        rows.add(this.toggle(factory, "address_visible", "Address shown", true));
        // Breakable needs manage rights; invulnerable also needs the state to allow fitting
        // freely. Both are disabled after toggle() builds them.
        rows.add(this.toggle(factory, "breakable", "Breakable", false).setEnabled(this.state.manage()));
        rows.add(this.toggle(factory, "invulnerable", "Invulnerable", false).setEnabled(
                this.state.manage() && this.state.fitFreely()));
        rows.add(this.toggle(factory, "chevrons_lock_on_dial", "Chevrons lock at once", false));
        rows.add(this.toggle(factory, "chevrons_lock_as_dialed", "Chevrons lock on dial", false));
        rows.add(this.toggle(factory, "horizon_transparent", "See-through horizon", true));
        rows.add(this.heading(factory, "energy", "Energy"));
        // The power and cost switches are disabled for non-operators, with the operators tooltip
        // instead of their own.
        rows.add(this.operatorsOnly(this.toggle(factory, "requires_power", "Needs energy", true)));
        for (final String[] cost : COSTS) {
            rows.add(this.operatorsOnly(this.toggle(factory, cost[0] + "_enabled", cost[1], true)));
        }
        rows.add(this.toggle(factory, "dhd_fuel", "DHD fuel powers it", true));
        rows.add(this.heading(factory, "travel", "Travel"));
        for (final String[] setting : TRAVEL) {
            rows.add(this.toggle(factory, setting[0], setting[1], Boolean.parseBoolean(setting[2])));
        }
        rows.add(this.heading(factory, "access", "Access"));
        rows.add(this.toggle(factory, "allow_incoming", "Incoming allowed", true));
        rows.add(this.toggle(factory, "allow_outgoing", "Outgoing allowed", true)
                .setMargin(6f, 0f, 0f, 4f));
        this.switches = factory.scrollPanel().add(rows);
        return this.box(factory, SGStrata.text("screen.sgcraft.configurator.boolean_values",
                "Boolean Values"), this.switches);
    }

    /**
     * The scroll area starts 15 down, below the title and the separator line drawn at 12.
     */
    private AnchorPanel box(final ComponentFactory factory, final Text title,
            final ScrollPanel scroll) {
        final AnchorPanel box = SGStrata.box(factory)
                .add(factory.label(title.color(SGStrata.WHITE))
                        .setAnchor(Anchor.TOP_CENTER).setMargin(0f, 1f, 0f, 0f))
                .add(SGStrata.line(factory, INSET, 12f, INSET))
                .add(scroll.setAnchor(Anchor.FILL).setMargin(0f, 15f, 0f, 0f));
        box.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
        return box;
    }

    /**
     * A fixed 20-high titled divider whose line sits at 17, under the title.
     */
    private Component<?> section(final ComponentFactory factory, final Text title) {
        final AnchorPanel section = factory.anchorPanel()
                .add(factory.label(title.color(SGStrata.WHITE)).setAnchor(Anchor.TOP_CENTER).setMargin(0f, INSET, 0f, 0f))
                .add(SGStrata.line(factory, INSET, 17f, INSET));
        section.setHeight(20f);
        return section.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
    }

    /**
     * The page name is a key suffix, so "energy" reads "screen.sgcraft.configurator.energy".
     */
    private Component<?> heading(final ComponentFactory factory, final String page,
            final String fallback) {
        return factory.label(SGStrata.text(KEY + page, fallback).color(SGStrata.GOLD))
                .setTextScale(0.8f).setMargin(6f, 3f, 6f, 0f);
    }

    private Component<?> note(final ComponentFactory factory, final Text text) {
        return factory.label(text.color(SGStrata.GRAY)).setTextScale(0.7f).setWrap(true)
                .setMargin(6f, 0f, 6f, 0f);
    }

    private <C extends Component<C>> C centred(final C component) {
        return component.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
    }

    /**
     * Whole-number box whose text is the stored long divided by scale with integer division; with
     * scale 20, a stored 410 shows 20.
     */
    private Component<?> number(final ComponentFactory factory, final String path,
            final String label, final long scale, final boolean operatorsOnly) {
        final String id = NS + path;
        final TextBox box = factory.textBox().setMaxLength(18);
        box.setText(this.values.containsKey(id)
                ? String.valueOf(this.values.get(id).getAsLong() / scale) : "");
        if (this.fallbacks.containsKey(id)) {
            box.setPlaceholder(Text.of(String.valueOf(this.fallbacks.get(id).getAsLong() / scale))
                    .color(SGStrata.DARK_GRAY));
        }
        box.onEvent(TextInput.EDITED, event -> {
            // Every non-digit is stripped, so "1a2" stores 12 × scale, and a minus sign cannot be
            // entered. The box text itself is left as typed.
            final String text = ((ValueEvent<String>) event).value().replaceAll("[^0-9]", "");
            // Clearing the box unsets the value, so the placeholder value applies after saving.
            if (text.isEmpty()) {
                this.values.remove(id);
            } else {
                // A failed parse leaves the previous value in values.
                try {
                    this.values.put(id, new JsonPrimitive(Long.parseLong(text) * scale));
                } catch (final NumberFormatException ignored) {
                }
            }
        });
        return this.valueRow(factory, path, label, box, operatorsOnly);
    }

    /**
     * Decimal box shown through amount(); edits keep only digits and dots.
     */
    private Component<?> decimal(final ComponentFactory factory, final String path,
            final String label, final boolean operatorsOnly) {
        final String id = NS + path;
        final TextBox box = factory.textBox().setMaxLength(18);
        box.setText(this.values.containsKey(id) ? amount(this.values.get(id).getAsDouble()) : "");
        if (this.fallbacks.containsKey(id)) {
            box.setPlaceholder(Text.of(amount(this.fallbacks.get(id).getAsDouble()))
                    .color(SGStrata.DARK_GRAY));
        }
        box.onEvent(TextInput.EDITED, event -> {
            final String text = ((ValueEvent<String>) event).value().replaceAll("[^0-9.]", "");
            if (text.isEmpty()) {
                this.values.remove(id);
                return;
            }
            try {
                // ".5" parses as 0.5. "1.2.3" fails, which keeps the previous value.
                this.values.put(id, new JsonPrimitive(Double.parseDouble(text)));
            } catch (final NumberFormatException ignored) {
            }
        });
        return this.valueRow(factory, path, label, box, operatorsOnly);
    }

    /**
     * Sizes the box and pairs it with a label; the label and the box share one tooltip.
     */
    private Component<?> valueRow(final ComponentFactory factory, final String path,
            final String label, final TextBox box, final boolean operatorsOnly) {
        box.setSize(NUMBER_WIDTH, LIST_ROW_HEIGHT);
        Tooltip tip = this.tip(path);
        // For non-operators an operators-only box is read-only and disabled, and both tooltips are
        // replaced with the operators note.
        if (operatorsOnly && !this.state.operator()) {
            box.setReadOnly(true).setEnabled(false);
            tip = operatorsTip();
        }
        box.setTooltip(tip);
        final Label name = factory.label(SGStrata.text(KEY + path, label).append(":"));
        name.setTooltip(tip);
        final AnchorPanel row = factory.anchorPanel()
                .add(name.setAnchor(Anchor.MIDDLE_LEFT).setMargin(INSET, 0f, 0f, 0f))
                .add(box.setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, INSET, 0f));
        row.setHeight(ROW_HEIGHT);
        return row.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
    }

    /**
     * The caption is white when values holds the id, meaning it was set explicitly, and gray when
     * the state comes from a fallback or the hard default.
     */
    private CheckBox toggle(final ComponentFactory factory,
            final String path, final String label, final boolean fallback) {
        final String id = NS + path;
        final Text caption = SGStrata.text(KEY + path, label);
        final CheckBox box = SGStrata.checkBox(factory,
                        caption.color(this.values.containsKey(id) ? SGStrata.WHITE : SGStrata.GRAY))
                .setSelected(this.bool(path, fallback));
        box.setTooltip(this.tip(path));
        box.onEvent(Toggle.TOGGLED, event -> {
            // Each toggle writes an explicit value, even when it matches the fallback. save sends
            // it if it differs from original, which includes the case where original had no entry.
            this.values.put(id, new JsonPrimitive(((ValueEvent<Boolean>) event).value()));
            box.setText(caption.color(SGStrata.WHITE));
        });
        return box.setMargin(INSET, 0f, 0f, 0f);
    }

    // A row of toggle buttons of which exactly one stays selected.
    private <T> Component<?> choice(final ComponentFactory factory, final Text label,
            final List<T> options, final Function<T, Text> name, final T chosen,
            final boolean enabled, final Tooltip tip, final Consumer<T> choose) {
        final WrapPanel row = factory.wrapPanel(Orientation.HORIZONTAL).setSpacing(INSET, 3f);
        final Label caption = factory.label(label.append(":"));
        caption.setTooltip(tip);
        row.add(caption.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
        final StackPanel selector = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(0f);
        final List<ToggleButton> buttons = new ArrayList<>();
        // An option is selected only when it equals chosen. If none does, the row starts with
        // nothing selected.
        for (final T option : options) {
            final ToggleButton button =
                    factory.toggleButton(name.apply(option)).setSelected(option.equals(chosen));
            button.setTextPadding(6f, 0f);
            button.setMinSize(0f, 0f);
            button.setHeight(LIST_ROW_HEIGHT);
            button.setEnabled(enabled);
            button.setTooltip(tip);
            // A selected button can't be unselected by clicking it again.
            button.onEvent(Toggle.TOGGLE, event -> {
                // The request carries the state being asked for; a request to turn off becomes a
                // request to stay on.
                if (!((ValueRequestEvent<Boolean>) event).value()) {
                    ((ValueRequestEvent<Boolean>) event).setValue(true);
                }
            });
            button.onEvent(Toggle.TOGGLED, event -> {
                // Events reporting a button turning off are ignored, so only the newly selected
                // button runs the code below.
                if (!((ValueEvent<Boolean>) event).value()) {
                    return;
                }
                // buttons is filled as the loop runs, and every button is in it by the time any
                // button can be clicked.
                for (final ToggleButton other : buttons) {
                    if (other != button) {
                        other.setSelected(false);
                    }
                }
                choose.accept(option);
            });
            buttons.add(button);
            selector.add(button);
        }
        row.add(selector);
        return row.setMargin(INSET, 3f, INSET, 0f)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
    }

    /**
     * Only disables for non-operators. CheckBox and Button also get the operators tooltip; other
     * component types keep their own.
     */
    private <C extends Component<C>> C operatorsOnly(final C component) {
        if (!this.state.operator()) {
            component.setEnabled(false);
            if (component instanceof CheckBox box) {
                box.setTooltip(operatorsTip());
            } else if (component instanceof Button button) {
                button.setTooltip(operatorsTip());
            }
        }
        return component;
    }

    private static Tooltip operatorsTip() {
        return lines(SGStrata.text(KEY + "operators_only",
                "Only operators change what a gate pays for dialing"));
    }

    /**
     * Adds ".locked" when the state does not allow fitting freely; "type" then reads the key
     * "screen.sgcraft.configurator.type.locked.tip".
     */
    private Tooltip upgradeTip(final String key) {
        return this.tip(this.state.fitFreely() ? key : key + ".locked");
    }

    /**
     * The key is KEY + key + ".tip", with args passed for formatting and an empty fallback text.
     */
    private static Tooltip tip(final String key, final Object... args) {
        return lines(SGStrata.text(KEY + key + ".tip", "", args));
    }

    /** Word-wrap a tooltip's text into lines of at most {@link #TIP_WIDTH} characters. */
    private static Tooltip lines(final Text text) {
        final List<Text> lines = new ArrayList<>();
        // Each "\n" starts a fresh line, and an empty paragraph gives an empty line.
        for (final String paragraph : text.plain().split("\n")) {
            final StringBuilder line = new StringBuilder();
            for (final String word : paragraph.split(" ")) {
                // A word is always placed on an empty line, so a word longer than 48 characters
                // stays whole on its own line.
                if (!line.isEmpty() && line.length() + word.length() + 1 > TIP_WIDTH) {
                    lines.add(Text.of(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(Text.of(line.toString()));
        }
        return Tooltip.lines(lines);
    }

    /**
     * One of two texts, depending on whether the state lists any ZPM links.
     */
    private Tooltip zpmTip() {
        final List<String> links = this.state.zpmLinks();
        return lines(links.isEmpty()
                ? SGStrata.text(KEY + "zpm_links.none",
                        "No ZPM device is linked to this gate. Sneak-use a ZPM console,"
                                + " cart or hub, then use the gate, to link one")
                : SGStrata.text(KEY + "zpm_links.tip",
                        "ZPM devices the gate draws on from anywhere in its world."
                                + " Sneak-use one twice to unlink it:"));
    }

    /**
     * Lookup order is values, then fallbacks, then the given fallback.
     */
    private boolean bool(final String path, final boolean fallback) {
        final String id = NS + path;
        return this.values.containsKey(id)
                ? this.values.get(id).getAsBoolean()
                : this.fallbacks.containsKey(id) ? this.fallbacks.get(id).getAsBoolean() : fallback;
    }

    /** The edited {@code default_rights}, else the fallback (a copy safe to mutate). */
    private JsonArray defaultRights() {
        final String id = NS + "default_rights";
        final JsonElement rights = this.values.containsKey(NS + "default_rights")
                ? this.values.get(NS + "default_rights") : this.fallbacks.get(NS + "default_rights");
        return rights != null && rights.isJsonArray() ? rights.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /**
     * Deep copy of the object at NS + path in values, or an empty object when it is missing or not
     * an object. Edits change the copy and put it back whole.
     */
    private JsonObject object(final String path) {
        final JsonElement value = this.values.get(NS + path);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /**
     * Returns a new array with one copy of the right removed and, when granted, added back at the
     * end. From ["sgcraft:use"], granting iris gives ["sgcraft:use","sgcraft:iris"], and revoking
     * it gives the original array back.
     */
    private static JsonArray withRight(final JsonArray rights, final String right,
            final boolean has) {
        final JsonArray copy = rights.deepCopy();
        copy.remove(new JsonPrimitive(right));
        if (has) {
            copy.add(right);
        }
        return copy;
    }

    /**
     * "sgcraft:use" becomes "use"; ids with another namespace are returned as they are.
     */
    private static String shortId(final String id) {
        return id.startsWith(NS) ? id.substring(NS.length()) : id;
    }

    /** A fixed-point amount with no scientific notation in edit boxes. */
    private static String amount(final double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static Text orientationName(final String orientation) {
        // Any value other than the two flat ids falls back to "Upright".
        final String fallback = switch (orientation) {
            case FACE_UP -> "Flat, face up";
            case FACE_DOWN -> "Flat, face down";
            default -> "Upright";
        };
        return SGStrata.text(KEY + "orientation." + orientation, fallback);
    }

    /** A gate type's display name from the state, or its short id. */
    private Text typeName(final String id) {
        return named(id, this.state.types(), this.state.typeNames());
    }

    private Text irisName(final String id) {
        if (id.isEmpty()) {
            return SGStrata.text(KEY + "iris.none", "None");
        }
        return named(id, this.state.irisTypes(), this.state.irisNames());
    }

    /**
     * ids and names are parallel lists. The name at the same index is parsed as a serialized chat
     * component; an empty entry, a missing index or a failed decode falls back to the id without
     * the "sgcraft:" prefix.
     */
    private static Text named(final String id, final List<String> ids, final List<String> names) {
        final int index = ids.indexOf(id);
        if (index >= 0 && index < names.size() && !names.get(index).isEmpty()) {
            final Optional<net.minecraft.network.chat.Component> name =
                    ComponentSerialization.CODEC.parse(JsonOps.INSTANCE,
                            JsonParser.parseString(names.get(index))).result();
            if (name.isPresent()) {
                return Text.of(name.get().getString());
            }
        }
        return Text.of(shortId(id));
    }

    /**
     * The dial style of the state's gate, passed to the glyph renderer.
     */
    private DialStyle style() {
        return PddScreen.style(this.state.gate());
    }

    /**
     * Walks original's ids first and then ids only in values. A missing value becomes a removal, a
     * changed or new value is sent as JSON text, and unchanged ids are skipped because
     * JsonElement.equals compares contents.
     */
    private void save() {
        final List<ToolPayloads.Change> changes = new ArrayList<>();
        final List<String> ids = new ArrayList<>(this.original.keySet());
        this.values.keySet().stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        for (final String id : ids) {
            final JsonElement before = this.original.get(id);
            final JsonElement after = this.values.get(id);
            if (after == null && before != null) {
                changes.add(new ToolPayloads.Change(id, Optional.empty()));
            } else if (after != null && !after.equals(before)) {
                changes.add(new ToolPayloads.Change(id, Optional.of(after.toString())));
            }
        }
        // An empty type or orientation and zero chevrons mean "unchanged". Each pending choice is
        // compared with the state, not with its previous selection.
        final String newType = this.type.equals(this.state.gate().type()) ? "" : this.type;
        final int newChevrons = this.chevrons == this.state.chevrons() ? 0 : this.chevrons;
        final String newOrientation = this.orientation.equals(this.state.orientation()) ? "" : this.orientation;
        ClientPlatform.get().sendToServer(new ToolPayloads.ConfiguratorApply(this.state.world(),
                this.state.gate().pos(), newType, newChevrons, changes, this.addPlayer, false,
                newOrientation));
        // values and original are not touched here, so edits stay pending on screen after sending.
        this.addPlayer = "";
    }

    /** Open a dialog whose body is built again whenever the screen rebuilds. */
    private void openDialog(final Text title, final float width, final float height,
            final Function<Runnable, Component<?>> body) {
        final ComponentFactory factory = this.factory;
        if (factory == null) {
            return;
        }
        final AnchorPanel holder = factory.anchorPanel();
        // One-element array so close can reach the overlay, which is assigned only after close has
        // been created.
        final Overlay[] shown = new Overlay[1];
        // Clears dialog and both list fields before closing the overlay, so later rebuilds stop
        // rerunning a closed dialog's body.
        final Runnable close = () -> {
            this.dialog = null;
            // The lists belong to the dialog and go with it.
            this.players = null;
            this.rules = null;
            shown[0].close();
        };
        holder.add(body.apply(close).setAnchor(Anchor.FILL));
        this.dialog = () -> holder.clear().add(body.apply(close).setAnchor(Anchor.FILL));
        shown[0] = factory.overlays().dialog(
                dialogWindow(factory, title, holder, width, height, close));
    }

    /** A centred, fixed-size dialog window that fits inside the game window. */
    private static Window dialogWindow(final ComponentFactory factory, final Text title,
            final Component<?> content, final float width, final float height, final Runnable close) {
        final Minecraft minecraft = Minecraft.getInstance();
        return SGStrata.closesWith(factory.window(title).setMovable(true).setResizable(false)
                        .setCollapsible(false).setMaximizable(false).add(content.setAnchor(Anchor.FILL))
                        .setSize(Math.min(width, minecraft.getWindow().getGuiScaledWidth() - MARGIN),
                                Math.min(height, minecraft.getWindow().getGuiScaledHeight() - MARGIN))
                        .setAnchor(Anchor.CENTER), close);
    }

    /** A titled list box with its add and remove buttons. */
    private AnchorPanel listBox(final ComponentFactory factory, final Text title,
            final ListView<String> list, final Button add, final Button remove) {
        // Both buttons at the bottom-left, under the list.
        final StackPanel buttons = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(INSET / 3f);
        buttons.add(add).add(remove);
        final AnchorPanel box = SGStrata.box(factory)
                .add(factory.label(title.color(SGStrata.WHITE))
                        .setAnchor(Anchor.TOP_CENTER).setMargin(0f, 1f, 0f, 0f))
                .add(SGStrata.box(factory).add(list.setAnchor(Anchor.FILL))
                        .setAnchor(Anchor.FILL).setMargin(0f, 13f, 0f,
                                LIST_ROW_HEIGHT + 4f))
                .add(buttons.setAnchor(Anchor.BOTTOM_LEFT).setMargin(1f, 0f, 0f, 1f));
        box.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
        return box;
    }

    /** The Options column next to a list: a titled box around the option body. */
    private AnchorPanel optionsBox(final ComponentFactory factory, final AnchorPanel options) {
        final AnchorPanel box = SGStrata.box(factory)
                .add(factory.label(SGStrata.text(KEY + "options", "Options").color(SGStrata.WHITE))
                        .setAnchor(Anchor.TOP_CENTER).setMargin(0f, 1f, 0f, 0f))
                .add(SGStrata.line(factory, INSET, 12f, INSET))
                .add(options.setAnchor(Anchor.FILL).setMargin(0f, 16f, 0f, 0f));
        box.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
        return box;
    }

    /** One list row, marked when it is the list's selected item. */
    private Component<?> listRow(final ComponentFactory factory, final @Nullable ListView<String> list,
            final String item, final Text text, final @Nullable Text right) {
        final boolean chosen = list != null && list.selected().filter(item::equals).isPresent();
        final Label label = factory.label(text);
        label.setHitTestVisible(false);
        final AnchorPanel row = factory.anchorPanel()
                .add(label.setAnchor(Anchor.MIDDLE_LEFT).setMargin(3f, 0f, 0f, 0f));
        if (right != null) {
            final Label glyphs = factory.label(right);
            glyphs.setHitTestVisible(false);
            row.add(glyphs.setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, 3f, 0f));
        }
        return SGStrata.row(row, chosen).setAnchor(Anchor.FILL)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
    }

    /**
     * A linked-ZPM row: the label and, for those who manage the gate, a red
     * "x" that unlinks the device.
     */
    private Component<?> zpmRow(final ComponentFactory factory, final String link) {
        final Label label = factory.label(Text.of(link).color(SGStrata.WHITE));
        label.setHitTestVisible(false);
        final AnchorPanel row = factory.anchorPanel()
                .add(label.setAnchor(Anchor.MIDDLE_LEFT).setMargin(3f, 0f, 0f, 0f));
        final Optional<BlockPos> device = zpmPos(link);
        if (this.state.manage() && device.isPresent()) {
            row.add(SGStrata.small(factory, "x", SGStrata.RED, SGStrata.text(KEY + "zpm_links.unlink",
                            "Unlink this ZPM device"), () -> this.unlinkZpm(link, device.get()))
                    .setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, 2f, 0f));
        }
        return SGStrata.row(row, false).setAnchor(Anchor.FILL)
                .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
    }

    /**
     * Sends the unlink, hides the link locally by its position part, and refills the open dialog
     * on the UI thread so the row disappears.
     */
    private void unlinkZpm(final String link, final BlockPos device) {
        ClientPlatform.get().sendToServer(new ToolPayloads.ConfiguratorUnlinkZpm(
                this.state.world(), this.state.gate().pos(), device));
        this.unlinkedZpms.add(zpmAt(link));
        // No refresh round-trip: hide the row until the next state arrives.
        final ComponentFactory factory = this.factory;
        if (factory != null) {
            factory.uiThread().execute(() -> {
                if (this.dialog != null) {
                    this.dialog.run();
                }
            });
        }
    }

    /** A linked-ZPM label's position part: {@code "x,y,z:n"} with an optional {@code :n}. */
    private static String zpmAt(final String link) {
        final int colon = link.indexOf(':');
        return colon < 0 ? link : link.substring(0, colon);
    }

    /**
     * Needs exactly three comma-separated integers, with surrounding spaces allowed: "1, 2, 3"
     * parses, while "1,2" or "a,2,3" gives empty.
     */
    private static Optional<BlockPos> zpmPos(final String link) {
        final String[] parts = zpmAt(link).split(",");
        if (parts.length != 3) {
            return Optional.empty();
        }
        try {
            return Optional.of(new BlockPos(Integer.parseInt(parts[0].strip()), Integer.parseInt(parts[1].strip()), Integer.parseInt(parts[2].strip())));
        } catch (final NumberFormatException ex) {
            return Optional.empty();
        }
    }

    /** Save + close below an editor body. */
    private AnchorPanel withButtons(final ComponentFactory factory, final AnchorPanel body,
            final Runnable close) {
        return withButtons(factory, body, close, null);
    }

    /**
     * @param left an optional control for the button strip's left end
     */
    private AnchorPanel withButtons(final ComponentFactory factory, final AnchorPanel body,
            final Runnable close, final @Nullable Component<?> left) {
        final AnchorPanel bar = SGStrata.bar(factory)
                .add(SGStrata.button(factory, SGStrata.text(KEY + "save", "Save"), 50f, this::save)
                        .setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, 54f, 0f))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"), 50f, close)
                        .setAnchor(Anchor.MIDDLE_RIGHT));
        if (left != null) {
            bar.add(left.setAnchor(Anchor.MIDDLE_LEFT).setMargin(4f, 0f, 0f, 0f));
        }
        return body.add(bar);
    }

    /**
     * 400 by 230, subject to dialogWindow's clamping to the screen size.
     */
    private void openPlayers() {
        this.openDialog(SGStrata.text(KEY + "player_list", "Player Access List"), 400f, 230f,
                this::playersBody);
    }

    /**
     * The player editor: a player list box, an Options box beside it (the
     * chosen player's rights), and the rights of everyone else under them.
     * Edits are enabled only for those who manage the gate.
     */
    private Component<?> playersBody(final Runnable close) {
        final ComponentFactory factory = Objects.requireNonNull(this.factory);
        final boolean manage = this.state.manage();
        // A copy, so the key list does not change when later edits replace the object in values.
        final List<String> uuids = new ArrayList<>(this.object("player_rights").keySet());
        if (this.chosenPlayer != null && !uuids.contains(this.chosenPlayer)) {
            this.chosenPlayer = null;
        }
        // Unknown players show the first 8 characters of their UUID. Rows read this.players when
        // they are rendered, so the selection marker follows the current list.
        final ListView<String> list = SGStrata.rows(factory.listView(uuid -> this.listRow(factory,
                this.players, uuid, Text.of(this.playerNames.getOrDefault(uuid,
                        uuid.substring(0, 8))).color(SGStrata.WHITE), null)), LIST_ROW_HEIGHT);
        this.players = list;
        list.setItems(uuids);
        if (this.chosenPlayer != null) {
            list.selectItem(this.chosenPlayer);
        }
        final AnchorPanel options = factory.anchorPanel();
        this.playerOptions(factory, options);
        list.onEvent(Selection.SELECTED, event -> {
            this.chosenPlayer = list.selected().orElse(null);
            options.clear();
            this.playerOptions(factory, options);
        });
        final Button add = SGStrata.small(factory, "+", SGStrata.GREEN, SGStrata.text(KEY + "add_player.tip",
                "List a player"), this::addPlayerDialog);
        add.setEnabled(manage);
        final Button remove = SGStrata.small(factory, "-", SGStrata.RED, SGStrata.text(
                KEY + "remove_player.tip", "Take the chosen player off the list"), () -> {
            // Removing writes the whole object back and clears the choice; rebuild then reruns
            // this body with the shorter list.
            if (this.chosenPlayer != null) {
                final JsonObject now = this.object("player_rights");
                now.remove(this.chosenPlayer);
                this.values.put(NS + "player_rights", now);
                this.chosenPlayer = null;
                this.rebuild();
            }
        });
        remove.setEnabled(manage);

        final GridPanel boxes = factory.gridPanel()
                .columns(GridLength.weighted(1f), GridLength.weighted(1f)).rows(GridLength.weighted(1f))
                .setSpacing(4f, 0f);
        boxes.add(this.listBox(factory, SGStrata.text(KEY + "players", "Players"), list, add, remove),
                        0, 0)
                .add(this.optionsBox(factory, options), 0, 1);

        // The rights of everyone not on the list.
        final String defaultsId = NS + "default_rights";
        final StackPanel defaults = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(8f);
        // One checkbox per right for everyone not on the list; gray captions mean default_rights
        // is not yet set in values.
        for (final String right : RIGHTS) {
            final String name = shortId(right);
            final CheckBox box = SGStrata.checkBox(factory,
                            rightName(name).color(this.values.containsKey(NS + "default_rights")
                                    ? SGStrata.WHITE : SGStrata.GRAY))
                    .setSelected(this.defaultRights().contains(new JsonPrimitive(right)));
            // The right's own tooltip text is passed as the argument of the "default_rights"
            // tooltip.
            box.setTooltip(this.tip("default_rights", SGStrata.text(KEY + "right." + name
                    + ".tip", "").plain()));
            box.setEnabled(manage);
            // Each toggle rebuilds the array from defaultRights(), which reads values first, so
            // the changes from several toggles add up.
            box.onEvent(Toggle.TOGGLED, event -> {
                this.values.put(defaultsId, withRight(this.defaultRights(), right,
                        ((ValueEvent<Boolean>) event).value()));
                box.setText(rightName(name).color(SGStrata.WHITE));
            });
            defaults.add(box);
        }
        final Label everyone = factory.label(SGStrata.text(KEY + "everyone",
                "Everyone else").append(":"));
        if (!manage) {
            everyone.setTooltip(lines(SGStrata.text(KEY + "manage_note",
                    "Only the owner or an operator sees who is listed")));
        }
        final StackPanel bottom = factory.stackPanel(Orientation.HORIZONTAL).setSpacing(6f)
                .add(everyone.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE))
                .add(defaults.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
        final AnchorPanel body = factory.anchorPanel()
                .add(boxes.setAnchor(Anchor.FILL).setMargin(0f, 0f, 0f, 22f));
        return this.withButtons(factory, body, close, bottom);
    }

    /**
     * Fills the Options box for chosenPlayer, or a prompt when nobody is chosen.
     */
    private void playerOptions(final ComponentFactory factory, final AnchorPanel options) {
        final String uuid = this.chosenPlayer;
        if (uuid == null) {
            options.add(factory.label(SGStrata.text(KEY + "choose_player",
                            "Choose a player").color(SGStrata.GRAY)).setAnchor(Anchor.TOP_CENTER)
                    .setMargin(0f, 4f, 0f, 0f));
            return;
        }
        final StackPanel rights = factory.stackPanel().setSpacing(4f);
        rights.add(factory.label(Text.of(this.playerNames.getOrDefault(uuid, uuid))
                .color(SGStrata.BLUE)).setMargin(4f, 2f, 4f, 2f));
        // Assumes the chosen UUID is a key in player_rights with an array value; playersBody drops
        // a choice that is no longer a key.
        final JsonArray has = this.object("player_rights").get(uuid).getAsJsonArray();
        for (final String right : RIGHTS) {
            final String name = shortId(right);
            final CheckBox box =
                    SGStrata.checkBox(factory, rightName(name))
                            .setSelected(has.contains(new JsonPrimitive(right)));
            box.setTooltip(this.tip("right." + name));
            box.setEnabled(this.state.manage());
            // Works on a fresh copy each time and writes the whole player_rights object back, so
            // earlier toggles persist through object().
            box.onEvent(Toggle.TOGGLED, event -> {
                final JsonObject now = this.object("player_rights");
                now.add(uuid, withRight(now.get(uuid).getAsJsonArray(), right,
                        ((ValueEvent<Boolean>) event).value()));
                this.values.put(NS + "player_rights", now);
            });
            rights.add(box.setMargin(INSET, 0f, 0f, 0f));
        }
        options.add(rights.setAnchor(Anchor.FILL));
    }

    private Text rightName(final String right) {
        // Any right other than "use" and "iris" falls back to "Configure".
        final String fallback = switch (right) {
            case "use" -> "Use";
            case "iris" -> "Iris";
            default -> "Configure";
        };
        return SGStrata.text(KEY + "right." + right, fallback);
    }

    /**
     * A name-entry dialog of up to 16 characters, opened as its own overlay outside this.dialog.
     */
    private void addPlayerDialog() {
        final ComponentFactory factory = this.factory;
        if (factory == null) {
            return;
        }
        final TextBox name = factory.textBox().setMaxLength(16);
        name.setSize(160f, LIST_ROW_HEIGHT);
        name.setPlaceholder(SGStrata.text(KEY + "player", "Player name").color(SGStrata.DARK_GRAY));
        name.setTooltip(this.tip("player"));
        final Overlay[] shown = new Overlay[1];
        // A non-blank name is stripped, stored in addPlayer and sent at once by save(), together
        // with every other pending edit. A blank name only closes the dialog.
        final Runnable list = () -> {
            if (!name.text().isBlank()) {
                this.addPlayer = name.text().strip();
                this.save();
            }
            shown[0].close();
        };
        name.onEvent(TextBox.SUBMITTED, event -> list.run());
        shown[0] = factory.overlays().dialog(entryWindow(factory,
                SGStrata.text(KEY + "add_player", "List player"),
                SGStrata.text(KEY + "player", "Player name"), name, list,
                () -> shown[0].close()));
    }

    private void openRules() {
        this.openDialog(SGStrata.text(KEY + "address_list", "Gate Address Access List"), 360f, 210f,
                this::rulesBody);
    }

    /**
     * The address-list editor: address entries with the chosen one's
     * incoming and outgoing options beside them.
     */
    private Component<?> rulesBody(final Runnable close) {
        final ComponentFactory factory = Objects.requireNonNull(this.factory);
        final List<String> addresses = new ArrayList<>(this.object("address_rules").keySet());
        if (this.chosenRule != null && !addresses.contains(this.chosenRule)) {
            this.chosenRule = null;
        }
        // Rows read this.rules when they are rendered, so the marker follows the current list.
        final ListView<String> list = SGStrata.rows(factory.listView(address -> this.listRow(
                factory, this.rules, address, Text.of(address).color(SGStrata.BLUE),
                Address.parse(address).map(parsed -> SGStrata.glyphs(parsed, this.style()))
                        .orElse(null))), LIST_ROW_HEIGHT);
        this.rules = list;
        list.setItems(addresses);
        if (this.chosenRule != null) {
            list.selectItem(this.chosenRule);
        }
        final AnchorPanel options = factory.anchorPanel();
        this.ruleOptions(factory, options);
        list.onEvent(Selection.SELECTED, event -> {
            this.chosenRule = list.selected().orElse(null);
            options.clear();
            this.ruleOptions(factory, options);
        });
        final Button add = SGStrata.small(factory, "+", SGStrata.GREEN,
                SGStrata.text(KEY + "add_rule", "Add rule"), this::addRuleDialog);
        add.setTooltip(this.tip("rule"));
        final Button remove = SGStrata.small(factory, "-", SGStrata.RED,
                SGStrata.text(KEY + "remove_rule.tip", "Remove the chosen address's rule"), () -> {
                    // Removing writes the whole object back and clears the choice; rebuild reruns
                    // this body.
                    if (this.chosenRule != null) {
                        final JsonObject now = this.object("address_rules");
                        now.remove(this.chosenRule);
                        this.values.put(NS + "address_rules", now);
                        this.chosenRule = null;
                        this.rebuild();
                    }
                });

        // The address column gets 1.3 parts of the width against 1 for Options, leaving room for
        // the glyphs.
        final GridPanel boxes = factory.gridPanel()
                .columns(GridLength.weighted(1.3f), GridLength.weighted(1f))
                .rows(GridLength.weighted(1f)).setSpacing(4f, 0f);
        boxes.add(this.listBox(factory, SGStrata.text(KEY + "addresses",
                        "Addresses"), list, add, remove), 0, 0)
                .add(this.optionsBox(factory, options), 0, 1);
        final AnchorPanel body = factory.anchorPanel()
                .add(boxes.setAnchor(Anchor.FILL).setMargin(0f, 0f, 0f, 22f));
        return this.withButtons(factory, body, close);
    }

    private void ruleOptions(final ComponentFactory factory, final AnchorPanel options) {
        final String address = this.chosenRule;
        if (address == null) {
            options.add(factory.label(SGStrata.text(KEY + "choose_rule",
                            "Choose an address").color(SGStrata.GRAY)).setAnchor(Anchor.TOP_CENTER)
                    .setMargin(0f, 4f, 0f, 0f));
            return;
        }
        final StackPanel sides = factory.stackPanel().setSpacing(4f);
        sides.add(factory.label(Text.of(address).color(SGStrata.BLUE)).setMargin(4f, 2f, 4f, 2f));
        // Assumes the rule object holds boolean "incoming" and "outgoing"; addRuleDialog always
        // writes both.
        final JsonObject rule = this.object("address_rules").get(address).getAsJsonObject();
        for (final String side : List.of("incoming", "outgoing")) {
            final CheckBox box = SGStrata.checkBox(factory,
                            SGStrata.text(KEY + "rule." + side, side.equals("incoming")
                                    ? "Incoming" : "Outgoing"))
                    .setSelected(rule.get(side).getAsBoolean());
            box.setTooltip(this.tip("rule." + side));
            // Edits the side in a fresh copy of address_rules and puts the whole object back.
            box.onEvent(Toggle.TOGGLED, event -> {
                final JsonObject now = this.object("address_rules");
                now.get(address).getAsJsonObject().addProperty(side, ((ValueEvent<Boolean>) event).value());
                this.values.put(NS + "address_rules", now);
            });
            sides.add(box.setMargin(INSET, 0f, 0f, 0f));
        }
        options.add(sides.setAnchor(Anchor.FILL));
    }

    private void addRuleDialog() {
        final ComponentFactory factory = this.factory;
        if (factory == null) {
            return;
        }
        // Text is stripped and must parse as an Address.
        final TextBox address = factory.textBox().setMaxLength(11);
        address.setSize(160f, LIST_ROW_HEIGHT);
        address.setTooltip(this.tip("rule"));
        final Overlay[] shown = new Overlay[1];
        final Runnable add = () -> {
            final Optional<Address> parsed = Address.parse(address.text().strip());
            if (parsed.isEmpty()) {
                return; // not an address: the dialog stays open
            }
            final JsonObject now = this.object("address_rules");
            final JsonObject added = new JsonObject();
            added.addProperty("incoming", true);
            added.addProperty("outgoing", true);
            // The key is the parsed address's toString(), so entering an address already listed
            // replaces its rule with both sides allowed.
            now.add(parsed.get().toString(), added);
            this.values.put(NS + "address_rules", now);
            // The new address becomes the choice before rebuild, so the refilled dialog shows it
            // selected with its options.
            this.chosenRule = parsed.get().toString();
            shown[0].close();
            this.rebuild();
        };
        address.onEvent(TextBox.SUBMITTED, event -> add.run());
        shown[0] = factory.overlays().dialog(entryWindow(factory,
                SGStrata.text(KEY + "add_rule", "Add rule"),
                SGStrata.text(KEY + "rule", "Address"), address, add, () -> shown[0].close()));
    }

    /**
     * A narrow text-entry window: a prompt, the text box, and both buttons
     * at the bottom right.
     */
    private Window entryWindow(final ComponentFactory factory, final Text title, final Text label,
            final TextBox box, final Runnable done, final Runnable cancel) {
        final AnchorPanel content = factory.anchorPanel()
                .add(factory.label(label.append(":")).setAnchor(Anchor.TOP_LEFT)
                        .setMargin(2f, 5f, 0f, 0f))
                .add(box.setAnchor(Anchor.TOP_LEFT).setMargin(70f, 1f, 0f, 0f))
                .add(SGStrata.button(factory, title, 70f, done)
                        .setAnchor(Anchor.BOTTOM_RIGHT)
                        .setMargin(0f, 0f, 54f, 0f))
                .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.cancel", "Cancel"), 50f, cancel)
                        .setAnchor(Anchor.BOTTOM_RIGHT));
        return dialogWindow(factory, title, content, 250f, 64f, cancel);
    }

    private void openZpms() {
        // The count in the title includes links unlinked during this session; the list below hides
        // them.
        this.openDialog(SGStrata.text(KEY + "zpm_links", "Linked ZPMs: %s",
                        this.state.zpmLinks().size()), 300f, 190f,
                close -> {
            final ComponentFactory factory = Objects.requireNonNull(this.factory);
            final ListView<String> list = SGStrata.rows(factory.listView(
                    link -> this.zpmRow(factory, link)), LIST_ROW_HEIGHT);
            // Hides links whose position part was unlinked in this session.
            list.setItems(this.state.zpmLinks().stream().filter(link -> !this.unlinkedZpms.contains(zpmAt(link))).toList());
            final Label note = factory.label(this.state.zpmLinks().isEmpty()
                    ? SGStrata.text(KEY + "zpm_links.none",
                            "No ZPM device is linked to this gate. Sneak-use a ZPM console,"
                                    + " cart or hub, then use the gate, to link one")
                    : SGStrata.text(KEY + "zpm_links.tip",
                            "ZPM devices the gate draws on from anywhere in its world."
                                    + " The red x unlinks one, as sneak-using it twice does:"));
            note.setWrap(true).setTextScale(0.8f);
            return factory.anchorPanel()
                    .add(note.setAnchor(Anchor.TOP_LEFT).setMargin(2f, 1f, 2f, 0f)
                            .setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP))
                    .add(SGStrata.box(factory).add(list.setAnchor(Anchor.FILL))
                            .setAnchor(Anchor.FILL).setMargin(0f, 24f, 0f,
                                    22f))
                    .add(SGStrata.bar(factory)
                            .add(SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"),
                                            50f, close).setAnchor(Anchor.MIDDLE_RIGHT)));
        });
    }

    /**
     * Lists every property whose id lacks the "sgcraft:" prefix, one raw JSON box each, or a note
     * when there are none.
     */
    private void openOthers() {
        this.openDialog(SGStrata.text(KEY + "other_list", "Add-on Settings"), 380f, 220f,
                close -> {
            final ComponentFactory factory = Objects.requireNonNull(this.factory);
            final StackPanel rows = factory.stackPanel().setSpacing(2f);
            rows.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
            final List<ToolPayloads.Property> others = this.state.properties().stream()
                    .filter(property -> !property.id().startsWith(NS)).toList();
            for (final ToolPayloads.Property property : others) {
                rows.add(this.otherRow(factory, property.id()));
            }
            if (others.isEmpty()) {
                rows.add(factory.label(SGStrata.text(KEY + "no_other",
                                "No add-on has given gates any settings").color(SGStrata.GRAY))
                        .setMargin(INSET - 2f, 4f, INSET - 2f, 0f));
            }
            final AnchorPanel body = factory.anchorPanel()
                    .add(SGStrata.box(factory).add(factory.scrollPanel().add(rows)
                                    .setAnchor(Anchor.FILL))
                            .setAnchor(Anchor.FILL).setMargin(0f, 0f, 0f, 22f));
            return this.withButtons(factory, body, close);
        });
    }

    /**
     * The box holds the value's JSON text, so a string value appears in quotes, as in "abc". The
     * length limit of 32767 leaves room for large values.
     */
    private Component<?> otherRow(final ComponentFactory factory, final String id) {
        final TextBox box = factory.textBox().setMaxLength(32767);
        box.setSize(180f, LIST_ROW_HEIGHT);
        box.setText(this.values.containsKey(id) ? this.values.get(id).toString() : "");
        if (this.fallbacks.containsKey(id)) {
            box.setPlaceholder(Text.of(this.fallbacks.get(id).toString()).color(SGStrata.DARK_GRAY));
        }
        box.setTooltip(this.tip("other"));
        box.onEvent(TextInput.EDITED, event -> {
            // A blank box unsets the value.
            if (((ValueEvent<String>) event).value().isBlank()) {
                this.values.remove(id);
                return;
            }
            try {
                // Text that does not parse yet is ignored, and the last valid value stays in
                // values.
                this.values.put(id, JsonParser.parseString(((ValueEvent<String>) event).value()));
            } catch (final RuntimeException ignored) {
                // mid-type garbage: kept out until it parses
            }
        });
        final AnchorPanel row = factory.anchorPanel()
                .add(factory.label(Text.of(id)).setTextScale(0.8f)
                        .setAnchor(Anchor.MIDDLE_LEFT).setMargin(INSET - 2f, 0f, 0f, 0f))
                .add(box.setAnchor(Anchor.MIDDLE_RIGHT).setMargin(0f, 0f, INSET - 2f, 0f));
        row.setHeight(ROW_HEIGHT);
        return row.setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.TOP);
    }

}
