/*
 * Feeds SGNetwork's two packet lists. Each clientbound call pairs a downstream type with the
 * constructor that reads it from a buffer, and each serverbound call also names the server method
 * that handles it. SGNetwork's list accessors call declare before copying, so the lists are
 * complete before anyone reads them. Calls are grouped by feature, and entries appear in the lists
 * in the order written here.
 */
package com.valsalor.sgcraft.mod.network;

import com.valsalor.sgcraft.mod.computer.ComputerConfigurator;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.dhd.DhdActions;
import com.valsalor.sgcraft.mod.dhd.DhdDial;
import com.valsalor.sgcraft.mod.dhd.DhdPress;
import com.valsalor.sgcraft.mod.entity.JumperPayloads;
import com.valsalor.sgcraft.mod.gate.GateBaseInfo;
import com.valsalor.sgcraft.mod.malp.MalpConfigurator;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.obelisk.ObeliskActions;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;
import com.valsalor.sgcraft.mod.rings.RingPayloads;
import com.valsalor.sgcraft.mod.settings.SettingsActions;
import com.valsalor.sgcraft.mod.settings.SettingsPayloads;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.valsalor.sgcraft.mod.shield.CityShieldActions;
import com.valsalor.sgcraft.mod.shield.ShieldConsoles;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.tool.ExplorerDialer;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.valsalor.sgcraft.mod.tool.ToolActions;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;
import com.valsalor.sgcraft.mod.view.RemoteViewPackets;

// Declares every SGCraft payload with SGNetwork, once, on first request.
final class SGPayloads {

    /**
     * Set before the first registration call, so if a registration throws, later declare calls
     * return at once instead of adding entries again.
     */
    private static boolean declared;

    private SGPayloads() {}

