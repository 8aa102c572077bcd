package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.tool.ToolActions;
import com.valsalor.sgcraft.mod.zpm.ZpmSources;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerData;

/** What the stargate base does when a player opens it. */
public final class GateBaseActions {

    /** How many ticks the sampled ZPM values are reused before being read again. */
    private static final long LOOK_TICKS = 20;

    private GateBaseActions() {}

    /**
     * Opens the base's menu when the player may configure the gate and the base has something to
     * show, then sends the player the gate's info along with the menu id, if any.
     */
    public static void open(ServerPlayer player, BlockPos pos) {
        var gate = SGCraftApi.get()
                .stargates()
                .at(GlobalPos.of(player.level().dimension(), pos));
        if (gate.isEmpty()
                || !(player.level().getBlockEntity(gate.get().position().pos())
                        instanceof StargateBaseBlockEntity base)) {
            return;
        }

        int menu = GateBaseInfo.NO_MENU;

        // The menu edits the base's own containers.
        if ((!base.orientation().isFlat() || base.takesZpms())
                && gate.get().access().allows(ToolActions.cause(player), GateRight.CONFIGURE)) {
            var data = data(gate.get(), base);

            OptionalInt id = player.openMenu(new SimpleMenuProvider(
                    (sync, inventory, unused) ->
                    new GateBaseMenu(sync, inventory, base.camouflage(), base.zpms(), data),
                    Component.translatableWithFallback("screen.sgcraft.gate_base", "Stargate Address")));
            // Left as NO_MENU when the menu failed to open, and the info is sent anyway.
            if (id.isPresent()) {
                menu = id.getAsInt();
            }
        }

        SGNetwork.send(player, new GateBaseInfo(menu, ToolActions.info(player, gate.get())));
    }

    /**
     * The synced data of the menu: the flags in slot 0, the ZPM count in slot 1 and the stored
     * units in slots 2-4 as 16-bit parts. The ZPM values are sampled at most every
     * {@link #LOOK_TICKS} ticks and only when the base takes ZPMs.
     */
    private static ContainerData data(Stargate gate, StargateBaseBlockEntity base) {
        return new ContainerData() {

            // Starting at Long.MIN_VALUE makes the first non-flag read sample the ZPMs.
            private long looked = Long.MIN_VALUE;
            private int count;
            private long units;

            @Override
            public int get(int slot) {
                if (slot == GateBaseMenu.FLAGS) {
                    return (base.takesZpms() ? GateBaseMenu.TAKES_ZPMS : 0)
                            | (base.orientation().isFlat() ? 0 : GateBaseMenu.STANDING);
                }

                // Without a level the time stays 0, so after the first sample the values are not
                // read again.
                long now = base.getLevel() == null ? 0 : base.getLevel().getGameTime();

                // A base that does not take ZPMs keeps count and units at 0.
                if ((looked == Long.MIN_VALUE || now - looked >= LOOK_TICKS) && base.takesZpms()) {
                    looked = now;
                    count = ZpmSources.count(gate);
                    units = ZpmSources.stored(gate);
                }

                return switch (slot) {
                    case GateBaseMenu.COUNT -> count;
                    // Slots 2, 3 and 4 take bits 0-15, 16-31 and 32-47 of the units; higher bits
                    // are not sent.
                    default -> (int) ((units >>> ((slot - GateBaseMenu.UNITS) * 16)) & 0xFFFF);
                };
            }

            @Override
            public void set(int slot, int value) {}

            @Override
            public int getCount() {
                return GateBaseMenu.DATA;
            }
        };
    }
}
