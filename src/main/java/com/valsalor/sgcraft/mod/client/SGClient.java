/*
 * Sets up the client once at startup: it loads the client config, hands the shared DHD, tick and
 * jumper hooks their client-side callbacks, and registers one receiver for each server-to-client
 * payload. Most state payloads go through show, which updates a matching open screen or opens a
 * new one when the packet asks for it. Several tool payloads are sent to StrataViews instead when
 * StrataScreens.enabled() is true. The other receivers forward to effect or state classes, and
 * disconnected resets the per-session state those receivers build up.
 */
package com.valsalor.sgcraft.mod.client;

import com.valsalor.sgcraft.mod.ClientTicks;
import com.valsalor.sgcraft.mod.client.computer.ComputerAlarms;
import com.valsalor.sgcraft.mod.client.computer.ComputerConfigScreen;
import com.valsalor.sgcraft.mod.client.computer.DialingComputerScreen;
import com.valsalor.sgcraft.mod.client.dhd.DhdScreen;
import com.valsalor.sgcraft.mod.client.gate.GateAddressScreen;
import com.valsalor.sgcraft.mod.client.gate.GateBaseScreen;
import com.valsalor.sgcraft.mod.client.gate.GateLoopSounds;
import com.valsalor.sgcraft.mod.client.generator.GeneratorHum;
import com.valsalor.sgcraft.mod.client.jumper.JumperControls;
import com.valsalor.sgcraft.mod.client.jumper.JumperShield;
import com.valsalor.sgcraft.mod.client.malp.MalpConfigScreen;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleScreen;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleUsers;
import com.valsalor.sgcraft.mod.client.malp.MalpMonitorDisplays;
import com.valsalor.sgcraft.mod.client.obelisk.BeamEffects;
import com.valsalor.sgcraft.mod.client.obelisk.ObeliskScreen;
import com.valsalor.sgcraft.mod.client.rings.RingHoldInput;
import com.valsalor.sgcraft.mod.client.settings.SettingsScreen;
import com.valsalor.sgcraft.mod.client.shield.CityShieldScreen;
import com.valsalor.sgcraft.mod.client.shield.ShieldConsoleScreen;
import com.valsalor.sgcraft.mod.client.strata.StrataViews;
import com.valsalor.sgcraft.mod.client.tool.ConfiguratorScreen;
import com.valsalor.sgcraft.mod.client.tool.ExplorerScreen;
import com.valsalor.sgcraft.mod.client.tool.GdoScreen;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.client.tool.TabletScreen;
import com.valsalor.sgcraft.mod.client.view.RemoteViewClient;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;
import com.valsalor.sgcraft.mod.dhd.DhdHooks;
import com.valsalor.sgcraft.mod.entity.JumperHooks;
import com.valsalor.sgcraft.mod.entity.JumperPayloads;
import com.valsalor.sgcraft.mod.gate.GateBaseInfo;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;
import com.valsalor.sgcraft.mod.rings.RingPayloads;
import com.valsalor.sgcraft.mod.settings.SettingsPayloads;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Loader-independent client setup: config, hooks and the client packet receivers. */
public final class SGClient {

    private SGClient() {}