    /**
     * Synchronized so two threads requesting the lists together cannot both pass the flag check
     * and register every type twice.
     */
    static synchronized void declare() {
        if (declared) {
            return;
        }
        declared = true;

        // Every serverbound handler below runs through SGNetwork's tick wrapper, so a packet from
        // a player who has disconnected is dropped and handler exceptions are logged instead of
        // propagating.
        SGNetwork.serverbound(DhdPress.TYPE, DhdPress::new, DhdActions::press);
        SGNetwork.serverbound(DhdDial.TYPE, DhdDial::new, DhdActions::dial);
        SGNetwork.clientbound(GateBaseInfo.TYPE, GateBaseInfo::new);

        // Tool state snapshots travel down; the matching tool actions travel up to ToolActions.
        SGNetwork.clientbound(ToolPayloads.PddState.TYPE, ToolPayloads.PddState::new);
        SGNetwork.clientbound(ToolPayloads.GdoState.TYPE, ToolPayloads.GdoState::new);
        SGNetwork.clientbound(ToolPayloads.ConfiguratorState.TYPE, ToolPayloads.ConfiguratorState::new);
        SGNetwork.clientbound(ToolPayloads.TabletState.TYPE, ToolPayloads.TabletState::new);
        SGNetwork.serverbound(ToolPayloads.PddAction.TYPE, ToolPayloads.PddAction::new, ToolActions::pdd);
        SGNetwork.serverbound(ToolPayloads.GdoAction.TYPE, ToolPayloads.GdoAction::new, ToolActions::gdo);
        SGNetwork.serverbound(ToolPayloads.TabletAction.TYPE, ToolPayloads.TabletAction::new, ToolActions::tablet);
        SGNetwork.serverbound(ToolPayloads.ConfiguratorApply.TYPE, ToolPayloads.ConfiguratorApply::new, ToolActions::configurator);
        // ZPM unlinking is its own upstream type with its own handler, separate from
        // ConfiguratorApply.
        SGNetwork.serverbound(ToolPayloads.ConfiguratorUnlinkZpm.TYPE, ToolPayloads.ConfiguratorUnlinkZpm::new, ToolActions::unlinkZpm);

        // Remote-view packets are all downstream, so they carry no server handler and are
        // dispatched by handleOnClient to whatever onClient registered.
        SGNetwork.clientbound(RemoteViewPackets.Begin.TYPE, RemoteViewPackets.Begin::new);
        SGNetwork.clientbound(RemoteViewPackets.Sections.TYPE, RemoteViewPackets.Sections::new);
        SGNetwork.clientbound(RemoteViewPackets.Heights.TYPE, RemoteViewPackets.Heights::new);
        SGNetwork.clientbound(RemoteViewPackets.BlockEntities.TYPE, RemoteViewPackets.BlockEntities::new);
        SGNetwork.clientbound(RemoteViewPackets.Entities.TYPE, RemoteViewPackets.Entities::new);
        SGNetwork.clientbound(RemoteViewPackets.Frame.TYPE, RemoteViewPackets.Frame::new);
        SGNetwork.clientbound(RemoteViewPackets.Own.TYPE, RemoteViewPackets.Own::new);
        SGNetwork.clientbound(RemoteViewPackets.End.TYPE, RemoteViewPackets.End::new);

        // MALP console and monitor state go down; console actions and drive input go up to
        // MalpLinks.
        SGNetwork.clientbound(MalpPayloads.ConsoleState.TYPE, MalpPayloads.ConsoleState::new);
        SGNetwork.serverbound(MalpPayloads.ConsoleAction.TYPE, MalpPayloads.ConsoleAction::new, MalpLinks::action);
        SGNetwork.serverbound(MalpPayloads.Drive.TYPE, MalpPayloads.Drive::new, MalpLinks::drive);
        SGNetwork.clientbound(MalpPayloads.ConsoleUse.TYPE, MalpPayloads.ConsoleUse::new);
        SGNetwork.clientbound(MalpPayloads.MonitorState.TYPE, MalpPayloads.MonitorState::new);
        SGNetwork.clientbound(MalpPayloads.ConfigState.TYPE, MalpPayloads.ConfigState::new);
        // Configurator apply and unpair go to MalpConfigurator, apart from the console path.
        SGNetwork.serverbound(MalpPayloads.ConfigApply.TYPE, MalpPayloads.ConfigApply::new, MalpConfigurator::apply);
        SGNetwork.serverbound(MalpPayloads.ConfigUnpair.TYPE, MalpPayloads.ConfigUnpair::new, MalpConfigurator::unpair);

        // Computer screens and notices go down; actions go to DialingComputers and configuration
        // to ComputerConfigurator.
        SGNetwork.clientbound(ComputerPayloads.Screen.TYPE, ComputerPayloads.Screen::new);
        SGNetwork.clientbound(ComputerPayloads.Notice.TYPE, ComputerPayloads.Notice::new);
        SGNetwork.serverbound(ComputerPayloads.Action.TYPE, ComputerPayloads.Action::new, DialingComputers::action);
        SGNetwork.clientbound(ComputerPayloads.ConfigState.TYPE, ComputerPayloads.ConfigState::new);
        SGNetwork.serverbound(ComputerPayloads.ConfigApply.TYPE, ComputerPayloads.ConfigApply::new, ComputerConfigurator::apply);

        // Jumper handlers are methods on the payload records themselves, and only ShieldHit
        // travels downstream.
        SGNetwork.serverbound(JumperPayloads.Pods.TYPE, JumperPayloads.Pods::new, JumperPayloads.Pods::handle);
        SGNetwork.serverbound(JumperPayloads.Press.TYPE, JumperPayloads.Press::new, JumperPayloads.Press::handle);
        SGNetwork.serverbound(JumperPayloads.Computer.TYPE, JumperPayloads.Computer::new, JumperPayloads.Computer::handle);
        SGNetwork.serverbound(JumperPayloads.Fire.TYPE, JumperPayloads.Fire::new, JumperPayloads.Fire::handle);
        SGNetwork.serverbound(JumperPayloads.Target.TYPE, JumperPayloads.Target::new, JumperPayloads.Target::handle);
        SGNetwork.clientbound(JumperPayloads.ShieldHit.TYPE, JumperPayloads.ShieldHit::new);

        // The explorer has one downstream state and one upstream action handled by ExplorerDialer.
        SGNetwork.clientbound(ExplorerPayloads.State.TYPE, ExplorerPayloads.State::new);
        SGNetwork.serverbound(ExplorerPayloads.Action.TYPE, ExplorerPayloads.Action::new, ExplorerDialer::action);

        // Obelisk beam, state and fade go down; only Apply comes up, to ObeliskActions.
        SGNetwork.clientbound(ObeliskPayloads.Beam.TYPE, ObeliskPayloads.Beam::new);
        SGNetwork.clientbound(ObeliskPayloads.State.TYPE, ObeliskPayloads.State::new);
        SGNetwork.serverbound(ObeliskPayloads.Apply.TYPE, ObeliskPayloads.Apply::new, ObeliskActions::apply);
        SGNetwork.clientbound(ObeliskPayloads.Fade.TYPE, ObeliskPayloads.Fade::new);

        // Rings declare a single downstream type and no upstream handler.
        SGNetwork.clientbound(RingPayloads.Hold.TYPE, RingPayloads.Hold::new);

        // Shield consoles and city shields each pair a downstream state with an upstream action.
        SGNetwork.clientbound(ShieldPayloads.ConsoleState.TYPE, ShieldPayloads.ConsoleState::new);
        SGNetwork.serverbound(ShieldPayloads.ConsoleAction.TYPE, ShieldPayloads.ConsoleAction::new, ShieldConsoles::action);
        SGNetwork.clientbound(ShieldPayloads.CityState.TYPE, ShieldPayloads.CityState::new);
        SGNetwork.serverbound(ShieldPayloads.CityAction.TYPE, ShieldPayloads.CityAction::new, CityShieldActions::action);

        // Settings requests and edits go up to SettingsActions, while state and confirmations come
        // back down.
        SGNetwork.clientbound(SettingsPayloads.State.TYPE, SettingsPayloads.State::new);
        SGNetwork.clientbound(SettingsPayloads.Confirm.TYPE, SettingsPayloads.Confirm::new);
        SGNetwork.serverbound(SettingsPayloads.Request.TYPE, SettingsPayloads.Request::new, SettingsActions::request);
        SGNetwork.serverbound(SettingsPayloads.Edits.TYPE, SettingsPayloads.Edits::new, SettingsActions::edits);

        // SharedSettings.Packet is downstream only, with no upstream counterpart declared here.
        SGNetwork.clientbound(SharedSettings.Packet.TYPE, SharedSettings.Packet::new);
    }
}
