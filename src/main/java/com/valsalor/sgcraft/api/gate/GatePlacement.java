/*
 * Describes one gate placement request as an immutable record, checked when it is built. The
 * canonical constructor rejects null parts, fewer than one chevron and a negative search radius.
 * It also copies the fixture buffer, and the accessor copies it again, so no outside code shares
 * the record's buffer. The Builder collects fields, fills size, mode and fixtures with defaults,
 * and ends in that same constructor, so every instance passes the same checks.
 */
package com.valsalor.sgcraft.api.gate;

import java.util.Objects;

import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;

/**
 * The placement to bring about: a selected gate, where and how.
 *
 * <p>The <em>fixtures</em> are the blocks the gate places at assembly; the record
 * keeps its own copy of them.</p>
 */
public record GatePlacement(GlobalPos position, FrontAndTop orientation,
                            GateType type, GateSize size, int chevrons,
                            PlacementMode mode, int searchRadius,
                            FixtureBuffer fixtures) {

    /**
     * The null checks run before the range checks, so a null part fails with a null-pointer error
     * even when the counts are also out of range. Copying the fixtures here means later edits to
     * the caller's buffer never reach the record.
     */
    public GatePlacement {
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(orientation, "orientation");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(size, "size");
        Objects.requireNonNull(mode, "mode");
        fixtures = Objects.requireNonNull(fixtures, "fixtures").copy();
        // The builder's chevron count defaults to 0, so calling build without chevrons(n) for some
        // n of at least 1 ends here with an IllegalArgumentException.
        if (chevrons < 1) {
            throw new IllegalArgumentException("A gate has at least 1 chevron, not " + chevrons);
        }
        if (searchRadius < 0) {
            throw new IllegalArgumentException("The search radius can't be negative: " + searchRadius);
        }
    }

    /**
     * Unwraps the holder with value() and hands off to the canonical constructor. A null holder
     * fails with the message "type" before any other check.
     */
    public GatePlacement(GlobalPos position, FrontAndTop orientation,
                         Holder<GateType> type, GateSize size, int chevrons,
                         PlacementMode mode, int searchRadius,
                         FixtureBuffer fixtures) {
        this(position, orientation, Objects.requireNonNull(type, "type").value(),
                size, chevrons, mode, searchRadius, fixtures);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The same order, aimed at another position.
     */
    public GatePlacement withPosition(GlobalPos position) {
        // Reads the field, not the copying accessor, and then passes through the canonical
        // constructor. That reruns every check and takes one fresh copy of the fixtures.
        return new GatePlacement(position, this.orientation, this.type, this.size,
                this.chevrons, this.mode, this.searchRadius, this.fixtures);
    }

    /**
     * A copy of the buffer — the placement keeps its own.
     */
    @Override
    public FixtureBuffer fixtures() {
        // Each call allocates a new buffer, so changes a caller makes to the result leave the
        // record unchanged.
        return this.fixtures.copy();
    }

    public static final class Builder {

        private GlobalPos position;
        private FrontAndTop orientation;
        private GateType type;
        private GateSize size = GateSize.STANDARD;
        /**
         * Unlike size and mode, this has no usable default.
         */
        private int chevrons;
        private PlacementMode mode = PlacementMode.ATTEMPT;
        /**
         * The default of 0 passes the constructor's check.
         */
        private int searchRadius;
        private FixtureBuffer fixtures;

        private Builder() {
        }

        public Builder position(GlobalPos position) {
            this.position = Objects.requireNonNull(position, "position");
            return this;
        }

        public Builder orientation(FrontAndTop orientation) {
            this.orientation = Objects.requireNonNull(orientation, "orientation");
            return this;
        }

        public Builder type(GateType type) {
            this.type = Objects.requireNonNull(type, "type");
            return this;
        }

        public Builder type(Holder<GateType> type) {
            return this.type(Objects.requireNonNull(type, "type").value());
        }

        public Builder size(GateSize size) {
            this.size = Objects.requireNonNull(size, "size");
            return this;
        }

        public Builder chevrons(int chevrons) {
            this.chevrons = chevrons;
            return this;
        }

        public Builder mode(PlacementMode mode) {
            this.mode = Objects.requireNonNull(mode, "mode");
            return this;
        }

        public Builder searchRadius(int searchRadius) {
            this.searchRadius = searchRadius;
            return this;
        }

        /**
         * Takes the given buffer for that of the gate — a copy of it.
         */
        public Builder fixtures(FixtureBuffer fixtures) {
            // The copy is taken now, so edits made to the argument after this call are not seen.
            this.fixtures = Objects.requireNonNull(fixtures, "fixtures").copy();
            return this;
        }

        /**
         * The gate will be assembled without fixtures.
         */
        public Builder noFixtures() {
            // An empty buffer, unlike a null one, stops build from falling back to the type's
            // default fixtures.
            this.fixtures = new FixtureBuffer();
            return this;
        }

        public GatePlacement build() {
            // Only these three fields are required here. The chevron and radius limits are
            // enforced later, by the constructor.
            if (this.position == null || this.orientation == null || this.type == null) {
                throw new IllegalStateException("A placement needs a position, an orientation and a type");
            }
            // Without explicit fixtures, the type's default fixtures for the size are used.
            final FixtureBuffer fixtures = this.fixtures == null ? this.type.fixtures(this.size) : this.fixtures;
            // The constructor copies the chosen buffer again, including the one the type returns.
            return new GatePlacement(this.position, this.orientation, this.type, this.size,
                    this.chevrons, this.mode, this.searchRadius, fixtures);
        }
    }
}
