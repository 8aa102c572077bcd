/*
 * Builds and drives a tabbed client screen that edits one gate's settings and sends the edits to
 * the server. A ConfiguratorState is unpacked into three JSON maps: the server's starting values,
 * a working copy the controls edit, and the server defaults shown as grey text or faint hints.
 * Each page's builder recreates its widgets from those maps whenever rebuildWidgets runs, so any
 * edit that changes the layout goes through the maps first and then rebuilds. save() compares the
 * working copy against the starting values and sends only the ids that differ, together with type,
 * chevron count and orientation, which are held in separate fields. update() swaps in the server's
 * reply and rebuilds while keeping the open page.
 */
package com.valsalor.sgcraft.mod.client.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.MenuTabBar;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** The configurator's configuration screen, a tabbed set of the gate's settings.
*
* <p>{@link #save()} sends the changed settings to the server; the screen shows the
* state the server sent through {@link #update}.
*
* <p>Settings the player has not set show the server's values: empty fields carry
* the server's value as a faint hint and unset toggles are grey. A value is only
* sent when it was set or changed.
*
* <p>Gate type, chevron count and iris are locked unless the server lets the player
* fit them freely. */
public final class ConfiguratorScreen extends Screen {

    /**
     * Namespace prefix for this mod's setting ids; builders take bare paths and add it, and
     * shortId strips it again for display.
     */
    private static final String NS = "sgcraft:";

    // Only a flat gate can change its orientation.
    private static final String STANDING = "standing";

    private static final String FACE_UP = "face_up";

    private static final String FACE_DOWN = "face_down";

    /**
     * The three player rights, in the order their buttons are laid out left to right on the access
     * page.
     */
    private static final List<String> RIGHTS = List.of(NS + "use", NS + "iris", NS + "configure");

    // Rows a paged list moves by.
    private static final int ROWS = 5;

    /**
     * First row of most pages, set below the tab bar and the title that is drawn at y 30.
     */
    private static final int TOP = 46;

    // The access tab starts lower, leaving room for the owner line.
    private static final int ACCESS_TOP = 60;

    // Each cost's id, its switch's label and its amount's label.
    private static final String[][] COSTS = {
        {"chevron_cost", "Chevron cost", "Per chevron"},
        {"open_cost", "Opening cost", "Opening"},
        {"tick_cost", "Tick cost", "Per tick"}
    };

    // Each energy setting's id and its label.
    private static final String[][] ENERGY_SETTINGS = {
        {"energy_per_naquadah", "Per naquadah"},
        {"distance_factor_multiplier", "Distance factor"},
        {"inter_world_multiplier", "Other worlds"}
    };

    // Rows the energy page takes.
    private static final int ENERGY_ROWS = 7;

    // Fallback text of each control's tooltip, by the control's key.
    private static final java.util.Map<String, String> TIPS = java.util.Map.ofEntries(
        java.util.Map.entry("type",
            "The kind of gate: Milky Way, Pegasus or Universe. It changes how the gate looks and dials"),
        java.util.Map.entry("chevrons",
            "How many chevrons the gate has. More chevrons dial longer addresses, such as gates in other worlds"),
        java.util.Map.entry("iris",
            "The iris fitted: none, the metal iris or a shield. Taking off one fitted with its upgrade gives the upgrade back"),
        java.util.Map.entry("type.locked",
            "The kind of gate. Use a gate upgrade on the gate to change it; only an operator or a player in creative mode changes it here"),
        java.util.Map.entry("chevrons.locked",
            "How many chevrons the gate has. Use a chevron upgrade on the gate to add one; only an operator or a player in creative mode changes them here"),
        java.util.Map.entry("iris.locked",
            "The iris fitted: none, the metal iris or a shield. Use an iris upgrade or a shield upgrade on the gate to fit one; only an operator or a player in creative mode changes it here"),
        java.util.Map.entry("orientation",
            "Whether the gate stands upright or lies flat. A gate lying flat can be turned face up or face down; one standing stays as it was built"),
        java.util.Map.entry("open_ticks",
            "How many seconds a wormhole stays open before it shuts on its own. 0 for no limit"),
        java.util.Map.entry("address_visible",
            "Whether players can see the gate's address on the gate"),
        java.util.Map.entry("breakable",
            "Whether any player can break the gate's blocks, not only its owner and operators. Only the owner or an operator can change it"),
        java.util.Map.entry("invulnerable",
            "Whether only a player in creative mode can break the gate. Explosions, withers and the ender dragon can't. Only an operator or a creative player can change it"),
        java.util.Map.entry("generated",
            "Whether world generation built the gate or a player did. Add-ons can tell them apart by this"),
        java.util.Map.entry("chevrons_lock_on_dial",
            "Whether a DHD or PDD locks every chevron at once. Off, the ring turns for each symbol and each chevron is paid for as it locks"),
        java.util.Map.entry("chevrons_lock_as_dialed",
            "Whether each chevron locks as its symbol is entered, as when someone presses the DHD's keys: the DHD locks one with each key, and a PDD enters a symbol every 0.75 seconds. Chevrons lock at once, when on, comes first"),
        java.util.Map.entry("horizon_transparent",
            "Whether the open wormhole lets a little of what is behind it show through. Off, it is solid"),
        java.util.Map.entry("ring_speed",
            "How fast the gate dials, in degrees a tick: its ring's turn, or a Pegasus gate's running light. Empty for its type's speed, shown faintly"),
        java.util.Map.entry("dhd_range",
            "How far from the gate's base, in blocks, a DHD can stand and still link to it"),
        java.util.Map.entry("opening_damage_amount",
            "How much harm the kawoosh does each tick to what stands in front of the gate, when Kawoosh damage is on. 20 is a player's full health"),
        java.util.Map.entry("dhd_fuel",
            "Whether naquadah in the DHDs linked to the gate powers it"),
        java.util.Map.entry("preserve_inventory",
            "Whether a player the gate kills keeps what they carry. That covers a player hitting a shut iris or walking backwards into a one-way wormhole. When off, the items are lost unless the keepInventory game rule is on"),
        java.util.Map.entry("requires_power",
            "Whether dialing out costs this gate energy at all. Off, it dials for free"),
        java.util.Map.entry("energy_capacity",
            "How much gate energy the gate holds itself. It fills from power units and DHD fuel, and pays when they run short"),
        java.util.Map.entry("chevron_cost_enabled",
            "Whether the gate pays energy as each chevron locks. Shows the server's setting until changed"),
        java.util.Map.entry("chevron_cost",
            "Gate energy paid as each chevron locks, before distance. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("open_cost_enabled",
            "Whether the gate pays energy as the wormhole forms. Shows the server's setting until changed"),
        java.util.Map.entry("open_cost",
            "Gate energy paid as the wormhole forms, before distance. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("tick_cost_enabled",
            "Whether the gate pays energy while the wormhole is open. Shows the server's setting until changed"),
        java.util.Map.entry("tick_cost",
            "Gate energy paid each tick the wormhole is open, 20 ticks a second, before distance. Fractions add up. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("energy_per_naquadah",
            "Gate energy one naquadah gives when burned in a DHD linked to the gate. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("distance_factor_multiplier",
            "How much more a wormhole costs the farther it reaches. 0 for no extra. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("inter_world_multiplier",
            "How many times more a wormhole costs with an eighth chevron, which reaches another world. Empty for the server's amount, shown faintly"),
        java.util.Map.entry("server_costs",
            "Clears this gate's own costs and energy settings, so it uses what the server sets"),
        java.util.Map.entry("lightning_malfunction",
            "Whether lightning in the rain can send a wormhole this gate dials to another gate as it opens"),
        java.util.Map.entry("one_way_travel",
            "Whether travelers can only go from the dialing gate to the dialed gate"),
        java.util.Map.entry("reverse_travel_kills",
            "Whether stepping into the dialed gate's wormhole while travel is one way kills"),
        java.util.Map.entry("close_from_either_end",
            "Whether the dialed gate can shut the wormhole as well as the dialing gate"),
        java.util.Map.entry("opening_damage",
            "Whether the burst of a wormhole opening harms what stands in front of the gate"),
        java.util.Map.entry("spills_fluid",
            "Whether water and other fluids pour through the wormhole to the other gate"),
        java.util.Map.entry("phase_shift_passes_iris",
            "Whether someone holding a Tollan phase shift device passes through this gate's shut iris"),
        java.util.Map.entry("breach_explosion",
            "How strong an explosion goes off if the gate is broken while its wormhole is open. TNT is 4; 0 for none"),
        java.util.Map.entry("breach_fire",
            "Whether that explosion sets fires"),
        java.util.Map.entry("breach_breaks_blocks",
            "Whether that explosion breaks blocks, or only harms what stands near"),
        java.util.Map.entry("iris_restores_state",
            "Whether the iris goes back to how it was before the wormhole opened, once it closes"),
        java.util.Map.entry("redstone_input",
            "Whether a redstone signal at the base shuts the iris, and the signal ending opens it"),
        java.util.Map.entry("redstone_output",
            "Whether the gate gives out a redstone signal showing what it is doing"),
        java.util.Map.entry("allow_incoming",
            "Whether other gates may dial this one, unless an address rule says otherwise"),
        java.util.Map.entry("allow_outgoing",
            "Whether this gate may dial others, unless an address rule says otherwise"),
        java.util.Map.entry("right.use", "Dialing the gate and traveling through it"),
        java.util.Map.entry("right.iris", "Opening and shutting the gate's iris"),
        java.util.Map.entry("right.configure", "Changing these settings, but not who may do what"),
        java.util.Map.entry("default_rights",
            "What players the gate doesn't list may do: %s. The owner may do everything"),
        java.util.Map.entry("player",
            "A player's name, to give them rights of their own. List player adds them. Only the owner or an operator can change rights"),
        java.util.Map.entry("rule",
            "An address, to allow or block that gate whatever the settings above say"),
        java.util.Map.entry("rule.incoming", "Whether that gate may dial this one"),
        java.util.Map.entry("rule.outgoing", "Whether this gate may dial that one"),
        java.util.Map.entry("other",
            "A setting an add-on gave gates, written as JSON. Empty for its default")
    );

    /**
     * The tab manager adds and removes each tab's widgets through the screen, and reports tab
     * changes to choose, which switches the page and rebuilds.
     */
    private final TabManager tabs = new TabManager(widget -> this.addRenderableWidget(widget),
        widget -> this.removeWidget(widget), this::choose, tab -> {
        });
    /**
     * Null until init first builds the bar; keyPressed checks for that.
     */
    private @Nullable MenuTabBar tabBar;

    /**
     * The latest state the server sent; Revert reloads it and save compares against it.
     */
    private ToolPayloads.ConfiguratorState state;
    /**
     * The player's working values, keyed by full id with the namespace; a missing key means unset,
     * which makes controls show the server default and makes save send a removal if the server had
     * a value.
     */
    private final java.util.Map<String, JsonElement> values = new java.util.LinkedHashMap<>();
    /**
     * The values as the server sent them, deep-copied in load so later edits to the working copy
     * can't alter this baseline that save compares against.
     */
    private final java.util.Map<String, JsonElement> original = new java.util.LinkedHashMap<>();
    // The server's default for each setting, so an empty box can show what
    // will actually apply and an unset control can reflect it.
    private final java.util.Map<String, JsonElement> fallbacks = new java.util.LinkedHashMap<>();
    /**
     * Display names by UUID string, used when drawing the player-rights rows.
     */
    private final java.util.Map<String, String> playerNames = new java.util.LinkedHashMap<>();
    /**
     * Type, chevrons and orientation live outside the value maps because save sends them as their
     * own fields, each only when it differs from the state.
     */
    private String type;
    private int chevrons;
    private String orientation;
    /**
     * The open page survives update and rebuilds; only choose changes it.
     */
    private Page page = Page.GATE;
    /**
     * First listed row of the paged lists on the access and other pages; choose resets it to 0
     * when the page changes.
     */
    private int scroll;
    /**
     * Text typed into the add-player and add-rule boxes, kept here so it survives rebuilds, since
     * each rebuild creates fresh boxes.
     */
    private String addPlayer = "";
    private String addRule = "";
    // Labels drawn beside the number boxes.
    private final List<Label> labels = new ArrayList<>();

    /**
     * Seeds the editable fields and value maps from the server's state; widgets are only built
     * later, by init.
     */
    public ConfiguratorScreen(ToolPayloads.ConfiguratorState state) {
        super(Component.translatableWithFallback("screen.sgcraft.configurator", "Configurator"));
        this.state = state;
        this.type = state.gate().type();
        this.chevrons = state.chevrons();
        this.orientation = state.orientation();
        this.load(state);
    }

    /**
     * Clears and refills the three maps from the state's properties. A non-empty fallback string
     * becomes a default, and a non-empty json string becomes a value in both the working copy and
     * the baseline; a property with an empty json string is left unset, so its control shows the
     * default. Player names are refilled the same way.
     */
    private void load(ToolPayloads.ConfiguratorState state) {
        this.values.clear();
        this.original.clear();
        this.fallbacks.clear();
        for (ToolPayloads.Property property : state.properties()) {
            if (!property.fallback().isEmpty()) {
                this.fallbacks.put(property.id(), JsonParser.parseString(property.fallback()));
            }
            if (property.json().isEmpty()) {
                continue;
            }
            JsonElement json = JsonParser.parseString(property.json());
            this.values.put(property.id(), json);
            this.original.put(property.id(), json.deepCopy());
        }
        this.playerNames.clear();
        for (ToolPayloads.Named named : state.players()) {
            this.playerNames.put(named.uuid(), named.name());
        }
    }

    /** Swap in a new state from the server, keeping the open page. */
    public void update(ToolPayloads.ConfiguratorState state) {
        // Also the Revert button's handler, called with the current state, which throws away every
        // unsaved edit; the typed player name and address are kept.
        this.state = state;
        this.type = state.gate().type();
        this.chevrons = state.chevrons();
        this.orientation = state.orientation();
        this.load(state);
        // Rebuilds every widget so the new values show on the page that was open.
        this.rebuildWidgets();
    }

    @Override
    protected void init() {
        // Two 150-wide columns 160 apart span 310 pixels, so starting 155 left of centre centres
        // them.
        final int left = this.width / 2 - 155;
        final MenuTabBar.Builder bar = MenuTabBar.builder(this.tabs, this.width);
        // Tabs are added in Page order, so each tab's position matches its page's ordinal, which
        // the selection below relies on.
        for (Page each : Page.values()) {
            bar.addTab(new PageTab(each));
        }
        // Selects the open page's tab without firing the listener.
        this.tabBar = this.addRenderableWidget(bar.build());
        this.tabBar.selectTab(this.page.ordinal(), false);
        this.tabBar.arrangeElements(this.width);

        // Only the open page's controls exist; switching tabs rebuilds the screen and builds the
        // other page.
        switch (this.page) {
            case GATE -> this.gatePage(left, TOP);
            case ENERGY -> this.energyPage(left, TOP);
            case TRAVEL -> this.travelPage(left, TOP);
            case ACCESS -> this.accessPage(left, ACCESS_TOP);
            case OTHER -> this.otherPage(left, TOP);
        }

        // Three 100-wide buttons with 4-pixel gaps, at -154, -50 and +54 from centre, along the
        // bottom edge.
        this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.configurator.save", "Save"),
                button -> this.save()).bounds(this.width / 2 - 154,
                this.height - 28, 100, 20).build());
        this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.configurator.revert", "Revert"),
                button -> this.update(this.state)).bounds(this.width / 2 - 50,
                this.height - 28, 100, 20).build());
        this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.close", "Close"),
                button -> this.onClose()).bounds(this.width / 2 + 54,
                this.height - 28, 100, 20).build());
    }

    /**
     * Ignores a tab that is already open, so reselecting it keeps the scroll and pending edits in
     * place without a rebuild.
     */
    private void choose(@Nullable Tab tab) {
        if (tab instanceof PageTab chosen && chosen.page != this.page) {
            this.page = chosen.page;
            this.scroll = 0;
            this.rebuildWidgets();
        }
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // The bar moves focus across its own tabs, and falls through to the
        // screen.
        return (this.tabBar != null && this.tabBar.keyPressed(event))
            || super.keyPressed(event);
    }

    /**
     * Lays controls out two to a row, 160 apart across and 24 down: index 0 is (left, top), 1 is
     * (left + 160, top), 5 is (left + 160, top + 48).
     */
    private int[] slot(int left, int top, int index) {
        return new int[]{left + index % 2 * 160, top + index / 2 * 24};
    }

    /**
     * Fills slots 0 to 13 in order; the running index i decides each control's slot, so inserting
     * a control shifts every one after it.
     */
    private void gatePage(int left, int top) {
        int i = 0;
        int[] at = this.slot(left, top, i++);
        // Type changes are kept in the type field rather than the value maps, and sent by save
        // only when they differ from the gate's type.
        this.upgraded(this.addRenderableWidget(CycleButton.builder(this::typeName, this.type)
            .withValues(this.state.types())
            .create(at[0], at[1], 150, 20,
                Component.translatableWithFallback("screen.sgcraft.configurator.type", "Type"),
                (button, value) -> this.type = value)), "type");

        at = this.slot(left, top, i++);
        // A chevron count outside 7, 8 and 9 opens the button on 9, which then differs from the
        // state and would be sent on save.
        final List<Integer> counts = List.of(7, 8, 9);
        final CycleButton<Integer> chevronButton = this.upgraded(this.addRenderableWidget(
            CycleButton.builder((Integer n) -> Component.literal(String.valueOf(n)),
                    counts.contains(this.chevrons) ? this.chevrons : 9)
                .withValues(counts).create(at[0], at[1], 150, 20,
                    Component.translatableWithFallback("screen.sgcraft.configurator.chevrons", "Chevrons"),
                    (button, value) -> this.chevrons = value)), "chevrons");
        // An Ori gate's chevron count can't be changed here.
        chevronButton.active = chevronButton.active && !this.state.gate().type().equals(NS + "ori");

        at = this.slot(left, top, i++);
        // An empty id stands for no iris.
        final List<String> irises = new ArrayList<>();
        irises.add("");
        irises.addAll(this.state.irisTypes());
        // Reads the fitted iris from the working values; a missing or non-primitive entry reads as
        // no iris.
        final String iris = this.values.get(NS + "iris") instanceof JsonPrimitive fitted
            ? fitted.getAsString() : "";
        final CycleButton<String> irisButton = this.addRenderableWidget(
            CycleButton.builder(this::irisName, irises.contains(iris) ? iris : "")
                .withValues(irises).create(at[0], at[1], 150, 20,
                    Component.translatableWithFallback("screen.sgcraft.configurator.iris", "Iris"),
                    (button, value) -> {
                        // Choosing no iris removes the value, so save sends a removal if the
                        // server had one fitted.
                        if (value.isEmpty()) {
                            this.values.remove(NS + "iris");
                        } else {
                            this.values.put(NS + "iris", new JsonPrimitive(value));
                        }
                    }));
        // Locked like the type and chevron count unless upgrades fit freely.
        this.upgraded(irisButton, "iris");
        // With no iris types offered the button only holds the empty choice, so it is switched
        // off.
        irisButton.active = irisButton.active && !this.state.irisTypes().isEmpty();

        // The value is in ticks, seconds here.
        at = this.slot(left, top, i++);
        // Scale 20 turns stored ticks into shown seconds: 200 stored shows 10, and typing 15
        // stores 300.
        number(at, "open_ticks", "Open seconds", 20);

        at = this.slot(left, top, i++);
        this.toggle(at, "address_visible", "Address shown", true);

        at = this.slot(left, top, i++);
        // Any player who may manage the gate may change breakability.
        this.toggle(at, "breakable", "Breakable", false).active = this.state.manage();

        at = this.slot(left, top, i++);
        // Needs both management and free fitting.
        this.toggle(at, "invulnerable", "Invulnerable", false).active = this.state.manage() && this.state.fitFreely();

        at = this.slot(left, top, i++);
        this.toggle(at, "chevrons_lock_on_dial", "Chevrons lock at once", false);

        at = this.slot(left, top, i++);
        this.toggle(at, "chevrons_lock_as_dialed", "Chevrons lock on dial", false);

        at = this.slot(left, top, i++);
        this.toggle(at, "horizon_transparent", "See-through horizon", true);

        // Blank until the player sets a value; the server's speed shows in the
        // hint, faintly.
        at = this.slot(left, top, i++);
        this.decimal(at, "ring_speed", "Ring speed");

        at = this.slot(left, top, i++);
        this.decimal(at, "dhd_range", "DHD reach");

        // What built the gate, shown rather than offered. Drawn as a disabled
        // button so it reads like the others.
        at = this.slot(left, top, i);
        // Uses the current value, then the server default, then false.
        final boolean generated = this.bool("generated", false);
        final Button shown = this.addRenderableWidget(Button.builder(
            Component.translatableWithFallback("screen.sgcraft.configurator.generated",
                "Built by: %s",
                generated
                    ? Component.translatableWithFallback("screen.sgcraft.configurator.generated.world", "World")
                    : Component.translatableWithFallback("screen.sgcraft.configurator.generated.player", "Player")),
            button -> {
            }).bounds(at[0], at[1], 150, 20).build());
        // The button has an empty handler and is only a read-out.
        shown.active = false;
        this.tip(shown, "generated");

        // Takes the slot after the built-by button, so orientation sits beside it in the right
        // column.
        this.orientationButton(this.slot(left, top, i + 1));
    }

    /**
     * Flat gates can be turned face up or face down here; upright gates can't,
     * so their button is disabled rather than hidden.
     */
    private void orientationButton(final int[] at) {
        // Whether the gate is flat comes from the server's orientation, not the one picked here,
        // so the choices stay fixed while the player cycles.
        final Component label = Component.translatableWithFallback("screen.sgcraft.configurator.orientation", "Orientation");
        final boolean flat = !STANDING.equals(this.state.orientation());
        // A flat gate cycles between face up and face down; an upright one has only standing.
        final List<String> choices = flat ? List.of(FACE_UP, FACE_DOWN) : List.of(STANDING);
        final CycleButton<String> button = this.addRenderableWidget(
            CycleButton.builder(ConfiguratorScreen::orientationName,
                    choices.contains(this.orientation) ? this.orientation : choices.getFirst())
                .withValues(choices)
                .create(at[0], at[1], 150, 20, label,
                    (cycle, value) -> this.orientation = value)
        );
        button.active = flat;
        this.tip(button, "orientation");
    }

    /**
     * Any orientation other than the two flat ones is shown as upright.
     */
    private static Component orientationName(final String orientation) {
        return Component.translatableWithFallback("screen.sgcraft.configurator.orientation." + orientation, switch (orientation) {
            case FACE_UP -> "Flat, face up";
            case FACE_DOWN -> "Flat, face down";
            default -> "Upright";
        });
    }

    // Each cost gets a switch and an amount. An empty box is the server's own
    // value, shown grey, so only typed amounts reach the save.
    private void energyPage(int left, int top) {
        // Slots 0 and 1 take the power switch and reserve; the reserve uses scale 1, so it is
        // stored as typed.
        operatorsOnly(this.toggle(this.slot(left, top, 0), "requires_power", "Needs energy", true));
        operatorsOnly(this.number(this.slot(left, top, 1), "energy_capacity", "Reserve", 1));
        // From slot 2 each cost takes a toggle in the left column and its amount in the right, so
        // the three costs fill slots 2 to 7.
        int i = 2;
        for (final String[] cost : COSTS) {
            operatorsOnly(this.toggle(this.slot(left, top, i++), cost[0] + "_enabled", cost[1], true));
            operatorsOnly(this.decimal(this.slot(left, top, i++), cost[0], cost[2]));
        }
        // The one control on this page that any player can use; it takes slot 8.
        this.toggle(this.slot(left, top, i++), "dhd_fuel", "DHD fuel powers it", true);
        // These fill slots 9 to 11; the reset button takes 12 and the ZPM read-out 13, the seventh
        // row.
        for (final String[] setting : ENERGY_SETTINGS) {
            operatorsOnly(this.decimal(this.slot(left, top, i++), setting[0], setting[1]));
        }
        final int[] at = this.slot(left, top, i);
        // tip is applied first and operatorsOnly may then replace the tooltip with its
        // operators-only note.
        operatorsOnly(this.tip(this.addRenderableWidget(Button.builder(
            Component.translatableWithFallback("screen.sgcraft.configurator.server_costs", "Use server's costs"),
            button -> {
                // Drops the gate's own values, so the server's apply.
                for (final String[] cost : COSTS) {
                    this.values.remove(NS + cost[0] + "_enabled");
                    this.values.remove(NS + cost[0]);
                }
                for (final String[] setting : ENERGY_SETTINGS) {
                    this.values.remove(NS + setting[0]);
                }
                // Rebuilt so the cleared boxes show their faint server hints and the switches turn
                // grey.
                this.rebuildWidgets();
            }
        ).bounds(at[0], at[1], 150, 20).build()), "server_costs"));

        // The ZPM devices linked to this gate, listed in the tooltip. Disabled:
        // links are made with the device, not here.
        final int[] zpms = this.slot(left, top, i + 1);
        // The label shows only the count; the tooltip lists the links one per line.
        final List<String> links = this.state.zpmLinks();
        final Button linked = this.addRenderableWidget(Button.builder(
            Component.translatableWithFallback("screen.sgcraft.configurator.zpm_links", "Linked ZPMs: %s",
                links.size()), button -> {
            }).bounds(zpms[0], zpms[1], 150, 20).build());
        linked.active = false;
        final Component tip = links.isEmpty()
            ? Component.translatableWithFallback("screen.sgcraft.configurator.zpm_links.none",
                "No ZPM device is linked to this gate. Sneak-use a ZPM console, cart or hub, then use the gate, to link one")
            : Component.translatableWithFallback("screen.sgcraft.configurator.zpm_links.tip",
                "ZPM devices the gate draws on from anywhere in its world. Sneak-use one twice to unlink it:")
                .copy().append("\n" + String.join("\n", links));
        linked.setTooltip(Tooltip.create(tip));
    }

    // Each toggle follows the server's default until it is clicked, so a grey
    // value reads as the server's choice.
    private void travelPage(int left, int top) {
        // Id, label and default of each travel toggle.
        final String[][] toggles = {
            {"one_way_travel", "One-way travel", "true"},
            {"reverse_travel_kills", "Reverse travel kills", "false"},
            {"close_from_either_end", "Close from either end", "true"},
            {"opening_damage", "Kawoosh damage", "true"},
            {"spills_fluid", "Fluid pours through", "true"},
            {"phase_shift_passes_iris", "Phase shift passes iris", "true"},
            {"iris_restores_state", "Iris shuts again after", "false"},
            {"preserve_inventory", "Iris deaths keep items", "false"},
            {"redstone_input", "Redstone works iris", "true"},
            {"redstone_output", "Redstone signal out", "true"}
        };
        // Each toggle's slot is its index in the table, 0 to 9; the number boxes and breach
        // toggles follow in slots 10 to 14.
        for (int i = 0; i < toggles.length; i++) {
            // The table's default is only used when the gate has no value and the server sent no
            // fallback.
            this.toggle(this.slot(left, top, i), toggles[i][0], toggles[i][1], Boolean.parseBoolean(toggles[i][2]));
        }
        // Numbers: the kawoosh's sting and how big a breach blast may be.
        this.decimal(this.slot(left, top, toggles.length), "opening_damage_amount", "Kawoosh harm");
        this.decimal(this.slot(left, top, toggles.length + 1), "breach_explosion", "Breach blast");
        this.toggle(this.slot(left, top, toggles.length + 2), "breach_fire", "Breach fire", true);
        this.toggle(this.slot(left, top, toggles.length + 3), "breach_breaks_blocks", "Breach breaks blocks", true);
        this.toggle(this.slot(left, top, toggles.length + 4), "lightning_malfunction", "Storms send it astray", true);
    }

    private void accessPage(int left, int top) {
        // Slots 0 and 1, the first row at ACCESS_TOP, leaving the owner line above clear.
        this.toggle(this.slot(left, top, 0), "allow_incoming", "Incoming allowed", true);
        this.toggle(this.slot(left, top, 1), "allow_outgoing", "Outgoing allowed", true);

        // Defaults: one on/off button per right, for players the gate doesn't list.
        final boolean manage = this.state.manage();
        final String defaultsId = NS + "default_rights";
        int x = left;
        // Three 100-wide buttons stepped 105 apart on the second row, top + 24.
        for (String right : RIGHTS) {
            // Read per right from the current value, or the server default when unset.
            final boolean has = this.defaultRights().contains(new JsonPrimitive(right));
            final CycleButton<Boolean> all = this.addRenderableWidget(
                onOff(defaultsId, has).create(x, top + 24, 100, 20,
                    Component.literal("All: " + shortId(right)),
                    (button, value) -> {
                        // Builds a new rights array from the current defaults and stores it as a
                        // value, so after the first click the defaults are a set value and save
                        // sends the whole array.
                        this.values.put(defaultsId, withRight(this.defaultRights(), right, value));
                        // Setting the value again after the put redraws the label, whose grey
                        // depends on whether the id is in the working values.
                        button.setValue(value);
                    }));
            all.setTooltip(Tooltip.create(
                Component.translatableWithFallback("screen.sgcraft.configurator.default_rights.tip",
                    TIPS.get("default_rights"), this.tipText("right." + shortId(right)))));
            all.active = manage;
            x += 105;
        }

        // Players: one row each, a toggle per right, editable only by those who
        // manage the gate. Only a page is listed; the arrows page through the rest.
        final JsonObject players = this.object("player_rights");
        final List<String> uuids = new ArrayList<>(players.keySet());
        // Player rows start at top + 52, which is 112 with ACCESS_TOP; the names are drawn beside
        // them at y 118 in extractRenderState.
        int y = top + 52;
        // Lists at most ROWS players from scroll on: with 7 players and scroll 5, rows 5 and 6.
        for (int row = this.scroll; row < Math.min(uuids.size(), this.scroll + ROWS); row++) {
            final String uuid = uuids.get(row);
            final JsonArray rights = players.get(uuid).getAsJsonArray();
            // Right toggles start 100 in, leaving room for the player's name, and step 64 apart.
            x = left + 100;
            for (String right : RIGHTS) {
                this.tip(this.addRenderableWidget(CycleButton.onOffBuilder(
                    rights.contains(new JsonPrimitive(right))).create(x, y, 62, 20,
                    Component.literal(shortId(right)),
                    (button, value) -> {
                        // Rereads the rights rather than using the array captured above, so edits
                        // to the player's other rights made since the build are kept.
                        final JsonObject now = this.object("player_rights");
                        now.add(uuid, withRight(now.get(uuid).getAsJsonArray(), right, value));
                        this.values.put(NS + "player_rights", now);
                    })), "right." + shortId(right)).active = manage;
                x += 64;
            }
            // After the three toggles x has reached left + 292, where the remove button goes.
            this.addRenderableWidget(Button.builder(Component.literal("x"), button -> {
                final JsonObject now = this.object("player_rights");
                now.remove(uuid);
                this.values.put(NS + "player_rights", now);
                // Rebuilt so the removed row disappears and the rows below move up.
                this.rebuildWidgets();
            }).bounds(x, y, 18, 20).build()).active = manage;
            y += 22;
        }
        // The add row sits just below the last listed player, so it moves with the page length.
        final EditBox name = this.addRenderableWidget(new EditBox(this.font, left, y + 4, 150, 20,
            Component.translatableWithFallback("screen.sgcraft.configurator.player", "Player name")));
        name.setHint(Component.translatableWithFallback("screen.sgcraft.configurator.player", "Player name"));
        // The value is set before the responder is attached, so refilling the box after a rebuild
        // doesn't run the responder.
        name.setValue(this.addPlayer);
        name.setResponder(value -> this.addPlayer = value);
        name.setEditable(manage);
        this.tip(name, "player");
        // Listing a player goes through save, which sends every pending change together with the
        // typed name.
        this.addRenderableWidget(Button.builder(
            Component.translatableWithFallback("screen.sgcraft.configurator.add_player", "List player"),
            button -> this.save()).bounds(left + 154, y + 4, 76, 20).build()).active = manage;
        // Pages through all listed players, not only the shown ones.
        this.pager(left + 234, y + 4, uuids.size());

        // Rules: in/out toggles plus remove, listed to the bottom margin so an
        // add row is never drawn off screen.
        final JsonObject rules = this.object("address_rules");
        // Rules start 30 below the player add row, the same step the draw code uses for their
        // addresses.
        y += 30;
        for (String address : rules.keySet()) {
            final JsonObject rule = rules.get(address).getAsJsonObject();
            // Each rule is expected to carry both incoming and outgoing booleans, as the add
            // button writes them.
            this.tip(this.addRenderableWidget(CycleButton.onOffBuilder(rule.get("incoming").getAsBoolean())
                .create(left + 100, y, 80, 20, Component.literal("In"),
                    (button, value) -> this.rule(address, "incoming", value))), "rule.incoming");
            this.tip(this.addRenderableWidget(CycleButton.onOffBuilder(rule.get("outgoing").getAsBoolean())
                .create(left + 182, y, 80, 20, Component.literal("Out"),
                    (button, value) -> this.rule(address, "outgoing", value))), "rule.outgoing");
            this.addRenderableWidget(Button.builder(Component.literal("x"), button -> {
                final JsonObject now = this.object("address_rules");
                now.remove(address);
                this.values.put(NS + "address_rules", now);
                this.rebuildWidgets();
            }).bounds(left + 264, y, 18, 20).build());
            // Stops listing once a row passes 60 above the bottom, so the add row below stays on
            // screen; later rules are not shown.
            y += 22;
            if (y > this.height - 60) {
                break;
            }
        }
        final EditBox rule = this.addRenderableWidget(new EditBox(this.font, left, y + 4, 150, 20,
            Component.translatableWithFallback("screen.sgcraft.configurator.rule", "Address")));
        rule.setHint(Component.translatableWithFallback("screen.sgcraft.configurator.rule", "Address"));
        // The box takes at most 11 characters.
        rule.setMaxLength(11);
        rule.setValue(this.addRule);
        rule.setResponder(value -> this.addRule = value);
        this.tip(rule, "rule");
        this.addRenderableWidget(Button.builder(
            Component.translatableWithFallback("screen.sgcraft.configurator.add_rule", "Add rule"),
            button -> {
                // An address that doesn't parse is ignored and the typed text stays for editing.
                final java.util.Optional<Address> parsed = Address.parse(this.addRule);
                if (parsed.isPresent()) {
                    final JsonObject now = this.object("address_rules");
                    final JsonObject added = new JsonObject();
                    // A new rule starts with both directions allowed.
                    added.addProperty("incoming", true);
                    added.addProperty("outgoing", true);
                    // Keyed by the parsed address's own text, so an address already listed is
                    // replaced by a rule allowing both directions.
                    now.add(parsed.get().toString(), added);
                    this.values.put(NS + "address_rules", now);
                    this.addRule = "";
                    // The rule is only stored in the working values; it reaches the server on the
                    // next save.
                    this.rebuildWidgets();
                }
            }).bounds(left + 154, y + 4, 76, 20).build());
    }

    /**
     * Changes one direction of an existing rule on a fresh copy and stores the copy back, so each
     * click replaces the whole rule map in the working values.
     */
    private void rule(String address, String side, boolean value) {
        final JsonObject now = this.object("address_rules");
        now.get(address).getAsJsonObject().addProperty(side, value);
        this.values.put(NS + "address_rules", now);
    }

    /** Paging through lists longer than the tab has room for. */
    private void pager(int x, int y, int count) {
        // Each page moves by ROWS and rebuilds, since only the visible rows' widgets exist.
        final Button up = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            this.scroll = Math.max(0, this.scroll - ROWS);
            this.rebuildWidgets();
        }).bounds(x, y, 20, 20).build());
        // Back is active once past the first page.
        up.active = this.scroll > 0;
        final Button down = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.scroll += ROWS;
            this.rebuildWidgets();
        }).bounds(x + 22, y, 20, 20).build());
        // Forward is active while rows remain past this page: with 12 entries, scroll 0 and 5
        // allow it, and scroll 10 shows rows 10 and 11 with it disabled.
        down.active = this.scroll + ROWS < count;
    }

    /**
     * Add-on settings: one raw-JSON box per id outside this mod's namespace.
     * A blank box clears the value; anything else is kept once it parses as
     * JSON. Paged like the player list.
     */
    private void otherPage(int left, int top) {
        // Every property whose id lacks this mod's prefix, in the order the state lists them; the
        // draw code builds the same list to label the rows.
        final List<ToolPayloads.Property> others = this.state.properties().stream()
            .filter(property -> !property.id().startsWith(NS))
            .toList();
        int y = TOP;
        // Lists eight add-on settings from scroll on, one box each, 24 apart.
        for (int row = this.scroll; row < Math.min(others.size(), this.scroll + 8); row++) {
            final String id = others.get(row).id();
            final EditBox box = this.addRenderableWidget(
                new EditBox(this.font, left + 150, y, 160, 20, Component.literal(id)));
            // Raised to 32767 characters so long JSON values fit.
            box.setMaxLength(32767);
            this.tip(box, "other");
            // Shows the stored JSON as text, or blank when unset; the default then shows faintly
            // as a hint.
            box.setValue(this.values.containsKey(id) ? this.values.get(id).toString() : "");
            if (this.fallbacks.containsKey(id)) {
                box.setHint(Component.literal(this.fallbacks.get(id).toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
            // Attached after setValue, so filling the box doesn't run it and rewrite the stored
            // value.
            box.setResponder(value -> {
                if (value.isBlank()) {
                    this.values.remove(id);
                } else {
                    try {
                        // Each keystroke that leaves parseable JSON replaces the stored value;
                        // text that fails to parse leaves the last good value in place.
                        this.values.put(id, JsonParser.parseString(value));
                    } catch (RuntimeException invalid) {
                        // Mid-typed JSON stays unsaved until it parses.
                    }
                }
            });
            y += 24;
        }
        // Unlike the access page, this list pages by ROWS but shows eight rows a page.
        this.pager(left, y + 4, others.size());
    }

    /**
     * Builds an on/off button for a setting in this mod's namespace, starting on the current
     * value, the server default or the given fallback, in that order. Clicking stores the value,
     * which makes it a set value that save sends.
     */
    private CycleButton<Boolean> toggle(final int[] at, final String path, final String label, final boolean fallback) {
        final String id = NS + path;
        return this.tip(this.addRenderableWidget(onOff(id, this.bool(path, fallback))
            .create(at[0], at[1], 150, 20,
                // The control shows the value and its tooltip explains what
                // it does.
                Component.translatableWithFallback("screen.sgcraft.configurator." + path, label),
                (button, value) -> {
                    this.values.put(id, new JsonPrimitive(value));
                    // Setting the value again after the put redraws the label, which was built
                    // while the id was still missing and so was grey.
                    button.setValue(value);
                })), path);
    }

    /**
     * Each state's text passes through shown, so the grey style follows whether the id is set at
     * the time the label is made.
     */
    private CycleButton.Builder<Boolean> onOff(final String id, final boolean value) {
        return CycleButton.builder(on -> this.shown(id,
                on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF), value)
            .withValues(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    // A value not yet chosen by the player reads as the server's default, so it
    // is shown grey. Saving sends nothing for it.
    private Component shown(final String id, final Component text) {
        // Set ids show plain text; unset ids show the same text in grey.
        return this.values.containsKey(id) ? text : text.copy().withStyle(ChatFormatting.GRAY);
    }

    /**
     * Expects a boolean JSON value at the given path; the fallback is only used when neither a
     * value nor a server default exists.
     */
    private boolean bool(final String path, final boolean fallback) {
        final String id = NS + path;
        return this.values.containsKey(id) ? this.values.get(id).getAsBoolean()
            : this.fallbacks.containsKey(id) ? this.fallbacks.get(id).getAsBoolean() : fallback;
    }

    /**
     * Uses the set value, then the server default, then an empty array; always a copy, so callers
     * can change it without touching either map.
     */
    private JsonArray defaultRights() {
        final String id = NS + "default_rights";
        final JsonElement rights = this.values.containsKey(id)
            ? this.values.get(id) : this.fallbacks.get(id);
        return rights != null && rights.isJsonArray() ? rights.getAsJsonArray().deepCopy() : new JsonArray();
    }

    // Values are stored in their own units and shown divided by the scale: the
    // open window is ticks stored, seconds shown. An empty box shows the server's
    // value as a faint hint and sends nothing for that field.
    private EditBox number(final int[] at, final String path, final String label, final long scale) {
        // The box takes the right 60 pixels of the 150-wide slot; the label is drawn in the left
        // part from the labels list.
        final String id = NS + path;
        final EditBox box = this.addRenderableWidget(new EditBox(this.font, at[0] + 90, at[1], 60, 20,
            Component.translatableWithFallback("screen.sgcraft.configurator." + path, label)));
        this.tip(box, path);
        // Integer division: 30 stored ticks show as 1 at scale 20.
        box.setValue(this.values.containsKey(id)
            ? String.valueOf(this.values.get(id).getAsLong() / scale) : "");
        if (this.fallbacks.containsKey(id)) {
            box.setHint(Component.literal(String.valueOf(this.fallbacks.get(id).getAsLong() / scale))
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Attached after setValue so showing the stored value doesn't run it; otherwise the 30
        // ticks above would be written back as 20.
        box.setResponder(value -> {
            // Only digits mean anything here, so anything else is dropped.
            final String digits = value.replaceAll("[^0-9]", "");
            if (digits.isEmpty()) {
                this.values.remove(id);
                return;
            }
            try {
                // Stored in the setting's own units: 15 typed at scale 20 stores 300.
                this.values.put(id, new JsonPrimitive(Long.parseLong(digits) * scale));
            } catch (NumberFormatException overflow) {
                // Too long for a long; the last value stays.
            }
        });
        // Rebuilt with the widgets; rebuildWidgets clears the list first.
        this.labels.add(new Label(at[0], at[1] + 6,
            Component.translatableWithFallback("screen.sgcraft.configurator." + path, label)));
        return box;
    }

    /**
     * A decimal value box. Empty for the server's own setting (shown faintly as
     * the hint, saved nothing), so the player only ever sends a deliberate value.
     */
    private EditBox decimal(final int[] at, final String path, final String label) {
        // Same layout as number, but stores a double as typed, with no scale.
        final String id = NS + path;
        final EditBox box = this.addRenderableWidget(new EditBox(this.font, at[0] + 90, at[1], 60, 20,
            Component.translatableWithFallback("screen.sgcraft.configurator." + path, label)));
        this.tip(box, path);
        // The box shows the value rounded by amount; since the responder is attached afterwards,
        // that rounding is never written back unless the player edits the box.
        box.setValue(this.values.containsKey(id) ? amount(this.values.get(id).getAsDouble()) : "");
        if (this.fallbacks.containsKey(id)) {
            box.setHint(Component.literal(amount(this.fallbacks.get(id).getAsDouble()))
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        box.setResponder(value -> {
            // Keeps digits and dots only: 1.5x becomes 1.5, and -2 becomes 2.
            String digits = value.replaceAll("[^0-9.]", "");
            if (digits.isEmpty()) {
                this.values.remove(id);
                return;
            }
            try {
                // Text such as 1.2.3 or a lone dot fails to parse, and the last stored value
                // stays.
                this.values.put(id, new JsonPrimitive(Double.parseDouble(digits)));
            } catch (NumberFormatException unfinished) {
                // Mid-typed value stays unsaved until it parses.
            }
        });
        this.labels.add(new Label(at[0], at[1] + 6,
            Component.translatableWithFallback("screen.sgcraft.configurator." + path, label)));
        return box;
    }

    /**
     * Rounds half up to two places, drops trailing zeros and avoids exponent notation: 2.345 shows
     * 2.35, 1.50 shows 1.5, and 100.00 shows 100.
     */
    private static String amount(final double value) {
        return java.math.BigDecimal.valueOf(value)
            .setScale(2, java.math.RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString();
    }

    /** Attach the control's explanation as its tooltip. */
    private <W extends AbstractWidget> W tip(final W widget, final String key) {
        // Returns the widget so building, adding and tooltip can be chained in one expression.
        widget.setTooltip(Tooltip.create(this.tipText(key)));
        return widget;
    }

    /**
     * A control only changeable when the player may fit upgrades freely;
     * otherwise it stays on screen, disabled, with a tooltip saying how to
     * change it.
     */
    private <W extends AbstractWidget> W upgraded(final W widget, final String key) {
        // When the player may fit freely, the control keeps whatever active state it was built
        // with.
        if (this.state.fitFreely()) {
            return this.tip(widget, key);
        }
        widget.active = false;
        // Locked controls look up the key with .locked added, whose text explains how to change it
        // with an upgrade.
        return this.tip(widget, key + ".locked");
    }

    // Settings only operators may change: disabled for anyone else, with a
    // tooltip saying why.
    private <W extends AbstractWidget> void operatorsOnly(final W widget) {
        // Operators keep the control as built, with its normal tooltip.
        if (this.state.operator()) {
            return;
        }
        widget.active = false;
        if (widget instanceof final EditBox box) {
            // An edit box is also made read-only, since active alone leaves it editable.
            box.setEditable(false);
        }
        // Replaces the explanation tooltip set by tip; for a non-operator the control shows only
        // this note.
        widget.setTooltip(Tooltip.create(Component.translatableWithFallback(
            "screen.sgcraft.configurator.operators_only",
            "Only operators change what a gate pays for dialing")));
    }

    // A control's explanation, found by the control's key; an unknown key
    // gives an empty one.
    private static Component tipText(final String key) {
        // Looks up the key plus .tip in the translations, falling back to the TIPS text, and to an
        // empty string for keys TIPS lacks.
        return Component.translatableWithFallback(
            "screen.sgcraft.configurator." + key + ".tip", TIPS.getOrDefault(key, ""));
    }

    /**
     * The empty id is the no-iris choice added in gatePage.
     */
    private Component irisName(final String id) {
        if (id.isEmpty()) {
            return Component.translatableWithFallback("screen.sgcraft.configurator.iris.none", "None");
        }
        // irisNames is matched to irisTypes by position; a missing, empty or unparseable entry
        // falls back to the short id.
        final int index = this.state.irisTypes().indexOf(id);
        if (index >= 0 && index < this.state.irisNames().size()
            && !this.state.irisNames().get(index).isEmpty()
        ) {
            final java.util.Optional<Component> name = net.minecraft.network.chat.ComponentSerialization.CODEC
                .parse(JsonOps.INSTANCE, JsonParser.parseString(this.state.irisNames().get(index))).result();
            if (name.isPresent()) {
                return name.get();
            }
        }
        return Component.literal(shortId(id));
    }

    /** The server's words when it sent them, a readable id otherwise. */
    private Component typeName(final String id) {
        // Same lookup as irisName, on the type lists.
        final int index = this.state.types().indexOf(id);
        if (index >= 0 && index < this.state.typeNames().size()
            && !this.state.typeNames().get(index).isEmpty()
        ) {
            final java.util.Optional<Component> name = net.minecraft.network.chat.ComponentSerialization.CODEC
                .parse(JsonOps.INSTANCE, JsonParser.parseString(this.state.typeNames().get(index))).result();
            if (name.isPresent()) {
                return name.get();
            }
        }
        return Component.literal(shortId(id));
    }

    @Override
    protected void rebuildWidgets() {
        // Cleared first because rebuilding runs init again, which adds every label anew; without
        // this each rebuild would double them.
        this.labels.clear();
        super.rebuildWidgets();
    }

    /**
     * Returns a deep copy of a stored JSON object, or a new empty one when unset or not an object,
     * so changes only take effect once stored back.
     */
    private JsonObject object(final String path) {
        final JsonElement value = this.values.get(NS + path);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /**
     * Removes the right and adds it back when granted, so it is never listed twice; granting an
     * already granted right moves it to the end.
     */
    private static JsonArray withRight(final JsonArray rights, final String right, final boolean has) {
        final JsonArray copy = rights.deepCopy();
        copy.remove(new JsonPrimitive(right));
        if (has) {
            copy.add(right);
        }
        return copy;
    }

    /**
     * sgcraft:use becomes use; ids from other namespaces are returned whole.
     */
    private static String shortId(final String id) {
        return id.startsWith(NS) ? id.substring(NS.length()) : id;
    }

    /**
     * Collects changes over every id that was sent or is now set: the server's ids in their order,
     * then ids newly set.
     */
    private void save() {
        final List<ToolPayloads.Change> changes = new ArrayList<>();
        final List<String> ids = new ArrayList<>(this.original.keySet());
        this.values.keySet().stream().filter(key -> !ids.contains(key)).forEach(ids::add);
        for (String id : ids) {
            final JsonElement before = this.original.get(id);
            final JsonElement after = this.values.get(id);
            // An id the server had that is now unset becomes an empty change, asking the server to
            // clear it.
            if (after == null && before != null) {
                changes.add(new ToolPayloads.Change(id, Optional.empty()));
            } else if (after != null && !after.equals(before)) {
                changes.add(new ToolPayloads.Change(id, Optional.of(after.toString())));
            }
        }
        // Type, chevrons and orientation are sent only when changed.
        final String newType = this.type.equals(this.state.gate().type()) ? "" : this.type;
        // 0 means the chevron count is unchanged, as an empty string does for type and
        // orientation.
        final int newChevrons = this.chevrons == this.state.chevrons() ? 0 : this.chevrons;
        final String newOrientation = this.orientation.equals(this.state.orientation()) ? "" : this.orientation;
        // The whole change set goes in one message, with the pending player name.
        ClientPlatform.get().sendToServer(new ToolPayloads.ConfiguratorApply(this.state.world(), this.state.gate().pos(),
            newType, newChevrons, changes, this.addPlayer, false, newOrientation));
        // The pending player name is sent only once.
        this.addPlayer = "";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY,
        final float partialTick
    ) {
        // Widgets are drawn first, and the texts below are drawn over them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title is followed by the gate's address, or ? when the state has none.
        graphics.centeredText(this.font,
            Component.literal(this.title.getString() + ": "
                + (this.state.gate().address().isEmpty() ? "?" : this.state.gate().address())),
            this.width / 2, 30, 0xFFFFFFFF);
        // Each label sits 6 below its row's top, level with the box's text.
        for (Label label : this.labels) {
            graphics.text(this.font, label.text(), label.x(), label.y(), 0xFFFFFFFF);
        }

        if (this.page == Page.ACCESS) {
            final int left = this.width / 2 - 155;
            // Drawn at y 48, between the title and the access page's first row at ACCESS_TOP.
            graphics.text(this.font, this.state.owner()
                    .map(owner -> Component.translatableWithFallback("screen.sgcraft.configurator.owner",
                        "Owner: %s", owner.name()))
                    .orElseGet(() -> Component.translatableWithFallback(
                        "screen.sgcraft.configurator.no_owner", "Owner: none, so operators manage it")),
                left, 48, 0xFFFFFFFF);
            if (!this.state.manage()) {
                final Component note = Component.translatableWithFallback(
                    "screen.sgcraft.configurator.manage_note", "Only the owner or an operator sees who is listed");
                // Right-aligned to left + 310, the right edge of the two columns.
                graphics.text(this.font, note, left + 310 - this.font.width(note), 48, 0xFFA0A0A0);
            }

            final JsonObject players = this.object("player_rights");
            final List<String> uuids = new ArrayList<>(players.keySet());
            // 118 is ACCESS_TOP plus the 52 the player rows start below, plus 6 to line up with
            // the buttons; keep it in step with accessPage.
            int y = 118;
            // Only the visible page: the rows beyond were never built.
            for (int row = this.scroll; row < Math.min(uuids.size(), this.scroll + ROWS); row++) {
                final String uuid = uuids.get(row);
                // Falls back to the UUID's first 8 characters when the server sent no name.
                graphics.text(this.font, this.playerNames.getOrDefault(uuid, uuid.substring(0, 8)),
                    left, y, 0xFFFFFFFF);
                y += 22;
            }

            // Repeats accessPage's spacing and its cut-off 60 above the bottom, so each address is
            // drawn beside its own buttons.
            y += 30;
            for (String address : this.object("address_rules").keySet()) {
                graphics.text(this.font, address, left, y + 2, 0xFF8FB8FF);
                y += 22;
                if (y > this.height - 60) {
                    break;
                }
            }
        }

        // Drawn at fixed y 220 and 232, below the seventh energy row, which ends at 210.
        if (this.page == Page.ENERGY) {
            // What the gate's units are worth in FE, so a player can judge the
            // costs against energy from other mods.
            graphics.text(this.font, Component.translatableWithFallback(
                "screen.sgcraft.configurator.energy_units",
                "Amounts are gate energy, before distance: one is worth %s FE from other mods",
                amount(this.state.fePerEnergy())), this.width / 2 - 155, 220, 0xFFA0A0A0);
            graphics.text(this.font, Component.translatableWithFallback(
                "screen.sgcraft.configurator.reserve_note",
                "The reserve is energy the gate holds itself, for when its power runs short"),
                this.width / 2 - 155, 232, 0xFFA0A0A0);
        }

        if (this.page == Page.OTHER) {
            final int left = this.width / 2 - 155;
            // Names line up with the other page's boxes, which start at TOP and step 24.
            int y = TOP + 6;
            final List<ToolPayloads.Property> others = this.state.properties().stream()
                .filter(property -> !property.id().startsWith(NS))
                .toList();
            // Same row window as otherPage, so only the ids whose boxes exist are named.
            for (int row = this.scroll; row < Math.min(others.size(), this.scroll + 8); row++) {
                graphics.text(this.font, others.get(row).id(), left, y, 0xFFFFFFFF);
                y += 24;
            }
            if (others.isEmpty()) {
                graphics.text(this.font, Component.translatableWithFallback(
                    "screen.sgcraft.configurator.no_other", "No add-on has given gates any settings"),
                    left, y, 0xFF808080);
            }
        }

        // Only the exact text Changes saved is drawn green; any other message is drawn red.
        if (!this.state.message().isEmpty()) {
            graphics.centeredText(this.font, this.state.message(), this.width / 2, this.height - 44,
                this.state.message().equals("Changes saved") ? 0xFF80FF80 : 0xFFFF6060);
        }
    }

    /**
     * Declaration order sets the tab order, and ordinals are the tab indexes init selects by.
     */
    private enum Page {
        GATE,
        ENERGY,
        TRAVEL,
        ACCESS,
        OTHER
    }

    /**
     * A text drawn at a fixed spot beside a number box; kept in labels until the next rebuild.
     */
    private record Label(int x, int y, Component text) {
    }

    /**
     * A tab carrying its page; choose reads that page to switch the screen.
     */
    private static final class PageTab extends GridLayoutTab {
        private final Page page;

        PageTab(final Page page) {
            // Looks up a key from the page's lowercase name, falling back to the name with only
            // its first letter capitalised: ENERGY shows Energy.
            super(Component.translatableWithFallback(
                "screen.sgcraft.configurator." + page.name().toLowerCase(Locale.ROOT),
                page.name().charAt(0) + page.name().substring(1).toLowerCase(Locale.ROOT)));
            this.page = page;
        }
    }
}
