package com.valsalor.sgcraft.mod.energy;

/// A Forge Energy store as a machine sees it, with amounts kept as longs.
public interface FeSink {

    /// The true amount of FE held.
    ///
    /// @return FE
    long feAmount();

    /// The true capacity, which may exceed what a neighbour is told.
    ///
    /// @return FE
    long feLimit();

    /// Add up to `amount` FE.
    ///
    /// @param amount how much FE is offered
    /// @param simulate whether to leave the buffer untouched
    /// @return what was added
    long insertFe(long amount, boolean simulate);

    /// The stored amount, kept with fractions.
    ///
    /// @return the amount
    double stored();

    /// Set the stored amount.
    ///
    /// @param amount FE
    void setStored(double amount);
}
