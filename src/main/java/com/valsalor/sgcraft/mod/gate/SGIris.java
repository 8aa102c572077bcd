package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.IrisType;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/**
 * One gate's iris. State is stored in the gate's saved data as a state name plus the tick the
 * current movement began; the aperture is derived from those.
 *
 * <p>A raised shield draws energy every tick it is raised. {@link #canRaise()} refuses to raise
 * a shield that cannot be paid for, and a shield that can no longer be paid for lowers itself.</p>
 */
public final class SGIris implements Iris {

    /** Ticks for a non-shield iris to open or close. */
    public static final int MOVE_TICKS = 70;

    /** Ticks for a shield to raise or lower. */
    public static final int SHIELD_TICKS = 10;

    /**
     * These keys live in the gate's shared saved compound, so they must not clash with other keys
     * stored there.
     */
    private static final String STATE = "iris_state";
    private static final String SINCE = "iris_since";
    private static final String BEFORE = "iris_before";

    /** Sub-energy owed carried between ticks, so a fractional draw is not rounded away. */
    private static final String OWED = "shield_owed";

    private final SGStargate gate;

    SGIris(SGStargate gate) {
        this.gate = gate;
    }

    @Override
    public ResourceKey<IrisType> type() {
        // A gate with no iris property reports the metal type.
        return this.gate.get(GateProperties.IRIS).orElse(IrisTypes.METAL);
    }

    @Override
    public IrisState state() {
        return stateOf(this.gate.saved());
    }

    /** When the current movement began. */
    long since() {
        // Zero when nothing is stored, which makes a moving state read as already finished.
        return this.gate.saved().getLongOr(SINCE, 0L);
    }

    /** How many ticks a move takes for the given iris type. */
    public static int moveTicks(ResourceKey<IrisType> type) {
        return isShield(type) ? SHIELD_TICKS : MOVE_TICKS;
    }

    /** A shield lowers; anything else retracts. One distinction, made in one place. */
    public static boolean isShield(ResourceKey<IrisType> type) {
        return type.identifier().equals(IrisTypes.SHIELD.identifier());
    }

    /** The shield label for each iris state. */
    public static Component shieldText(IrisState state) {
        return switch (state) {
            case CLOSED  -> Component.translatableWithFallback("screen.sgcraft.shield.active", "Shield Active");
            case CLOSING -> Component.translatableWithFallback("screen.sgcraft.shield.raising", "Raising Shield...");
            case OPENING -> Component.translatableWithFallback("screen.sgcraft.shield.lowering", "Lowering Shield...");
            case OPEN    -> Component.translatableWithFallback("screen.sgcraft.shield.inactive", "Shield Inactive");
        };
    }

    /** Reads the stored iris state; missing or unknown values read as open. */
    static IrisState stateOf(CompoundTag state) {
        // A stored name that no longer matches any constant is read as OPEN instead of failing.
        return state.getString(STATE).flatMap(name -> {
            try {
                return Optional.of(IrisState.valueOf(name));
            } catch (IllegalArgumentException ignored) {
                return Optional.<IrisState>empty();
            }
        }).orElse(IrisState.OPEN);
    }

    /** 1 = fully open, 0 = fully closed, at {@code now}. A moving state is the movement's fraction. */
    public static float aperture(ResourceKey<IrisType> type, IrisState state, long since, double now) {
        // Progress of the current move, clamped so that a time before `since` or past the end
        // stays in 0..1.
        double t = Math.max(0.0, Math.min(1.0, (now - since) / moveTicks(type)));
        return switch (state) {
            case CLOSED  -> 0.0F;
            case CLOSING -> (float) (1.0 - t);
            case OPENING -> (float) t;
            case OPEN    -> 1.0F;
        };
    }

    /** Whether the iris is shut enough to seal a wormhole, RIGHT NOW. */
    public boolean blocks() {
        // At exactly half closed the iris already counts as blocking.
        return aperture(this.type(), this.state(), this.since(), this.gate.now()) <= 0.5F;
    }

