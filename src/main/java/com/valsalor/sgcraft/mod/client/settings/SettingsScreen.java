package com.valsalor.sgcraft.mod.client.settings;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.address.AddressChanges;
import com.valsalor.sgcraft.mod.address.AddressSettings;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.client.StrataScreens;
import com.valsalor.sgcraft.mod.settings.SettingsCatalog;
import com.valsalor.sgcraft.mod.settings.SettingsPayloads;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.MenuTabBar;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Where an operator edits the server's settings, and a player his own client's.
 *
 * <p>Server-side edits are sent to the server as previews while they are made, and are only
 * saved when Save is pressed. The client's own settings are written to the player's own file
 * on Save.
 */
public final class SettingsScreen extends Screen {

    /** The width the rows are drawn at, matching the page's other controls. */
    private static final int WIDTH = 320;

    /** The space above the page's rows, where the tabs sit. */
    private static final int TOP = 44;

    /** The height of a row. */
    private static final int ROW = 24;

    /** The space below the worlds and groups lists, where their controls sit. */
    private static final int BOTTOM = 118;

    /** Where the option panes' rows end, above the Save, Discard and Done row. */
    private static final int OPTIONS_BOTTOM = 66;

    /** The page showing the worlds. */
    private static final String WORLDS = "worlds";

    /** The page naming the groups of worlds. */
    private static final String GROUPS = "groups";

    /** The page holding the settings that belong to the player's own client. */
    private static final String CLIENT = "client";

    private final @Nullable Screen parent;
    private final TabManager tabs = new TabManager(widget -> this.addRenderableWidget(widget), widget -> this.removeWidget(widget), this::choose, tab -> {});

    private @Nullable MenuTabBar tabBar;
    private SettingsPayloads.@Nullable State state;
    private String page = WORLDS;
    private @Nullable Rows list;
    private String selectedWorld = "";
    private String selectedGroup = "";

    /** The name typed in the new group box. */
    private String newGroup = "";

    /** The messages shown below the page. */
    private List<Component> messages = List.of();

    /** Set when the widgets should be built again on the next tick. */
    private boolean relayout;

    /** The Text Box values the player has typed and not yet committed, by option. */
    private final Map<String, String> drafts = new HashMap<>();

    /** Set while the widgets are being built again, so the controls rebuilt under them do not push their change. */
    private boolean rebuilding;

    /** The open page's options, kept to remember how far it has been scrolled. */
    private @Nullable OptionList options;

    /** How far the open page was scrolled, carried across a rebuild so it does not jump to the top. */
    private double scroll;

    /** The page those remembered rows belong to, so another page is not scrolled to where this one stood. */
    private String scrolledPage = "";

    /** The server-side edits this session, in the order they were made. */
    private final List<SettingsPayloads.Change> changes = new ArrayList<>();

    /** The server-side option edits this session, one held value per option. */
    private final List<SettingsPayloads.SetOption> pendingOptions = new ArrayList<>();

    /**
     * The client settings this session, when any of them has been changed. This one is the whole
     * of them, rather than an edit to send to the server: a client setting is this player's own,
     * and is written to his own settings file when he saves it.
     */
    private @Nullable SGClientConfig pendingClient;

    /** The number of the last edits sent, so a reply to older ones is ignored. */
    private int sequence;

