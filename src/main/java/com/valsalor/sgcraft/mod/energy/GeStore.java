package com.valsalor.sgcraft.mod.energy;

/// A store of Genetic Energy that can be drawn from.
public interface GeStore {

    /// @return how much Genetic Energy could be given right now
    double givable();

    /// Draw up to `amount` Genetic Energy out of the store.
    ///
    /// @param amount units wanted
    /// @return how much was actually taken out
    double give(double amount);
}