    @Override
    public ActionResult open(Cause cause) {
        return move(IrisState.OPEN, IrisState.OPENING, cause);
    }

    @Override
    public ActionResult close(Cause cause) {
        return move(IrisState.CLOSED, IrisState.CLOSING, cause);
    }

    private ActionResult move(IrisState target, IrisState moving, Cause cause) {
        // With no iris fitted, nothing can move, whatever the cause.
        if (!this.gate.exists() || this.gate.get(GateProperties.IRIS).isEmpty()) {
            return ActionResult.NOT_POSSIBLE;
        }
        IrisState now = this.state();
        // Repeating a request that is already done or under way changes nothing, and no event
        // fires.
        if (now == target || now == moving) {
            return ActionResult.NO_CHANGE;
        }
        if (!this.gate.access().allows(cause, GateRight.IRIS)) {
            return ActionResult.DENIED;
        }
        boolean shield = isShield(this.type());
        // A shield that cannot be paid for cannot be raised.
        if (shield && target == IrisState.CLOSED && !this.canRaise()) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!SGEventBus.get().allows(new SGEvents.IrisPre(cause, this.gate, this, target))) {
            return ActionResult.CANCELED;
        }
        // Continue from wherever it actually is. Re-stamping `since` to now on a mid-travel
        // reversal would teleport the door to the wrong end before it eases the other way.
        float aperture = aperture(this.type(), now, this.since(), this.gate.now());
        // The distance already covered toward the target; for example, an aperture of 0.3 while
        // heading to OPEN means 0.3 of the travel is done.
        float travelled = target == IrisState.OPEN ? aperture : 1.0F - aperture;
        // `since` is set back by the travelled share, so a 0.3 share of a 70-tick move starts 21
        // ticks in the past.
        long since = this.gate.now() - Math.round(travelled * moveTicks(this.type()));
        this.set(moving, since);
        if (shield) {
            this.gate.play(target == IrisState.OPEN ? SGSounds.SHIELD_DOWN : SGSounds.SHIELD_UP);
        } else {
            this.gate.play(target == IrisState.OPEN ? SGSounds.IRIS_OPEN : SGSounds.IRIS_CLOSE);
        }
        // Reported after the state is saved, so listeners see the new moving state.
        this.gate.stargates().moving(this.gate, cause);
        return ActionResult.DONE;
    }

    /**
     * Charges a raised shield for this tick and advances an in-flight movement. A shield that
     * cannot be paid for is lowered. Returns {@code false} while a movement is still under way or
     * the shield was just lowered, otherwise whether no shield is raised.
     */
    boolean tick(Cause cause) {
        boolean raised = this.shieldRaised();
        // Payment is checked before movement, so an unpaid shield starts lowering in this same
        // tick.
        if (raised && !this.payForShield()) {
            this.lower(cause);
            return false;
        }
        IrisState now = this.state();
        if (now != IrisState.OPENING && now != IrisState.CLOSING) {
            return !raised;
        }
        // The move finishes only once its full duration has passed since `since`.
        if (this.gate.now() - this.since() < moveTicks(this.type())) {
            return false;
        }
        IrisState done = now == IrisState.OPENING ? IrisState.OPEN : IrisState.CLOSED;
        // The finished state is stamped with the current time.
        this.set(done, this.gate.now());
        SGEventBus.get().post(new SGEvents.IrisPost(cause, this.gate, this, done));
        return !raised;
    }

    /** A shield that is closing or fully closed is raised, and is the only shield that costs. */
    public boolean shieldRaised() {
        IrisState now = this.state();
        return this.gate.get(GateProperties.IRIS).map(SGIris::isShield).orElse(false)
            && (now == IrisState.CLOSING || now == IrisState.CLOSED);
    }

    /** Whether the gate has the energy one tick of holding the shield costs. */
    public boolean canRaise() {
        // Only the configured per-tick cost, rounded up, must be available; owed energy carried
        // from earlier ticks is not counted.
        return !this.drawsEnergy() || this.gate.energy().available() >= Math.ceil(this.energyPerTick());
    }

    /** Only when the gate requires power does the shield draw energy. */
    private boolean drawsEnergy() {
        // Gates with no power setting are treated as needing power.
        return this.gate.get(GateProperties.REQUIRES_POWER).orElse(true);
    }

    /** Configured shield energy per tick, never negative. */
    private double energyPerTick() {
        return Math.max(0.0, this.gate.stargates().config().options().shields().gateEnergyPerTick());
    }

    /**
     * Accrues the tick's cost and pays whole units. Returns {@code false} when the gate cannot
     * cover it. The fractional remainder is carried rather than rounded away, so 0.5 per tick is
     * 0.5 per tick and not zero.
     */
    private boolean payForShield() {
        if (!this.drawsEnergy()) {
            return true;
        }
        // For example, at 0.5 per tick the first tick owes 0.5 and pays nothing; the second owes
        // 1.0, pays 1 and carries 0.
        double owed = this.gate.saved().getDoubleOr(OWED, 0.0) + this.energyPerTick();
        long whole = (long) Math.floor(owed);
        // If the payment fails, the owed value is not saved, so the same amount is owed again on
        // the next try.
        if (whole > 0 && !this.gate.energy().pay(whole)) {
            return false;
        }
        CompoundTag state = this.gate.saved();
        state.putDouble(OWED, owed - whole);
        this.gate.setSaved(state);
        return true;
    }

    /** Power ran out with the shield raised: start lowering it from where it is. */
    private void lower(Cause cause) {
        float aperture = aperture(this.type(), this.state(), this.since(), this.gate.now());
        // Since a shield counts as opening, an aperture of 0.4 dates the start 4 of the 10 shield
        // ticks back.
        this.set(IrisState.OPENING, this.gate.now() - Math.round(aperture * moveTicks(this.type())));
        this.gate.play(SGSounds.SHIELD_DOWN);
    }

    /** Start a fitted iris OPEN. */
    void fitted() {
        this.set(IrisState.OPEN, this.gate.now());
    }

    /** Clears all stored iris state from the gate. */
    void removed() {
        CompoundTag state = this.gate.saved();
        state.remove(STATE);
        state.remove(SINCE);
        state.remove(BEFORE);
        state.remove(OWED);
        this.gate.setSaved(state);
    }

    /** Records whether the iris currently blocks, for {@link #restore(Cause)}. */
    void remember() {
        CompoundTag state = this.gate.saved();
        state.putBoolean(BEFORE, this.blocks());
        this.gate.setSaved(state);
    }

    /**
     * Consumes the remembered state and, if the iris was shut, the gate restores iris state and an
     * iris is fitted, closes it again.
     */
    void restore(Cause cause) {
        CompoundTag state = this.gate.saved();
        // A missing flag reads as open, so without an earlier remember() nothing is closed.
        boolean wasShut = state.getBooleanOr(BEFORE, false);
        // The flag is removed before anything is checked, so it applies at most once.
        state.remove(BEFORE);
        this.gate.setSaved(state);
        if (!wasShut || !this.gate.get(GateProperties.IRIS_RESTORES_STATE).orElse(false)) {
            return;
        }
        if (this.gate.get(GateProperties.IRIS).isPresent()) {
            // Closing goes through the normal close path, so access rights, energy and events
            // still apply.
            this.close(cause);
        }
    }

    private void set(IrisState state, long since) {
        CompoundTag nbt = this.gate.saved();
        nbt.putString(STATE, state.name());
        nbt.putLong(SINCE, since);
        this.gate.setSaved(nbt);
        // Every state change is saved and then synced, so clients render the same aperture.
        this.gate.sync();
    }

    @Override
    public String toString() {
        return "Iris[" + this.type().identifier() + ", " + this.state().name().toLowerCase(Locale.ROOT) + "]";
    }

    /** Key of the metal iris type in the iris type registry. */
    static ResourceKey<IrisType> metal() {
        return ResourceKey.create(SGCraftRegistries.IRIS_TYPE, IrisTypes.METAL.identifier());
    }
}