    public static void init() {
        // Loading comes first because StrataScreens.enabled() reads SGClientConfig.get(), which
        // returns DEFAULTS (strata_screens false) until the file has been loaded.
        SGClientConfig.load();
        // Each call builds a new DhdScreen for the given position, replacing whatever screen is
        // showing.
        DhdHooks.setOpenScreen(pos -> Minecraft.getInstance().gui.setScreen(new DhdScreen(pos)));
        // The three callbacks drive the looping gate, alarm and generator sounds from the client
        // tick.
        ClientTicks.set(GateLoopSounds::tick, ComputerAlarms::tick, GeneratorHum::tick);
        JumperHooks.set(JumperControls::input, JumperControls::viewerInside);

        // Gate base info has its own handler because it can either open an address screen or
        // update a menu screen (see gateBase).
        SGNetwork.onClient(GateBaseInfo.TYPE, SGClient::gateBase);
        SGNetwork.onClient(ToolPayloads.PddState.TYPE, state -> {
            // When Strata screens are on, PDD state goes only to StrataViews and no vanilla screen
            // is opened or updated. When they are off, the shared open-or-update path is used.
            if (StrataScreens.enabled()) { StrataViews.pdd(state); } else {
                show(PddScreen.class, state, state.open(), PddScreen::new, PddScreen::update); }
        });
        // The tablet has no Strata route, so it always uses the vanilla screen.
        SGNetwork.onClient(ToolPayloads.TabletState.TYPE, state -> show(
                TabletScreen.class, state, state.open(), TabletScreen::new, TabletScreen::update));
        SGNetwork.onClient(ToolPayloads.GdoState.TYPE, state -> {
            if (StrataScreens.enabled()) { StrataViews.gdo(state); } else {
                show(GdoScreen.class, state, state.open(), GdoScreen::new, GdoScreen::update); }
        });
        SGNetwork.onClient(ToolPayloads.ConfiguratorState.TYPE, state -> {
            if (StrataScreens.enabled()) { StrataViews.configurator(state); } else {
                show(ConfiguratorScreen.class, state, state.open(),
                        ConfiguratorScreen::new, ConfiguratorScreen::update); }
        });
        RemoteViewClient.init();
        SGNetwork.onClient(MalpPayloads.ConsoleState.TYPE, state -> show(MalpConsoleScreen.class,
                state, state.open(), MalpConsoleScreen::new, MalpConsoleScreen::update));
        SGNetwork.onClient(MalpPayloads.ConfigState.TYPE, state -> show(MalpConfigScreen.class,
                state, state.open(), MalpConfigScreen::new, MalpConfigScreen::update));
        // Console-use and monitor payloads update client-side displays and never open a screen.
        SGNetwork.onClient(MalpPayloads.ConsoleUse.TYPE, MalpConsoleUsers::update);
        SGNetwork.onClient(MalpPayloads.MonitorState.TYPE, MalpMonitorDisplays::update);
        SGNetwork.onClient(ExplorerPayloads.State.TYPE, state -> {
            if (StrataScreens.enabled()) { StrataViews.explorer(state); } else {
                show(ExplorerScreen.class, state, state.open(),
                        ExplorerScreen::new, ExplorerScreen::update); }
        });
        SGNetwork.onClient(ShieldPayloads.CityState.TYPE, state -> {
            // City shield state never opens a screen. It updates an open CityShieldScreen, or else
            // goes to StrataViews whenever Strata is merely installed, even with Strata screens
            // turned off. Otherwise it is dropped.
            Screen current = Minecraft.getInstance().gui.screen();
            if (current instanceof CityShieldScreen screen) { screen.update(state); }
            else if (StrataScreens.installed()) { StrataViews.cityShieldState(state); }
        });
        SGNetwork.onClient(ComputerPayloads.Screen.TYPE, SGClient::dialingComputer);
        SGNetwork.onClient(ComputerPayloads.Notice.TYPE, SGClient::computerNotice);
        SGNetwork.onClient(ComputerPayloads.ConfigState.TYPE, state -> show(
                ComputerConfigScreen.class, state, state.open(),
                ComputerConfigScreen::new, ComputerConfigScreen::update));
        // Beam, shield-hit, fade and ring-hold payloads go straight to their handlers without any
        // screen check.
        SGNetwork.onClient(ObeliskPayloads.Beam.TYPE, BeamEffects::handle);
        SGNetwork.onClient(JumperPayloads.ShieldHit.TYPE, JumperShield::handle);
        SGNetwork.onClient(ObeliskPayloads.Fade.TYPE, BeamEffects::fade);
        SGNetwork.onClient(RingPayloads.Hold.TYPE, RingHoldInput::handle);
        SGNetwork.onClient(ObeliskPayloads.State.TYPE, state -> {
            if (StrataScreens.enabled()) { StrataViews.obelisk(state); } else {
                show(ObeliskScreen.class, state, state.open(),
                        ObeliskScreen::new, ObeliskScreen::update); }
        });
        SGNetwork.onClient(ShieldPayloads.ConsoleState.TYPE, state -> {
            if (StrataScreens.enabled()) { StrataViews.shieldConsole(state); }
            else { show(ShieldConsoleScreen.class, state, state.open(),
                        ShieldConsoleScreen::new, ShieldConsoleScreen::update); }
        });
        SGNetwork.onClient(SettingsPayloads.State.TYPE, state -> show(SettingsScreen.class,
                state, state.open(), SettingsScreen::new, SettingsScreen::update));
        SGNetwork.onClient(SettingsPayloads.Confirm.TYPE, confirm -> {
            // A confirm reaches only an open SettingsScreen and is dropped if the player has since
            // closed it.
            Screen current = Minecraft.getInstance().gui.screen();
            if (current instanceof SettingsScreen screen) { screen.confirm(confirm); }
        });
        // These values stay in SharedSettings until disconnected calls forget.
        SGNetwork.onClient(SharedSettings.Packet.TYPE, packet ->
                SharedSettings.receive(packet.values()));
    }

