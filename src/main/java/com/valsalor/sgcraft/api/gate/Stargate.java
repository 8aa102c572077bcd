package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.GateAccess;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.energy.GateEnergy;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletionStage;

import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;

/** The primary gate interface. */
public interface Stargate {

    GlobalPos position();

    FrontAndTop orientation();

    Holder<GateType> type();

    GateSize size();

    int chevrons();

    boolean exists();

    GateState state();

    Optional<Connection> connection();

    Optional<Iris> iris();

    GateEnergy energy();

    GateAccess access();

    /** The property's value, or `Optional.empty()` when it has none. */
    <T> Optional<T> get(GateProperty<T> property);

    /** The owning player, if any. */
    Optional<UUID> owner();

    ActionResult setOwner(Optional<UUID> owner, Cause cause);

    /** Dials {@code address} with {@link DialMode#STANDARD}. */
    default CompletionStage<DialResult> dial(final Address address, final Cause cause) {
        return this.dial(address, DialMode.STANDARD, cause);
    }

    /**
     * Completes later, so callers must not assume the gate state has changed when this returns.
     */
    CompletionStage<DialResult> dial(Address address, DialMode mode, Cause cause);

    CompletionStage<DialResult> dial(GlobalPos target, Cause cause);

    /** Engages a single symbol. */
    ActionResult engage(Symbol symbol, Cause cause);

    List<Symbol> engaged();

    /** Dials the symbols engaged so far. */
    CompletionStage<DialResult> dialEngaged(Cause cause);

    ActionResult disconnect(Cause cause);

    /** Sets a property. */
    <T> ActionResult set(GateProperty<T> property, T value, Cause cause);

    /** Removes a property. */
    ActionResult remove(GateProperty<?> property, Cause cause);

    /** Converts the gate to another style. */
    ActionResult setType(GateType type, Cause cause);

    /**
     * Overload of setType taking a registry holder instead of a type instance.
     */
    ActionResult setType(Holder<GateType> type, Cause cause);

    ActionResult setChevrons(int chevrons, Cause cause);

    ActionResult setOrientation(FrontAndTop orientation, Cause cause);

    /** Places this gate's fixtures. */
    ActionResult placeFixtures(FixtureBuffer fixtures, PlacementMode mode, Cause cause);
}
