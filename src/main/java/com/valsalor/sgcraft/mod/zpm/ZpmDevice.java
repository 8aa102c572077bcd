package com.valsalor.sgcraft.mod.zpm;

/** The kinds of device that run on Zero Point Modules, each with a number of module slots.
 *  <p>
 *  The devices differ in <em>efficiency</em>: the hub up-converts energy out of the modules it
 *  holds, while the console and the cart are the same one-slot tank.
 */
public enum ZpmDevice {

    /** Single slot; no conversion. */
    CONSOLE(1),
    /** Single slot; no conversion. */
    CART(1),
    /** Three slots; conversion grows with the modules charged. */
    HUB(3);

    private final int slots;

    ZpmDevice(final int slots) {
        this.slots = slots;
    }

    public int slots() {
        return this.slots;
    }

    /** Multiplier on stored energy: for the hub, the number of modules still charged (at least one);
     *  a one-slot tank passes its store through unchanged. */
    public int efficiency(final int loaded) {
        // Example: a hub with two charged modules delivers twice its stored energy; with none it
        // still reports 1.
        return this == HUB ? Math.max(1, loaded) : 1;
    }
}