    /** Clears the client state that must not carry over from one session to the next. */
    public static void disconnected() {
        // Each reset clears state fed by receivers registered in init. For example, RingHoldInput
        // is filled by Hold packets and JumperShield by ShieldHit packets.
        RemoteViewClient.disconnected();
        SharedSettings.forget();
        RingHoldInput.disconnected();
        JumperShield.clear();
    }

    private static void gateBase(GateBaseInfo info) {
        // NO_MENU means the info isn't tied to a container menu, so a fresh address screen opens.
        // Otherwise only a GateBaseScreen whose menu containerId equals info.menu() is updated.
        // Info for menu 3 arriving while the screen shows menu 4 is ignored.
        if (info.menu() == GateBaseInfo.NO_MENU) {
            Minecraft.getInstance().gui.setScreen(new GateAddressScreen(info.gate()));
        } else if (Minecraft.getInstance().gui.screen()
                instanceof GateBaseScreen screen && screen.getMenu().containerId == info.menu()) {
            screen.update(info.gate());
        }
    }

    private static void dialingComputer(ComputerPayloads.Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        // Opening always replaces the current screen. Closing applies only when the dialing screen
        // is showing the same computer, so a close for another computer leaves the screen up.
        if (screen.open()) {
            minecraft.gui.setScreen(new DialingComputerScreen(screen));
        } else if (minecraft.gui.screen()
                instanceof DialingComputerScreen open && open.computer().equals(screen.computer())) {
            minecraft.gui.setScreen(null);
        }
    }

    private static void computerNotice(ComputerPayloads.Notice notice) {
        Minecraft minecraft = Minecraft.getInstance();
        // The server sends a translation key plus fallback text, which is used when the client has
        // no translation for that key.
        Component text = Component.translatableWithFallback(notice.key(), notice.fallback());
        // A notice for the computer whose screen is open appears inside that screen. Otherwise it
        // becomes a red overlay message, and it is skipped when there is no player, for example on
        // the title screen.
        if (minecraft.gui.screen()
                instanceof DialingComputerScreen open && open.computer().equals(notice.computer())) {
            open.notice(text);
        } else if (minecraft.player != null) {
            // copy() gives a mutable component, which withStyle can colour.
            minecraft.player.sendOverlayMessage(text.copy().withStyle(ChatFormatting.RED));
        }
    }

    /**
     * The open-or-update pattern the tool screens share - a screen of {@code type} already open is
     * updated in place; otherwise a new one opens only when {@code open} is set.
     */
    private static <S extends Screen, T> void show(Class<S> type, T state, boolean open,
            Function<T, S> opener, BiConsumer<S, T> update) {
        Screen current = Minecraft.getInstance().gui.screen();
        // isInstance is false for a null screen, so with nothing open this behaves like any other
        // screen type. For example, a PddState with open false while an ExplorerScreen is showing
        // does nothing.
        if (type.isInstance(current)) { update.accept(type.cast(current), state); }
        else if (open) { Minecraft.getInstance().gui.setScreen(opener.apply(state)); }
    }
}
