package com.valsalor.sgcraft.mod.sound;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.registry.RegistrySink;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

/**
 * The mod's <em>sound events</em>, one mod-namespace sound event per clip.
 *
 * <ul>
 *   <li><b>Variable or fixed range.</b> Most gate clips are variable-range, so their reach
 *       follows the volume they are played at; the rest are fixed-range and always carry
 *       {@code RANGE} blocks.</li>
 *   <li><b>Big gates carry further.</b> {@link #volume(GateShape)} turns a gate's shape
 *       into a per-play volume; the bigger the shape's radius, the higher.</li>
 *   <li><b>Registry-driven.</b> Entries are defined as static fields and registered through
 *       {@link #register}, which keys each event at its own id.</li>
 * </ul>
 */
public final class SGSounds {

    /** The fixed attenuation range, in blocks, every gate sound is heard at, for the {@link GateShape#STANDARD} shape. */
    private static final float RANGE = 36.0F;

    /** A vanilla sound's own audible range at volume 1, in blocks — used to scale {@link #RANGE} into a volume. */
    private static final float VANILLA_RANGE = 16.0F;

    private SGSounds() {
    }

    private static SoundEvent create(String name) {
        // Variable-range events take their reach from the volume they are played at, which lets
        // volume(GateShape) stretch big gates' clips.
        return SoundEvent.createVariableRangeEvent(SGCraft.id(name));
    }

    /**
     * Create a <b>fixed-range</b> sound, heard out to {@link #RANGE} blocks. Used for clips
     * that must carry a set distance on their own, such as the teleport and the per-press
     * DHD clicks.
     */
    private static SoundEvent fixed(String name) {
        // The range is baked into the event, so the volume passed at play time does not widen how
        // far these clips are heard.
        return SoundEvent.createFixedRangeEvent(SGCraft.id(name), RANGE);
    }

    // The gate's dialing clips, split by dial style: Milky Way and Pegasus.
    public static final SoundEvent MILKY_WAY_ROLL = create("milkyway.gate_roll");
    public static final SoundEvent MILKY_WAY_CHEVRON_OUTGOING = create("milkyway.chevron_outgoing");
    public static final SoundEvent MILKY_WAY_CHEVRON_INCOMING = create("milkyway.chevron_incoming");
    public static final SoundEvent MILKY_WAY_OPEN = create("milkyway.gate_open");
    public static final SoundEvent MILKY_WAY_FAIL = create("milkyway.dial_fail");
    public static final SoundEvent PEGASUS_ROLL = create("pegasus.gate_roll");
    public static final SoundEvent PEGASUS_CHEVRON_OUTGOING = create("pegasus.chevron_outgoing");
    public static final SoundEvent PEGASUS_CHEVRON_INCOMING = create("pegasus.chevron_incoming");
    public static final SoundEvent PEGASUS_OPEN = create("pegasus.gate_open");
    public static final SoundEvent PEGASUS_FAIL = create("pegasus.dial_fail");

    // The event horizon's clip — style-agnostic and range-variable.
    public static final SoundEvent EVENT_HORIZON = create("event_horizon");

    // The gate's closing clip, also range-variable so the big tiers carry further.
    public static final SoundEvent CLOSE = create("gate_close");

    // The transport: a fixed-range (36 block) broadcast.
    public static final SoundEvent TELEPORT = fixed("teleport");

    // The DHD's per-press clicks — fixed-range, per dial style.
    public static final SoundEvent MILKY_WAY_DHD_PRESS = fixed("milkyway.dhd_press");
    public static final SoundEvent MILKY_WAY_DHD_DIAL = fixed("milkyway.dhd_dial");
    public static final SoundEvent PEGASUS_DHD_PRESS = fixed("pegasus.dhd_press");
    public static final SoundEvent PEGASUS_DHD_DIAL = fixed("pegasus.dhd_dial");

    // The iris: opening, closing and being hit. Range-variable.
    public static final SoundEvent IRIS_OPEN = create("iris_open");
    public static final SoundEvent IRIS_CLOSE = create("iris_close");
    public static final SoundEvent IRIS_HIT = create("iris_hit");

    // The shield's power-up / power-down.
    public static final SoundEvent SHIELD_UP = create("shield_up");
    public static final SoundEvent SHIELD_DOWN = create("shield_down");

    // The city shield's raise / lower.
    public static final SoundEvent CITY_SHIELD_UP = create("city_shield_up");
    public static final SoundEvent CITY_SHIELD_DOWN = create("city_shield_down");

    // The Ori dial clip.
    public static final SoundEvent ORI_DIAL = create("ori_dial");

    // A Zat'nik'tel shot — a fixed-range broadcast.
    public static final SoundEvent ZAT_FIRE = fixed("zat_fire");

    // The obelisk's beam — a fixed-range broadcast. The registered name stays `asgard_beam`.
    public static final SoundEvent OBELISK_BEAM = fixed("asgard_beam");

    // The ring transport.
    public static final SoundEvent RING_TRANSPORT = create("ring_transport");

    // The generator's hum — a fixed-range broadcast, so it carries the same ~36 blocks.
    public static final SoundEvent GENERATOR_HUM = fixed("naquadah_generator_hum");

    // The malfunction clip.
    public static final SoundEvent MALFUNCTION = create("malfunction");

