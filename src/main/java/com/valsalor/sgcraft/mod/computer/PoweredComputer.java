package com.valsalor.sgcraft.mod.computer;

/**
 * A computer that needs power to run.
 */
public interface PoweredComputer {

    ComputerPower power();

    void setOn(boolean on);

    /**
     * @return whether the computer is running
     */
    default boolean running() {
        // Running depends on supply as well as the switch, so it can be false right after
        // setOn(true).
        return power().running();
    }
}