    public SettingsScreen(@Nullable Screen parent) {
        super(Component.translatableWithFallback("screen.sgcraft.settings", "SGCraft settings"));
        this.parent = parent;
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPlatform.get().sendToServer(new SettingsPayloads.Request());
        }
    }

    /** Opens the screen on a state the server already sent. */
    public SettingsScreen(final SettingsPayloads.State state) {
        super(Component.translatableWithFallback("screen.sgcraft.settings", "SGCraft settings"));
        this.parent = null;
        this.load(state);
    }

    /**
     * Applies what the server sent down, replacing what was shown.
     *
     * <p>A refresh while edits are held sends them again as a preview instead, and a reply to
     * edits other than the last ones sent is ignored.
     */
    public void update(final SettingsPayloads.State state) {
        // A refresh would overwrite what is shown with the saved state, so while edits are held
        // they are previewed again and the server answers with a state that includes them.
        if (state.refresh() && this.unsaved()) {
            this.preview();
            return;
        }
        // A reply of 0 is not an answer to any edit, such as a push to every open screen, and is
        // always applied; any other reply must match the last sequence sent.
        if (state.reply() != 0 && state.reply() != this.sequence) {
            return;
        }
        if (state.saved()) {
            this.changes.clear();
            this.pendingOptions.clear();
            this.drafts.clear();
        }
        // Worked out before the removal below, since removing shrinks the list and the same test
        // would then read differently.
        final boolean dropped = state.refused() >= 0 && state.refused() < this.changes.size()
            || state.refusedOption() >= 0 && state.refusedOption() < this.pendingOptions.size();
        // An edit the server could not make does not take with it the edits held beside it.
        if (state.refused() >= 0 && state.refused() < this.changes.size()) {
            this.changes.remove(state.refused());
        } else if (state.refusedOption() >= 0 && state.refusedOption() < this.pendingOptions.size()) {
            // Only one refused edit is dropped per reply; a change list entry is checked first, so
            // an option is dropped only when no change index is in range.
            this.pendingOptions.remove(state.refusedOption());
        }
        // A reply with no message of its own keeps the ones already up.
        final List<Component> kept = this.messages;
        this.load(state);
        if (state.messages().isEmpty()) {
            this.messages = kept;
        }
        this.rebuildWidgets();
        // After a refused edit is dropped, the edits left are previewed again so the server's
        // state matches them; with nothing left there is nothing to preview.
        if (dropped && this.unsaved()) {
            this.preview();
        }
    }

    /** Whether a server-side edit is held and not yet saved. */
    private boolean serverUnsaved() {
        return !this.changes.isEmpty() || !this.pendingOptions.isEmpty();
    }

    /** Whether any change, server or client, has been made this session and not yet saved. */
    private boolean unsaved() {
        return this.serverUnsaved() || this.pendingClient != null && !this.pendingClient.equals(SGClientConfig.get());
    }

    /** Sends the held server-side edits to the server as a preview, without saving them. */
    private void preview() {
        // The sequence is raised before it is sent, so each batch has a new number; the lists are
        // copied so later edits here do not change what was sent.
        ClientPlatform.get().sendToServer(new SettingsPayloads.Edits(++this.sequence, List.copyOf(this.changes), List.copyOf(this.pendingOptions), false, false));
    }

    /** Saves every change this session, server and client both, and closes nothing. */
    private void save() {
        // The client's own are saved on the spot, to the player's own file.
        if (this.pendingClient != null && !this.pendingClient.equals(SGClientConfig.get())) {
            this.messages = List.of(
                SGClientConfig.set(this.pendingClient)
                    ? Component.translatableWithFallback("screen.sgcraft.settings.client.saved", "Your settings are saved")
                    : Component.translatableWithFallback("screen.sgcraft.settings.client.not_saved", "Your settings file couldn't be written, so the change lasts only until the game closes. The log says why")
            );
        }
        this.pendingClient = null;
        // The server's are sent to it to be saved.
        if (this.serverUnsaved()) {
            ClientPlatform.get().sendToServer(new SettingsPayloads.Edits(++this.sequence, List.copyOf(this.changes), List.copyOf(this.pendingOptions), true, false));
        }
        this.rebuildWidgets();
    }

    /** Throws away both, the server's having been previewed rather than saved. */
    private void discard() {
        final boolean server = this.serverUnsaved();
        this.changes.clear();
        this.pendingOptions.clear();
        this.pendingClient = null;
        this.drafts.clear();
        this.messages = List.of();
        // The server is sent the now empty list as a preview.
        if (server) {
            this.preview();
        }
        this.rebuildWidgets();
    }

    private void setOption(final String key, final String value) {
        // One held value per option: an earlier value for the same key is replaced rather than
        // stacked, and the new one goes to the end of the list.
        this.pendingOptions.removeIf(option -> option.key().equals(key));
        this.pendingOptions.add(new SettingsPayloads.SetOption(key, value));
        this.preview();
    }

    @Override
    protected void rebuildWidgets() {
        // The scroll is read before the widgets are cleared, since init makes new lists that start
        // at the top.
        if (this.options != null) {
            this.scroll = this.options.scrollAmount();
        } else if (this.list != null) {
            this.scroll = this.list.scrollAmount();
        }
        // Records which page the scroll belongs to, so init restores it only when the same page is
        // being built again.
        this.scrolledPage = this.page;
        // Lets the option list tell a rebuild from the player's own edits.
        this.rebuilding = true;
        try {
            super.rebuildWidgets();
        } finally {
            this.rebuilding = false;
        }
    }

    private void load(final SettingsPayloads.State state) {
        this.state = state;
        // Messages from the server come as component JSON, resolved here.
        this.messages = state.messages().stream().map(SettingsScreen::component).toList();
    }

    private boolean allowed() {
        return this.state != null && this.state.allowed();
    }

    @Override
    public void tick() {
        // Clicks on rows and client edits only set the flag, and the rebuild runs here, outside
        // the list's own event handling, since a rebuild replaces that list.
        if (this.relayout) {
            this.relayout = false;
            this.rebuildWidgets();
        }
    }

    /**
     * Asks the player whether the server may give gates new addresses.
     *
     * <p>Accepting sends the confirmation of the edits to the server. Refusing closes the
     * question and leaves the screen open, every change still held.
     */
    public void confirm(final SettingsPayloads.Confirm confirm) {
        final MutableComponent warnings = Component.empty();
        for (final String warning : confirm.warnings()) {
            // The blank line goes only between warnings, never before the first.
            if (!warnings.getSiblings().isEmpty()) {
                warnings.append("\n\n");
            }
            warnings.append(component(warning));
        }
        this.minecraft.gui.setScreen(new ConfirmScreen(
            yes -> {
                // This screen is opened again first, so a reply arriving next finds it showing.
                this.minecraft.gui.setScreen(this);
                if (yes) {
                    ClientPlatform.get().sendToServer(confirm.edits().confirm());
                } else {
                    // Refusing sends nothing, and the held edits stay as they were.
                    this.rebuildWidgets();
                }
            },
            Component.translatableWithFallback("screen.sgcraft.settings.confirm", "Give these gates new addresses?"),
            warnings,
            Component.translatableWithFallback("screen.sgcraft.settings.confirm.save", "Save"),
            CommonComponents.GUI_CANCEL));
    }

    /**
     * Reads a message the server sent down.
     *
     * <p>A message is written as the component it stands for, in JSON. One that does not parse
     * reads as the text it is.
     *
     * @param json the message, as JSON
     * @return the component it stands for, or that text as it stands
     */
    private static Component component(final String json) {
        try {
            // A message that parses as JSON but is not a component yields no result and falls back
            // to the raw text, like one that fails to parse at all.
            return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json))
                .result().orElse(Component.literal(json));
        } catch (final RuntimeException e) {
            return Component.literal(json);
        }
    }

    /**
     * The pages to show, in order, by id.
     *
     * <p>A player the server does not allow to change its settings sees only the Client page.
     *
     * @return the pages and their titles, in the order they are shown
     */
    private Map<String, Component> pages() {
        final Map<String, Component> pages = new LinkedHashMap<>();
        if (this.allowed()) {
            pages.put(WORLDS, Component.translatableWithFallback("screen.sgcraft.settings.worlds", "Worlds"));
            pages.put(GROUPS, Component.translatableWithFallback("screen.sgcraft.settings.groups", "Groups"));
            // Each option page in the order its first option comes.
            for (final SettingsPayloads.Option option : this.state.options()) {
                // The title comes from the first option with that page id; later options on the
                // same page do not change it.
                pages.computeIfAbsent(option.page(), id -> component(option.pageTitle()));
            }
        }
        // The client page is always last and always present, so the page map is never empty.
        pages.put(CLIENT, Component.translatableWithFallback("screen.sgcraft.settings.client", "Client"));
        return pages;
    }

    @Override
    protected void init() {
        final Map<String, Component> pages = this.pages();
        // A page that is no longer offered, such as after the player lost the right to edit, falls
        // back to the first page.
        if (!pages.containsKey(this.page)) {
            this.page = pages.keySet().iterator().next();
        }

        final MenuTabBar.Builder bar = MenuTabBar.builder(this.tabs, this.width);
        pages.forEach((id, title) -> bar.addTab(new PageTab(id, title)));
        this.tabBar = this.addRenderableWidget(bar.build());
        // Selected without the tab manager's callback, so choose does not run and rebuild again
        // from inside init.
        this.tabBar.selectTab(new ArrayList<>(pages.keySet()).indexOf(this.page), false);
        this.tabBar.arrangeElements(this.width);

        this.list = null;
        this.options = null;
        final int left = (this.width - WIDTH) / 2;
        if (this.page.equals(WORLDS) || this.page.equals(GROUPS)) {
            // The list runs from TOP down to BOTTOM above the screen's foot, and the page's
            // controls sit 6 below its end; at a height of 240 the list ends at 122 and the
            // controls start at 128.
            final int bottom = this.height - BOTTOM;
            this.list = this.addRenderableWidget(new Rows(this.minecraft, WIDTH, bottom - TOP, TOP));
            this.list.setX(left);
            if (this.page.equals(WORLDS)) {
                this.worldsPage(left, bottom + 6);
            } else {
                this.groupsPage(left, bottom + 6);
            }
            if (this.page.equals(this.scrolledPage)) {
                this.list.setScrollAmount(this.scroll);
            }
        } else {
            this.options = this.addRenderableWidget(new OptionList(
                this.minecraft, this.width, this.height - OPTIONS_BOTTOM - TOP, TOP,
                this.drafts, () -> this.rebuilding));
            this.options.addAll(this.page.equals(CLIENT) ? this.clientItems() : this.serverItems());
            if (this.page.equals(this.scrolledPage)) {
                this.options.setScrollAmount(this.scroll);
            }
        }

        // Save and Discard do nothing until there is something to save or discard, so they wait
        // rather than disappearing.
        final boolean unsaved = this.unsaved();
        // Three buttons of 98 with gaps of 4 make 302 across, so starting 152 left of centre
        // roughly centres them.
        final int buttons = this.width / 2 - 152;
        final Button save = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.save", "Save"), button -> this.save())
            .bounds(buttons, this.height - 26, 98, 20).build());
        save.active = unsaved;
        save.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.save.tip",
            "Saves the changes made on this screen, and shows them to every other operator with it open")));

        final Button discard = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.discard", "Discard"), button -> this.discard())
            .bounds(buttons + 102, this.height - 26, 98, 20).build());
        discard.active = unsaved;

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
            .bounds(buttons + 204, this.height - 26, 98, 20).build());
    }

    /** Switches to the chosen page, dropping the messages of the last one. */
    private void choose(final @Nullable Tab tab) {
        // Choosing the tab already open does nothing, so its messages and scroll stay.
        if (tab instanceof PageTab chosen && !chosen.page.equals(this.page)) {
            this.page = chosen.page;
            this.messages = List.of();
            this.rebuildWidgets();
        }
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // The tab bar sees keys first, so its shortcuts switch pages before the screen handles
        // them.
        return this.tabBar != null && this.tabBar.keyPressed(event) || super.keyPressed(event);
    }

    /**
     * The server's settings on the page now showing, ready for the option list.
     *
     * <p>Which these are, and how each reads, comes from the server.
     *
     * @return one item for every setting on the page
     */
    private List<OptionList.Item> serverItems() {
        final List<OptionList.Item> items = new ArrayList<>();
        for (final SettingsPayloads.Option option : this.state.options()) {
            if (option.page().equals(this.page)) {
                items.add(new OptionList.Item(option.key(), component(option.section()), component(option.label()), component(option.tip()),
                    option.type(), option.live(), option.now(), option.next(), option.defaultValue(),
                    this.pendingOptions.stream().anyMatch(held -> held.key().equals(option.key())),
                    value -> this.setOption(option.key(), value)));
            }
        }
        return items;
    }

    /** The settings that belong to this player's own client rather than to the server. */
    private List<OptionList.Item> clientItems() {
        final SGClientConfig saved = SGClientConfig.get();
        // What shows is the held value if there is one, and the saved one otherwise, so a change
        // is visible the moment it is made.
        final SGClientConfig config = this.pendingClient == null ? saved : this.pendingClient;
        final SGClientConfig defaults = SGClientConfig.DEFAULTS;
        final Component section = Component.translatableWithFallback("screen.sgcraft.settings.client.section",
            "Your own settings. They change nothing for other players");

        final Component hdName = Component.translatableWithFallback("screen.sgcraft.settings.client.hd_event_horizon",
            "Detailed event horizon");
        final Component copyName = Component.translatableWithFallback("screen.sgcraft.settings.client.copy_address_on_open",
            "Copy address on open");
        final Component volumeName = Component.translatableWithFallback("screen.sgcraft.settings.client.sound_volume",
            "Sound volume");
        final Component strataName = Component.translatableWithFallback("screen.sgcraft.settings.client.strata_screens",
            "Strata screens");

        return List.of(
            clientItem(section, hdName,
                Component.translatableWithFallback("screen.sgcraft.settings.client.hd_event_horizon.tip",
                    "Whether the event horizon is drawn with its detailed texture, rather than the original's plain one"),
                SettingsCatalog.Type.BOOL, config.hdEventHorizon(), defaults.hdEventHorizon(),
                config.hdEventHorizon() != saved.hdEventHorizon(),
                value -> this.setClient(hdName, value, text -> new SGClientConfig(Boolean.parseBoolean(text),
                    config.copyAddressOnOpen(), config.soundVolume(), config.strataScreens()))),
            clientItem(section, copyName,
                Component.translatableWithFallback("screen.sgcraft.settings.client.copy_address_on_open.tip",
                    "Whether opening a gate's base screen copies the gate's address to the clipboard"),
                SettingsCatalog.Type.BOOL, config.copyAddressOnOpen(), defaults.copyAddressOnOpen(),
                config.copyAddressOnOpen() != saved.copyAddressOnOpen(),
                value -> this.setClient(copyName, value, text -> new SGClientConfig(config.hdEventHorizon(),
                    Boolean.parseBoolean(text), config.soundVolume(), config.strataScreens()))),
            clientItem(section, volumeName,
                Component.translatableWithFallback("screen.sgcraft.settings.client.sound_volume.tip",
                    "How loud SGCraft's sounds play, from 0 for silent to 1 for full volume, on top of the game's own volume settings"),
                SettingsCatalog.Type.DECIMAL, config.soundVolume(), defaults.soundVolume(),
                config.soundVolume() != saved.soundVolume(),
                value -> this.setClient(volumeName, value, text -> {
                    // A value that is not a number throws NumberFormatException here; one out of
                    // range is made to throw the same, so both reach the same message in
                    // setClient.
                    final double volume = Double.parseDouble(text);
                    if (volume < 0.0D || volume > 1.0D) {
                        throw new NumberFormatException(text);
                    }
                    return new SGClientConfig(config.hdEventHorizon(), config.copyAddressOnOpen(), volume, config.strataScreens());
                })),
            clientItem(section, strataName,
                Component.translatableWithFallback("screen.sgcraft.settings.client.strata_screens.tip",
                    StrataScreens.installed()
                        ? "Whether SGCraft's tools and machines open the screens drawn with Strata, laid out as SGCraft 2.3's were, rather than the standard ones"
                        : "Whether SGCraft's tools and machines open the screens drawn with Strata, laid out as SGCraft 2.3's were. Strata isn't installed, so the standard ones open"),
                SettingsCatalog.Type.BOOL, config.strataScreens(), defaults.strataScreens(),
                config.strataScreens() != saved.strataScreens(),
                value -> this.setClient(strataName, value, text -> new SGClientConfig(config.hdEventHorizon(),
                    config.copyAddressOnOpen(), config.soundVolume(), Boolean.parseBoolean(text))))
        );
    }

    private static OptionList.Item clientItem(final Component section, final Component label, final Component tip,
            final SettingsCatalog.Type type, final Object now, final Object defaultValue, final boolean unsaved,
            final Consumer<String> change) {
        final String value = SettingsCatalog.format(type, now);
        // The key is built from the label's shown text, so it follows the language the game is in.
        return new OptionList.Item("client." + label.getString(), section, label, tip,
            type, true, value, value, SettingsCatalog.format(type, defaultValue), unsaved, change);
    }

    /** Holds a new client setting as the pending one, or says what was not taken when it does not parse. */
    private void setClient(final Component name, final String value, final Function<String, SGClientConfig> with) {
        final SGClientConfig config;
        try {
            // The text is trimmed first, so spaces typed around a number or boolean are ignored.
            config = with.apply(value.trim());
        } catch (final NumberFormatException e) {
            // Only NumberFormatException is caught, which here only the volume parser throws,
            // hence the message names the volume rule.
            this.messages = List.of(Component.translatableWithFallback("screen.sgcraft.settings.client.bad_volume",
                "%s is a number from 0 to 1", name));
            this.relayout = true;
            return;
        }
        this.pendingClient = config;
        this.relayout = true;
    }

    private void worldsPage(final int left, final int top) {
        final SettingsPayloads.State state = this.state;
        final Rows rows = this.list;
        for (final SettingsPayloads.World world : state.worlds()) {
            rows.add(new WorldRow(world), world.id().equals(this.selectedWorld));
        }

        final Optional<SettingsPayloads.World> selected = state.worlds().stream()
            .filter(world -> world.id().equals(this.selectedWorld)).findFirst();
        final Button origin = this.addRenderableWidget(Button.builder(
                selected.map(world -> Component.translatableWithFallback(
                    world.ownOrigin() ? "screen.sgcraft.settings.origin" : "screen.sgcraft.settings.origin.server",
                    world.ownOrigin() ? "Point of origin: %s" : "Point of origin: %s (server's)",
                    originText(world.originNext()))).orElse(Component.translatableWithFallback(
                    "screen.sgcraft.settings.origin.none_selected", "Point of origin")),
                button -> selected.ifPresent(this::pickOrigin))
            .bounds(left, top, 104, 20).build());
        origin.active = selected.isPresent();
        origin.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.origin.tip",
            "The symbol every address dialed from this world ends with. Changing it gives every gate in the world a new address")));

        // Only a group with a symbol has a place to go after the restart, so only those cycle.
        // The default group shows when the world's group is none of these.
        final List<SettingsPayloads.Group> groups = state.groups().stream().filter(group -> !group.symbolNext().isEmpty()).toList();
        final List<String> names = groups.stream().map(SettingsPayloads.Group::name).toList();
        // A world whose group is not among these, or no world selected, shows "default"; that
        // value may not be in the list the button cycles through.
        final String current = selected.map(SettingsPayloads.World::groupNext).filter(names::contains).orElse("default");
        final CycleButton<String> group = this.addRenderableWidget(CycleButton.<String>builder(
                name -> Component.literal(name + " (" + this.groupSymbol(name) + ")"), current)
            .withValues(names)
            .create(left + 108, top, 104, 20,
                Component.translatableWithFallback("screen.sgcraft.settings.group", "Group"),
                (button, value) -> selected.ifPresent(world -> this.send(AddressChanges.Kind.WORLD_GROUP, world.id(), value, ""))));
        group.active = selected.isPresent();
        group.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.group.tip",
            "The group of worlds this world is in. A group holds up to %s worlds. Changing it gives the world's gates new addresses of 8 and 9 symbols",
            Symbol.COUNT)));

        final Button cell = this.addRenderableWidget(Button.builder(
                selected.map(world -> Component.translatableWithFallback(
                    world.ownCell() ? "screen.sgcraft.settings.cell" : "screen.sgcraft.settings.cell.server",
                    world.ownCell() ? "Cells: %s chunks" : "Cells: %s (server's)",
                    world.cellNext())).orElse(Component.translatableWithFallback("screen.sgcraft.settings.cell.none_selected", "Cell size")),
                button -> selected.ifPresent(this::pickCell))
            .bounds(left + 216, top, 104, 20).build());
        cell.active = selected.isPresent();
        cell.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.cell.tip",
            "How many chunks across each of this world's cells is. Gates in one cell share an address. Changing it gives every gate in the world a new address")));

        final Button every = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.origin.every", "Every world's origin: %s",
                    originText(state.originNext())),
                button -> this.pickServerOrigin())
            .bounds(left, top + 24, 158, 20).build());
        every.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.origin.every.tip",
            "The point of origin of every world without one of its own")));

        final Button everyCell = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.cell.every", "Every world's cells: %s chunks", state.cellNext()),
                button -> this.pickServerCell())
            .bounds(left + 162, top + 24, 158, 20).build());
        everyCell.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.cell.every.tip",
            "How many chunks across the cells are in every world without a cell size of its own")));
    }

    private void groupsPage(final int left, final int top) {
        final SettingsPayloads.State state = this.state;
        final Rows rows = this.list;
        for (final SettingsPayloads.Group group : state.groups()) {
            rows.add(new GroupRow(group), group.name().equals(this.selectedGroup));
        }

        // Only groups with a next symbol count towards the limit of 39, since the others are gone
        // after a restart.
        final long count = state.groups().stream().filter(group -> !group.symbolNext().isEmpty()).count();
        final EditBox name = this.addRenderableWidget(new EditBox(this.font, left, top, 156, 20,
            Component.translatableWithFallback("screen.sgcraft.settings.new_group", "New group's name")));
        name.setMaxLength(AddressSettings.MAX_GROUP_NAME);
        name.setHint(Component.translatableWithFallback("screen.sgcraft.settings.new_group", "New group's name"));
        name.setValue(this.newGroup);
        final Button create = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.create", "Create group"),
                button -> this.send(AddressChanges.Kind.CREATE_GROUP, "", this.newGroup, ""))
            .bounds(left + 164, top, 156, 20).build());
        // Run on every keystroke and once on build, so the button reflects the typed name at once.
        final Runnable check = () -> {
            // Gone groups are counted here too, so a name still in the list cannot be used again
            // this session.
            final boolean taken = state.groups().stream().anyMatch(group -> group.name().equals(this.newGroup));
            create.active = count < Symbol.COUNT && AddressSettings.isGroupName(this.newGroup) && !taken;
            create.setTooltip(Tooltip.create(count >= Symbol.COUNT
                ? Component.translatableWithFallback("screen.sgcraft.settings.create.full", "A server can have only %s groups",
                    Symbol.COUNT)
                : Component.translatableWithFallback("screen.sgcraft.settings.create.tip",
                    "Makes a group with a symbol SGCraft chooses. Its name is lowercase letters, digits and underscores")));
        };
        name.setResponder(text -> {
            // The name is lowercased as it is typed, and the box keeps what was typed; what is
            // sent is the lowercased name.
            this.newGroup = text.toLowerCase(Locale.ROOT);
            check.run();
        });
        check.run();

        final Optional<SettingsPayloads.Group> selected = state.groups().stream().filter(group -> group.name().equals(this.selectedGroup)).findFirst();
        // A group with no next symbol is gone after a restart, so the controls that change it wait.
        final boolean live = selected.filter(group -> !group.symbolNext().isEmpty()).isPresent();

        final Button symbol = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.group_symbol", "Symbol: %s",
                    selected.map(SettingsPayloads.Group::symbolNext).orElse("")),
                button -> selected.ifPresent(this::pickGroupSymbol))
            .bounds(left, top + 24, 156, 20).build());
        symbol.active = live;
        symbol.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.group_symbol.tip",
            "The symbol that names this group in addresses of 9 symbols. Changing it gives its worlds' gates new addresses of 9 symbols")));

        final Button remove = this.addRenderableWidget(Button.builder(
                Component.translatableWithFallback("screen.sgcraft.settings.remove", "Remove group"),
                button -> selected.ifPresent(group -> this.send(AddressChanges.Kind.REMOVE_GROUP, "", group.name(), "")))
            .bounds(left + 164, top + 24, 156, 20).build());
        // Safe to get only because live is true only when a group is selected; the default group
        // can never be removed.
        remove.active = live && !selected.get().name().equals("default");
        remove.setTooltip(Tooltip.create(Component.translatableWithFallback("screen.sgcraft.settings.remove.tip",
            "Removes the group. Its worlds go to the default group")));
    }

    private String groupSymbol(final String name) {
        return this.state == null ? "" : this.state.groups().stream()
            .filter(group -> group.name().equals(name)).map(SettingsPayloads.Group::symbolNext).findFirst().orElse("");
    }

    private static Component originText(final String origin) {
        return origin.isEmpty() ? Component.translatableWithFallback("screen.sgcraft.settings.origin.no_symbol", "none") : Component.literal(origin);
    }

    private void pickOrigin(final SettingsPayloads.World world) {
        this.minecraft.gui.setScreen(new SymbolPickerScreen(
            this,
            Component.translatableWithFallback("screen.sgcraft.settings.pick_origin", "Point of origin for %s", world.id()),
            world.originNext(),
            List.of(SymbolPickerScreen.Extra.NONE, SymbolPickerScreen.Extra.SERVER),
            Set.of(),
            value -> {
                // The SERVER choice clears the world's own origin so it follows every world's,
                // rather than setting a symbol.
                if (value.equals(SymbolPickerScreen.Extra.SERVER.value())) {
                    this.send(AddressChanges.Kind.CLEAR_ORIGIN, world.id(), "", "");
                } else {
                    this.send(AddressChanges.Kind.POINT_OF_ORIGIN, world.id(), "", value);
                }
            }));
    }

    private void pickServerOrigin() {
        this.minecraft.gui.setScreen(new SymbolPickerScreen(
            this,
            Component.translatableWithFallback("screen.sgcraft.settings.pick_every_origin", "Every world's point of origin"),
            this.state == null ? "" : this.state.originNext(),
            List.of(SymbolPickerScreen.Extra.NONE),
            Set.of(),
            value -> this.send(AddressChanges.Kind.POINT_OF_ORIGIN, "", "", value)));
    }

    private void pickCell(final SettingsPayloads.World world) {
        this.minecraft.gui.setScreen(new CellSizeScreen(
            this,
            Component.translatableWithFallback("screen.sgcraft.settings.pick_cell", "Cell size for %s", world.id()),
            world.cellNext(), true,
            chunks -> this.sendCell(world.id(), chunks)));
    }

    private void pickServerCell() {
        this.minecraft.gui.setScreen(new CellSizeScreen(
            this,
            Component.translatableWithFallback("screen.sgcraft.settings.pick_every_cell", "Every world's cell size"),
            this.state == null ? 0 : this.state.cellNext(), false,
            chunks -> this.sendCell("", chunks)));
    }

    private void sendCell(final String world, final OptionalInt chunks) {
        // An empty size clears the world's own cell size; only the per-world picker is made with
        // that choice allowed.
        if (chunks.isPresent()) {
            this.send(AddressChanges.Kind.CELL_CHUNKS, world, "", String.valueOf(chunks.getAsInt()));
        } else {
            this.send(AddressChanges.Kind.CLEAR_CELL, world, "", "");
        }
    }

    private void pickGroupSymbol(final SettingsPayloads.Group group) {
        // No group's own symbol can be another's, even one only held this session.
        final Set<String> taken = this.state == null ? Set.of() : this.state.groups().stream()
            .filter(other -> !other.name().equals(group.name()) && !other.symbolNext().isEmpty())
            .map(SettingsPayloads.Group::symbolNext).collect(Collectors.toSet());
        // The default group has no AUTOMATIC choice, so it must always hold a symbol of its own.
        final List<SymbolPickerScreen.Extra> extras = group.name().equals("default")
            ? List.of()
            : List.of(SymbolPickerScreen.Extra.AUTOMATIC);
        this.minecraft.gui.setScreen(new SymbolPickerScreen(
            this,
            Component.translatableWithFallback("screen.sgcraft.settings.pick_group_symbol", "Symbol for group %s", group.name()),
            group.automatic() ? SymbolPickerScreen.Extra.AUTOMATIC.value() : group.symbolNext(),
            extras,
            taken,
            value -> this.send(AddressChanges.Kind.GROUP_SYMBOL, "", group.name(),
                value.equals(SymbolPickerScreen.Extra.AUTOMATIC.value()) ? "" : value)));
    }

    /** Adds one server-side edit to the waiting list, and previews it. */
    private void send(final AddressChanges.Kind kind, final String world, final String argument, final String value) {
        // Unlike options, changes are never merged: each edit is kept in order, as later ones may
        // depend on earlier ones.
        this.changes.add(new SettingsPayloads.Change(kind, world, argument, value));
        this.preview();
    }

    @Override
    public void onClose() {
        // With nothing unsaved it closes without asking.
        if (!this.unsaved()) {
            this.minecraft.gui.setScreen(this.parent);
            return;
        }
        // Only when there is something leaving would lose does it ask.
        this.minecraft.gui.setScreen(new ConfirmScreen(
            leave -> this.minecraft.gui.setScreen(leave ? this.parent : this),
            Component.translatableWithFallback("screen.sgcraft.settings.leave", "Leave without saving?"),
            Component.translatableWithFallback("screen.sgcraft.settings.leave.text", "The changes made on this screen haven't been saved. Leaving drops them"),
            Component.translatableWithFallback("screen.sgcraft.settings.leave.yes", "Drop them"),
            CommonComponents.GUI_CANCEL));
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        final int center = this.width / 2;

        final Component note = this.unsaved()
            ? Component.translatableWithFallback("screen.sgcraft.settings.unsaved", "Changes not saved yet. Save keeps them, and Discard drops them")
            : switch (this.page) {
                case WORLDS -> Component.translatableWithFallback("screen.sgcraft.settings.note", "Changes take effect when the server next starts");
                case GROUPS -> Component.translatableWithFallback("screen.sgcraft.settings.groups_note", "%s of %s groups. Changes take effect when the server next starts",
                    this.state == null ? 0L : this.state.groups().stream().filter(group -> !group.symbolNext().isEmpty()).count(),
                    Symbol.COUNT);
                case CLIENT -> Component.translatableWithFallback("screen.sgcraft.settings.client_note.save", "Changes apply when you save them");
                default -> Component.translatableWithFallback("screen.sgcraft.settings.options_note.save",
                    "Changes apply when you save them, except those marked * which take effect when the server next starts");
            };
        int y = 30;
        for (final FormattedCharSequence line : this.font.split(note, this.width - 20)) {
            // A second colour while there is a change to save.
            graphics.centeredText(this.font, line, center, y, this.unsaved() ? 0xFF60FFFF : 0xFFA0A0A0);
            y += 10;
        }

        // On the client page, a player who cannot change the server's settings is told why.
        final List<Component> messages = new ArrayList<>(this.messages);
        if (this.page.equals(CLIENT) && !this.allowed()) {
            messages.add(this.minecraft.getConnection() == null
                ? Component.translatableWithFallback("screen.sgcraft.settings.no_world",
                    "Open a world to change the server's settings. On a server, only operators can change them")
                : this.state == null
                    ? Component.translatableWithFallback("screen.sgcraft.settings.waiting", "Asking the server for its settings")
                    : Component.translatableWithFallback("screen.sgcraft.settings.not_operator", "Only operators can change the server's settings"));
        }

        // The messages go below the page, cut off above the bottom buttons.
        final boolean options = !this.page.equals(WORLDS) && !this.page.equals(GROUPS);
        final List<FormattedCharSequence> lines = new ArrayList<>();
        for (final Component message : messages) {
            lines.addAll(this.font.split(message, WIDTH));
        }
        // Both kinds of page start their messages at the same height.
        y = this.height - (options ? 62 : 62);
        for (final FormattedCharSequence line : lines) {
            // Lines that would reach the bottom buttons are cut off rather than overlapping them.
            if (y > this.height - 38) {
                break;
            }
            graphics.centeredText(this.font, line, center, y, 0xFFFFFFFF);
            y += 10;
        }
    }

    /**
     * A page's tab. It has no content of its own: choosing it rebuilds the screen with that
     * page's rows and buttons.
     */
    private static final class PageTab extends GridLayoutTab {

        private final String page;

        PageTab(final String page, final Component title) {
            super(title);
            this.page = page;
        }
    }

    /** The rows the worlds and groups pages list in, each one picked to show in the controls below the list. */
    final class Rows extends ObjectSelectionList<Row> {

        Rows(final Minecraft minecraft, final int width, final int height, final int y) {
            super(minecraft, width, height, y, ROW);
        }

        void add(final Row row, final boolean selected) {
            this.addEntry(row);
            if (selected) {
                this.setSelected(row);
            }
        }

        @Override
        public int getRowWidth() {
            // Leaves room for the scrollbar inside the list's width.
            return WIDTH - 12;
        }
    }

    abstract static class Row extends ObjectSelectionList.Entry<Row> {
    }

    private final class WorldRow extends Row {

        private final SettingsPayloads.World world;

        WorldRow(final SettingsPayloads.World world) {
            this.world = world;
        }

        @Override
        public Component getNarration() {
            return Component.literal(this.world.id());
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float partialTick) {
            final SettingsPayloads.World world = this.world;
            graphics.text(SettingsScreen.this.font, world.id(), this.getContentX() + 2, this.getContentY() + 1, 0xFFFFFFFF);
            final Component gates = Component.translatableWithFallback("screen.sgcraft.settings.gates", "%s gates", world.gates());
            graphics.text(SettingsScreen.this.font, gates, this.getContentRight() - SettingsScreen.this.font.width(gates) - 2, this.getContentY() + 1, 0xFFA0A0A0);

            // A world also shows as changing when its group's symbol changes, even when the
            // world's own values stay the same.
            final boolean changes = !world.groupNext().equals(world.groupNow()) || !world.symbolNext().equals(world.symbolNow())
                || !world.originNext().equals(world.originNow()) || world.cellNext() != world.cellNow()
                || !SettingsScreen.this.groupSymbol(world.groupNext()).equals(SettingsScreen.this.groupSymbol(world.groupNow()));
            final Component line = Component.translatableWithFallback(changes ? "screen.sgcraft.settings.world_line.next" : "screen.sgcraft.settings.world_line",
                changes ? "After a restart: group %s (%s), symbol %s, origin %s, %s-chunk cells" : "Group %s (%s), symbol %s, origin %s, %s-chunk cells",
                world.groupNext(), SettingsScreen.this.groupSymbol(world.groupNext()),
                world.symbolNext().isEmpty() ? Component.translatableWithFallback("screen.sgcraft.settings.origin.no_symbol", "none") : Component.literal(world.symbolNext()),
                originText(world.originNext()),
                world.cellNext());
            graphics.text(SettingsScreen.this.font, line, this.getContentX() + 2, this.getContentY() + 12,
                changes ? (world.gates() > 0 ? 0xFFFF6060 : 0xFFFFFF60) : 0xFFA0A0A0);
        }

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            // Only the selection is recorded here; the controls showing the world are rebuilt on
            // the next tick.
            SettingsScreen.this.selectedWorld = this.world.id();
            SettingsScreen.this.relayout = true;
            return true;
        }
    }

    private final class GroupRow extends Row {

        private final SettingsPayloads.Group group;

        GroupRow(final SettingsPayloads.Group group) {
            this.group = group;
        }

        @Override
        public Component getNarration() {
            return Component.literal(this.group.name());
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float partialTick) {
            final SettingsPayloads.Group group = this.group;
            final boolean gone = group.symbolNext().isEmpty();
            // A gone group has no next symbol, so the one it has now is shown instead.
            final String symbol = gone ? group.symbolNow() : group.symbolNext();
            graphics.text(SettingsScreen.this.font, group.name() + " (" + symbol + ")", this.getContentX() + 2, this.getContentY() + 1, 0xFFFFFFFF);
            if (!gone) {
                final Component worlds = Component.translatableWithFallback("screen.sgcraft.settings.group_worlds", "%s of %s worlds",
                    group.worlds(), Symbol.COUNT);
                graphics.text(SettingsScreen.this.font, worlds, this.getContentRight() - SettingsScreen.this.font.width(worlds) - 2, this.getContentY() + 1,
                    group.worlds() >= Symbol.COUNT ? 0xFFFF6060 : 0xFFA0A0A0);
            }

            final Component line;
            final int color;
            if (gone) {
                line = Component.translatableWithFallback("screen.sgcraft.settings.group.gone", "Gone after a restart");
                color = 0xFFFFFF60;
            } else if (group.symbolNow().isEmpty()) {
                // No current symbol means the group was created this session and exists only after
                // a restart.
                line = Component.translatableWithFallback("screen.sgcraft.settings.group.new", "New. It exists after a restart");
                color = 0xFFFFFF60;
            } else if (!group.symbolNow().equals(group.symbolNext())) {
                // The symbol changes at the next restart.
                line = Component.translatableWithFallback("screen.sgcraft.settings.group.symbol_now", "Its symbol is %s until a restart", group.symbolNow());
                color = 0xFFFFFF60;
            } else {
                line = group.name().equals("default")
                    ? Component.translatableWithFallback("screen.sgcraft.settings.group.default", "Every world not put in another group")
                    : group.automatic()
                        ? Component.translatableWithFallback("screen.sgcraft.settings.group.automatic", "SGCraft chose its symbol")
                        : Component.translatableWithFallback("screen.sgcraft.settings.group.own", "Its symbol is set in the settings");
                color = 0xFFA0A0A0;
            }
            graphics.text(SettingsScreen.this.font, line, this.getContentX() + 2, this.getContentY() + 12, color);
        }

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            SettingsScreen.this.selectedGroup = this.group.name();
            SettingsScreen.this.relayout = true;
            return true;
        }
    }
}