    // The computer's alarm — a fixed-range broadcast.
    public static final SoundEvent COMPUTER_ALARM = fixed("computer_alarm");

    // The computer's key press — a fixed-range broadcast.
    public static final SoundEvent COMPUTER_KEY = fixed("computer_key");

    // The big key press — a fixed-range broadcast, like the regular key's.
    public static final SoundEvent COMPUTER_KEY_BIG = fixed("computer_key_big");

    // The jumper's hum and power on / off — all fixed-range.
    public static final SoundEvent JUMPER_HUM = fixed("jumper_hum");
    public static final SoundEvent JUMPER_POWER_ON = fixed("jumper_power_on");
    public static final SoundEvent JUMPER_POWER_OFF = fixed("jumper_power_off");

    /** Every sound this mod defines — the registerable set. */
    private static final SoundEvent[] ALL = {
        MILKY_WAY_ROLL, MILKY_WAY_CHEVRON_OUTGOING, MILKY_WAY_CHEVRON_INCOMING, MILKY_WAY_OPEN, MILKY_WAY_FAIL,
        PEGASUS_ROLL, PEGASUS_CHEVRON_OUTGOING, PEGASUS_CHEVRON_INCOMING, PEGASUS_OPEN, PEGASUS_FAIL,
        EVENT_HORIZON, CLOSE, TELEPORT, MILKY_WAY_DHD_PRESS, MILKY_WAY_DHD_DIAL, PEGASUS_DHD_PRESS, PEGASUS_DHD_DIAL,
        IRIS_OPEN, IRIS_CLOSE, IRIS_HIT, SHIELD_UP, SHIELD_DOWN, CITY_SHIELD_UP, CITY_SHIELD_DOWN, ORI_DIAL,
        GENERATOR_HUM, OBELISK_BEAM, ZAT_FIRE, RING_TRANSPORT, MALFUNCTION, COMPUTER_ALARM, COMPUTER_KEY,
        COMPUTER_KEY_BIG, JUMPER_HUM, JUMPER_POWER_ON, JUMPER_POWER_OFF
    };

    /**
     * The per-play volume for a gate of {@code shape}: at least the fixed {@link #RANGE}
     * reach, growing by one block per block of radius beyond the {@link GateShape#STANDARD}
     * gate's.
     */
    public static float volume(GateShape shape) {
        // With the standard shape the extra is 0, so the volume is 36 / 16 = 2.25; a shape whose
        // radius is 4 blocks larger gives 40 / 16 = 2.5. Smaller shapes are clamped to 0 extra and
        // never drop below 2.25.
        int extra = Math.max(0, shape.radius() - GateShape.STANDARD.radius());
        // The volume is divided by the vanilla range because a variable-range event's reach is
        // that range multiplied by the volume played, so this volume reaches RANGE + extra blocks.
        return (RANGE + extra) / VANILLA_RANGE;
    }

    /**
     * Register every sound event, keyed at its own id.
     */
    public static void register(RegistrySink<SoundEvent> sink) {
        // Only the sounds listed in ALL are registered, so a new field that is left out of that
        // array is never registered.
        for (SoundEvent sound : ALL) {
            // Each sound is keyed at the same id it was created with, so the registry key always
            // matches the sound's location.
            sink.register(ResourceKey.create(Registries.SOUND_EVENT, sound.location()), sound);
        }
    }

    /** The gate roll clip matching {@code style} (Milky Way or Pegasus). */
    public static SoundEvent roll(DialStyle style) {
        // Any style other than PEGASUS falls back to the Milky Way clip, and so does null, because
        // the comparison is ==.
        return style == DialStyle.PEGASUS ? PEGASUS_ROLL : MILKY_WAY_ROLL;
    }

    /** The gate chevron clip for {@code style}; {@code outgoing} picks the dialing-out variant over the incoming one. */
    public static SoundEvent chevron(DialStyle style, boolean outgoing) {
        // As in roll, every style but PEGASUS takes the Milky Way pair.
        if (style == DialStyle.PEGASUS) return outgoing ? PEGASUS_CHEVRON_OUTGOING : PEGASUS_CHEVRON_INCOMING;
        return outgoing ? MILKY_WAY_CHEVRON_OUTGOING : MILKY_WAY_CHEVRON_INCOMING;
    }

    /** The gate-open clip matching {@code style} (Milky Way or Pegasus). */
    public static SoundEvent open(DialStyle style) {
        return style == DialStyle.PEGASUS ? PEGASUS_OPEN : MILKY_WAY_OPEN;
    }

    /** The DHD per-press click for {@code style} — the dial click when {@code center}, else the press click. */
    public static SoundEvent dhdPress(DialStyle style, boolean center) {
        // The outer choice is the style and the inner choice is center; any non-PEGASUS style gets
        // the Milky Way clicks.
        return style == DialStyle.PEGASUS ? (center ? PEGASUS_DHD_DIAL : PEGASUS_DHD_PRESS) : (center ? MILKY_WAY_DHD_DIAL : MILKY_WAY_DHD_PRESS);
    }

    /** The fail-dial clip matching {@code style} (Milky Way or Pegasus). */
    public static SoundEvent fail(DialStyle style) {
        // Any style other than PEGASUS falls back to the Milky Way clip.
        return style == DialStyle.PEGASUS ? PEGASUS_FAIL : MILKY_WAY_FAIL;
    }
}
