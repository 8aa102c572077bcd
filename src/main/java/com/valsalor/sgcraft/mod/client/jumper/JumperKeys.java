/*
 * Declares the puddle jumper's key bindings in one shared category, each with a translation key
 * and a default key code. JumperControls polls them on the client: most are taps whose queued
 * clicks are drained and sent to the server as presses. DESCEND is instead read as held.
 */
package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.SGCraft;

import net.minecraft.client.KeyMapping;

public final class JumperKeys {
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(SGCraft.id("puddle_jumper"));

    /** Held to descend. */
    public static final KeyMapping DESCEND = new KeyMapping(
            "key.sgcraft.jumper_descend", 226, CATEGORY);
    /**
     * HEADLIGHTS, POWER, PODS and DOOR are drained in JumperControls.input and each sends a Press
     * for the matching button.
     */
    public static final KeyMapping HEADLIGHTS = new KeyMapping(
            "key.sgcraft.jumper_headlights", 11, CATEGORY);
    public static final KeyMapping POWER = new KeyMapping(
            "key.sgcraft.jumper_power", 12, CATEGORY);
    public static final KeyMapping PODS = new KeyMapping(
            "key.sgcraft.jumper_pods", 21, CATEGORY);
    public static final KeyMapping DOOR = new KeyMapping(
            "key.sgcraft.jumper_door", 10, CATEGORY);

    // The weapons: arm toggles them, target cycles the lock, fire shoots at
    // the locked target.
    public static final KeyMapping ARM = new KeyMapping(
            "key.sgcraft.jumper_arm", 28, CATEGORY);
    /**
     * Presses while unarmed are consumed and dropped, not saved for later.
     */
    public static final KeyMapping TARGET = new KeyMapping(
            "key.sgcraft.jumper_target", 29, CATEGORY);
    /**
     * Each press sends the locked target's id, or -1 when nothing is locked.
     */
    public static final KeyMapping FIRE = new KeyMapping(
            "key.sgcraft.jumper_fire", 25, CATEGORY);
    /**
     * Sent only for the weapons operator; for any other rider the clicks are swallowed.
     */
    public static final KeyMapping FRIENDLY_FIRE = new KeyMapping(
            "key.sgcraft.jumper_friendly_fire", 17, CATEGORY);

    /**
     * Drained each client tick while seated, sending a Computer payload.
     */
    public static final KeyMapping COMPUTER = new KeyMapping(
            "key.sgcraft.jumper_computer", 14, CATEGORY);
    /**
     * SHIELD and CLOAK follow the same press path as the headlights.
     */
    public static final KeyMapping SHIELD = new KeyMapping(
            "key.sgcraft.jumper_shield", 13, CATEGORY);
    public static final KeyMapping CLOAK = new KeyMapping(
            "key.sgcraft.jumper_cloak", 27, CATEGORY);

    private JumperKeys() {}
}
