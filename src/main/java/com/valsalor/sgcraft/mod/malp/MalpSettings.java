/*
 * Holds the MALP tunables as an immutable record, with DEFAULTS as the fallback values and CODEC
 * to read and write them by key name. Every CODEC field is optional, so a config that omits a key
 * takes that value from DEFAULTS. current() picks the running server's copy when one exists and
 * the shared settings otherwise. The with methods return a copy that differs in one field.
 */
package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Tunables for the MALP. */
public record MalpSettings(
    long batteryCapacity,
    double powerUnitChargeRate,
    double chargerChargeRate,
    double idleDrain,
    double driveDrain,
    int signalRange,
    int lingerTicks,
    boolean consoleDamageInterrupts,
    int consoleSpectators,
    int spectatorRange,
    double tabletDrain
) {

  /**
   * Battery 12500, both charge rates 12.5, idle drain 0.125, drive drain 1.25, signal range 256,
   * linger 600 ticks, damage interrupts on, 8 spectators, spectator range 16, tablet drain 0.025.
   */
  public static final MalpSettings DEFAULTS =
      new MalpSettings(12500, 12.5, 12.5, 0.125, 1.25, 256, 600, true, 8, 16, 0.025);

  /**
   * Fields must appear in the record's component order, because apply passes them positionally to
   * the constructor. console_spectators must lie in 0 to 64 and spectator_range in 1 to 64, or
   * decoding reports an error. These ranges are checked only on decode, not through the
   * constructor or the with methods.
   */
  public static final Codec<MalpSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
      Codec.LONG.optionalFieldOf("battery_capacity", DEFAULTS.batteryCapacity).forGetter(MalpSettings::batteryCapacity),
      Codec.DOUBLE.optionalFieldOf("power_unit_charge_rate", DEFAULTS.powerUnitChargeRate).forGetter(MalpSettings::powerUnitChargeRate),
      Codec.DOUBLE.optionalFieldOf("charger_charge_rate", DEFAULTS.chargerChargeRate).forGetter(MalpSettings::chargerChargeRate),
      Codec.DOUBLE.optionalFieldOf("idle_drain", DEFAULTS.idleDrain).forGetter(MalpSettings::idleDrain),
      Codec.DOUBLE.optionalFieldOf("drive_drain", DEFAULTS.driveDrain).forGetter(MalpSettings::driveDrain),
      Codec.INT.optionalFieldOf("signal_range", DEFAULTS.signalRange).forGetter(MalpSettings::signalRange),
      Codec.INT.optionalFieldOf("linger_ticks", DEFAULTS.lingerTicks).forGetter(MalpSettings::lingerTicks),
      Codec.BOOL.optionalFieldOf("console_damage_interrupts", DEFAULTS.consoleDamageInterrupts).forGetter(MalpSettings::consoleDamageInterrupts),
      Codec.intRange(0, 64).optionalFieldOf("console_spectators", DEFAULTS.consoleSpectators).forGetter(MalpSettings::consoleSpectators),
      Codec.intRange(1, 64).optionalFieldOf("spectator_range", DEFAULTS.spectatorRange).forGetter(MalpSettings::spectatorRange),
      Codec.DOUBLE.optionalFieldOf("tablet_drain", DEFAULTS.tabletDrain).forGetter(MalpSettings::tabletDrain)
  ).apply(i, MalpSettings::new));

  /** Energy each naquadah grants: the running server's config value, or the config default. */
  public static double naquadahEnergy() {
    // Reads the config on every call, so a server starting or stopping changes the result. With no
    // server, the value comes from SGConfig.DEFAULTS rather than from the shared settings.
    return SGServer.current().map(server -> server.config().energyPerNaquadah())
        .orElse(SGConfig.DEFAULTS.energyPerNaquadah());
  }

  /** The live settings: the server's when one is running, the shared settings otherwise. */
  public static MalpSettings current() {
    // orElseGet looks up SharedSettings only when no server is present.
    return SGServer.current().map(server -> server.config().malp()).orElseGet(SharedSettings::malp);
  }

  /**
   * Copies every other component unchanged, so callers must keep the returned record.
   */
  public MalpSettings withConsoleDamageInterrupts(final boolean consoleDamageInterrupts) {
    return new MalpSettings(this.batteryCapacity, this.powerUnitChargeRate,
        this.chargerChargeRate, this.idleDrain, this.driveDrain, this.signalRange,
        this.lingerTicks, consoleDamageInterrupts, this.consoleSpectators,
        this.spectatorRange, this.tabletDrain);
  }

  public MalpSettings withConsoleSpectators(final int consoleSpectators) {
    return new MalpSettings(this.batteryCapacity, this.powerUnitChargeRate,
        this.chargerChargeRate, this.idleDrain, this.driveDrain, this.signalRange,
        this.lingerTicks, this.consoleDamageInterrupts, consoleSpectators, this.spectatorRange,
        this.tabletDrain);
  }

  public MalpSettings withSpectatorRange(final int spectatorRange) {
    return new MalpSettings(this.batteryCapacity, this.powerUnitChargeRate,
        this.chargerChargeRate, this.idleDrain, this.driveDrain, this.signalRange,
        this.lingerTicks, this.consoleDamageInterrupts, this.consoleSpectators, spectatorRange,
        this.tabletDrain);
  }

  public MalpSettings withTabletDrain(final double tabletDrain) {
    return new MalpSettings(this.batteryCapacity, this.powerUnitChargeRate,
        this.chargerChargeRate, this.idleDrain, this.driveDrain, this.signalRange,
        this.lingerTicks, this.consoleDamageInterrupts, this.consoleSpectators, this.spectatorRange,
        tabletDrain);
  }
}
