package com.valsalor.sgcraft.mod.zpm;

import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.GateShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The energy a gate draws from ZPMs: charged ZPMs in a supergate base's own ZPM slots, plus loaded
 * {@link ZpmDeviceBlockEntity}s in the gate's world, either within {@link ZpmSettings#searchRange()} or linked to the
 * gate. Each gate seeks ZPMs on its own: a device's stored energy is available to every gate that reaches it.
 */
public final class ZpmSources implements EnergySourceProvider {

    @Override
    public List<EnergySource> sourcesFor(final Stargate gate) {
        final List<EnergySource> sources = new ArrayList<>();

        final StargateBaseBlockEntity base = ZpmSources.base(gate).orElse(null);
        // Only added when the base already holds a charged ZPM; the charged list is re-read on
        // each call so swapped stacks are seen.
        if (base != null && !Zpms.charged(base.zpms()).isEmpty()) sources.add(new EnergySource() {

            @Override
            public long available() {
                return Zpms.available(Zpms.charged(base.zpms()));
            }

            @Override
            public long draw(final long requested, final boolean simulate) {
                // A simulation only caps the request by what is available and changes no stack.
                if (simulate) return Math.max(0, Math.min(requested, this.available()));

                final long given = Zpms.drawEnergy(Zpms.charged(base.zpms()), requested);
                base.zpms().setChanged();
                // Pushes the drained energy to players viewing the base's ZPM slots.
                Zpms.showViewers(base.getLevel(), base.zpms());
                return given;
            }
        });

        for (final ZpmDeviceBlockEntity device: ZpmSources.devices(gate))
            sources.add(new EnergySource() {

                @Override
                public long available() {
                    // A device removed after this list was built supplies nothing rather than
                    // failing.
                    return device.isRemoved() ? 0 : device.available();
                }

                @Override
                public long draw(final long requested, final boolean simulate) {
                    return device.isRemoved() ? 0 : device.draw(requested, simulate);
                }
            });

        return sources;
    }

    /** The loaded ZPM devices holding ZPMs, within range of the gate or linked to it, nearest the gate first. */
    public static List<ZpmDeviceBlockEntity> devices(final Stargate gate) {
        final Optional<ServerLevel> level = ZpmSources.level(gate);
        final List<ZpmDeviceBlockEntity> devices = new ArrayList<>();
        if (level.isEmpty()) return devices;

        final BlockPos base = gate.position().pos();
        final int reach = ZpmSettings.current().searchRange();
        // Scans a cube reaching searchRange in every direction; at range 6 that is 13³ = 2197
        // positions.
        for (final BlockPos pos: BlockPos.betweenClosed(base.offset(-reach, -reach, -reach), base.offset(reach, reach, reach)))
            if (level.get().isLoaded(pos) && level.get().getBlockEntity(pos) instanceof ZpmDeviceBlockEntity device && device.loaded() > 0)
                devices.add(device);

        // Devices linked to the gate, anywhere in the gate's own world
        for (final GlobalPos linked: ZpmLinks.devicesOf(level.get().getServer(), gate.position()))
            if (linked.dimension().equals(level.get().dimension()) && level.get().isLoaded(linked.pos()) && level.get().getBlockEntity(linked.pos()) instanceof ZpmDeviceBlockEntity device && device.loaded() > 0 && !devices.contains(device))
                devices.add(device);

        // Nearest first by squared distance, so gates drain close devices before far ones.
        devices.sort(Comparator.comparingDouble(device -> device.getBlockPos().distSqr(base)));
        return devices;
    }

    /** The loaded base block entity of a supergate, if any. */
    public static Optional<StargateBaseBlockEntity> base(final Stargate gate) {
        if (!ZpmSources.supergate(gate)) return Optional.empty();
        return ZpmSources.level(gate)
                .filter(level -> level.isLoaded(gate.position().pos()))
                .map(level -> level.getBlockEntity(gate.position().pos()))
                .filter(StargateBaseBlockEntity.class::isInstance)
                .map(StargateBaseBlockEntity.class::cast);
    }

    /** The ZPMs powering the gate, across its base slots and devices. */
    public static int count(final Stargate gate) {
        int count = ZpmSources.base(gate).map(base -> Zpms.charged(base.zpms()).size()).orElse(0);
        for (final ZpmDeviceBlockEntity device: ZpmSources.devices(gate)) count += device.loaded();
        return count;
    }

    /** The Gate Energy the gate's ZPMs hold. */
    public static long stored(final Stargate gate) {
        long units = ZpmSources.base(gate).map(base -> Zpms.available(Zpms.charged(base.zpms()))).orElse(0L);
        for (final ZpmDeviceBlockEntity device: ZpmSources.devices(gate)) units += device.stored();
        return units;
    }

    /** Whether the gate is larger than a standard one; only such a gate's base draws on its own ZPM slots. */
    public static boolean supergate(final Stargate gate) {
        return gate.size().radius() > GateShape.STANDARD.radius();
    }

    private static Optional<ServerLevel> level(final Stargate gate) {
        return SGServer.current().map(s -> s.server().getLevel(gate.position().dimension()));
    }
}
