package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.AddressPartition;
import com.valsalor.sgcraft.api.address.AddressReach;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.address.WorldGroup;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * An address reach that locates a chunk in a square grid of cells of the target
 * world's {@linkplain AddressPartition partition}.
 *
 * <p>An address is the position symbols, followed by the target world's symbol
 * within its group (for {@link Kind#SAME_GROUP} and {@link Kind#OTHER_GROUP}), the
 * group's symbol (for {@link Kind#OTHER_GROUP}), and finally the local partition's
 * {@linkplain AddressPartition#pointOfOrigin() point of origin}, if it has one.
 *
 * <p>The position is the cell number written in base 38, scrambled by a fixed
 * affine permutation (or by the partition's secret order), so adjacent cells encode
 * to unrelated symbols. Cells outside the grid do not encode.
 */
public final class GridReach implements AddressReach {

    /** How far the reach stretches to name a target. */
    public enum Kind {
        /** Within the local world: no symbols beyond the origin. */
        SAME_WORLD(0),
        /** Another world of the local group: adds the world's symbol. */
        SAME_GROUP(1),
        /** Another group: adds its world's symbol plus the group's. */
        OTHER_GROUP(2);

        private final int extraSymbols;

        Kind(final int extraSymbols) {
            this.extraSymbols = extraSymbols;
        }
    }

    /** The number of digits, one per symbol except Giza. */
    private static final int BASE = 38;

    // The scramble: an invertible affine permutation of cells mod 38^size — the
    // multiplier is a multiple of neither 2 nor 19, hence coprime to the modulus
    // and invertible.
    private static final BigInteger SCRAMBLE = BigInteger.valueOf(2654435761L);
    /**
     * With an order-free scramble, cell 0 encodes to OFFSET mod 38^size rather than 0.
     */
    private static final BigInteger OFFSET = BigInteger.valueOf(1013904223L);

    private final int symbolCount;
    private final Kind kind;

    public GridReach(final int symbolCount, final Kind kind) {
        this.symbolCount = symbolCount;
        this.kind = kind;
    }

    @Override
    public int symbolCount() {
        return this.symbolCount;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public Optional<Address> addressOf(final GlobalPos target, final ResourceKey<Level> localWorld) {
        return addressOf(target, localWorld, false);
    }

    public Optional<Address> namingAddressOf(final GlobalPos target) {
        return this.kind == Kind.SAME_WORLD ? Optional.empty() : addressOf(target, target.dimension(), true);
    }

    private Optional<Address> addressOf(final GlobalPos target, final ResourceKey<Level> localWorld,
                                        final boolean naming) {
        final Addressing addressing = SGCraftApi.get().addressing();
        final ResourceKey<Level> world = target.dimension();

        // The symbols naming the target world, placed after the position symbols.
        final List<Symbol> after = new ArrayList<>(2);
        switch (this.kind) {
            case SAME_WORLD -> {
                if (!world.equals(localWorld)) {
                    return Optional.empty();
                }
            }
            case SAME_GROUP -> {
                final WorldGroup group = addressing.groupOf(localWorld);
                // Precedence is (same world and not naming) or (different group), so a naming call
                // may address the local world itself.
                if (world.equals(localWorld) && !naming || !addressing.groupOf(world).equals(group)) {
                    return Optional.empty();
                }
                final Optional<Symbol> worldSymbol = group.symbolOf(world);
                if (worldSymbol.isEmpty()) {
                    return Optional.empty();
                }
                after.add(worldSymbol.get());
            }
            case OTHER_GROUP -> {
                final WorldGroup group = addressing.groupOf(world);
                // When naming, a target in the local group is still given a full other-group
                // address.
                if (group.equals(addressing.groupOf(localWorld)) && !naming) {
                    return Optional.empty();
                }
                final Optional<Symbol> worldSymbol = group.symbolOf(world);
                if (worldSymbol.isEmpty()) {
                    return Optional.empty();
                }
                after.add(worldSymbol.get());
                after.add(group.symbol());
            }
        }

        // The origin comes from the local partition, but the position is encoded in the target
        // world's partition.
        final Optional<Symbol> origin = addressing.partition(localWorld).pointOfOrigin();
        // The symbols left after the world, group and origin symbols carry the position.
        final int positions = positionSymbols(origin.isPresent());
        // With too few symbols for the world, group and origin symbols, no position can be
        // written.
        if (positions < 1) {
            return Optional.empty();
        }
        final Optional<List<Symbol>> position = encode(ChunkPos.containing(target.pos()),
                addressing.partition(world), positions);
        if (position.isEmpty()) {
            return Optional.empty();
        }

        final List<Symbol> symbols = new ArrayList<>(position.get());
        symbols.addAll(after);
        origin.ifPresent(symbols::add);
        return Optional.of(new Address(symbols));
    }

    @Override
    public Optional<AddressTarget> resolve(final Address address, final ResourceKey<Level> localWorld) {
        if (address.size() != this.symbolCount) {
            return Optional.empty();
        }
        final Addressing addressing = SGCraftApi.get().addressing();
        final List<Symbol> symbols = new ArrayList<>(address.symbols());

        final Optional<Symbol> origin = addressing.partition(localWorld).pointOfOrigin();
        // Symbols are consumed from the end in the reverse of the order addressOf appended them:
        // origin, then group, then world.
        if (origin.isPresent() && !symbols.removeLast().equals(origin.get())) {
            return Optional.empty();
        }

        final Optional<ResourceKey<Level>> world = switch (this.kind) {
            case SAME_WORLD -> Optional.of(localWorld);
            // The world and group symbols follow the position, so they are read back from the end.
            case SAME_GROUP -> {
                final Symbol worldSymbol = symbols.removeLast();
                yield worldWithSymbol(addressing.groupOf(localWorld), worldSymbol);
            }
            case OTHER_GROUP -> {
                final Symbol groupSymbol = symbols.removeLast();
                final Symbol worldSymbol = symbols.removeLast();
                // The first group with a matching symbol wins when symbols repeat.
                yield addressing.groups().stream()
                        .filter(group -> group.symbol().equals(groupSymbol))
                        .findFirst()
                        .flatMap(group -> worldWithSymbol(group, worldSymbol));
            }
        };
        // An address made only of non-position symbols names no chunk.
        if (world.isEmpty() || symbols.isEmpty()) {
            return Optional.empty();
        }

        return decode(symbols, addressing.partition(world.get()))
                .map(chunk -> new AddressTarget(world.get(), chunk));
    }

    private int positionSymbols(final boolean origin) {
        // For example, 7 symbols of kind OTHER_GROUP with an origin leave 7 - 2 - 1 = 4 position
        // symbols.
        return this.symbolCount - this.kind.extraSymbols - (origin ? 1 : 0);
    }

    private static Optional<ResourceKey<Level>> worldWithSymbol(final WorldGroup group, final Symbol symbol) {
        return group.worlds().stream()
                .filter(world -> group.symbolOf(world).filter(symbol::equals).isPresent())
                .findFirst();
    }

    /** The grid size for {@code symbols} base-38 digits: {@code floor(sqrt(38^symbols))}. */
    private static long side(final int symbols) {
        // The grid is the largest square fitting in 38^symbols codes; for 4 symbols, 38^4 =
        // 2085136, whose root is 1444, giving 1444 x 1444 cells. longValueExact throws once the
        // root passes the long range.
        return BigInteger.valueOf(BASE).pow(symbols).sqrt().longValueExact();
    }

    /**
     * Encode a chunk as {@code symbols} symbols, or {@link Optional#empty()} if the
     * chunk lies outside that many symbols' grid.
     */
    public static Optional<List<Symbol>> encode(final ChunkPos chunk, final AddressPartition partition, final int symbols) {
        final long side = side(symbols);
        // floorDiv keeps negative chunks in the right cell, and adding side / 2 centres the grid
        // on chunk 0; with side 1444, cells -722 to 721 fit.
        final long column = Math.floorDiv(chunk.x(), partition.cellChunks()) + side / 2;
        final long row = Math.floorDiv(chunk.z(), partition.cellChunks()) + side / 2;
        if (column < 0 || column >= side || row < 0 || row >= side) {
            return Optional.empty();
        }

        final BigInteger space = BigInteger.valueOf(BASE).pow(symbols);
        // Cells are numbered column-major, and side * side never exceeds the code space, so every
        // cell has a code.
        final BigInteger cell = BigInteger.valueOf(column).multiply(BigInteger.valueOf(side)).add(BigInteger.valueOf(row));
        // The scramble permutes cells; a secret order replaces it when the partition has one.
        final Optional<SecretOrder> order = order(partition);
        BigInteger code = order.isPresent()
                ? BigInteger.valueOf(order.get().scramble(cell.longValueExact(), space.longValueExact()))
                : cell.multiply(SCRAMBLE).add(OFFSET).mod(space);

        final Symbol[] digits = new Symbol[symbols];
        // Digits are written most significant first, so decode can rebuild the code left to right.
        for (int i = symbols - 1; i >= 0; i--) {
            final BigInteger[] division = code.divideAndRemainder(BigInteger.valueOf(BASE));
            digits[i] = symbol(division[1].intValueExact());
            code = division[0];
        }
        return Optional.of(List.of(digits));
    }

    /** Decode {@code symbols} back to the chunk whose cell it names, if any. */
    public static Optional<ChunkPos> decode(final List<Symbol> symbols, final AddressPartition partition) {
        final int count = symbols.size();
        BigInteger code = BigInteger.ZERO;
        for (final Symbol symbol : symbols) {
            if (symbol.equals(Symbol.GIZA)) {
                return Optional.empty(); // Giza never stands for a digit.
            }
            // The digit value skips Giza, so 38 symbols give digits 0 to 37.
            code = code.multiply(BigInteger.valueOf(BASE)).add(BigInteger.valueOf(digit(symbol)));
        }

        final BigInteger space = BigInteger.valueOf(BASE).pow(count);
        final Optional<SecretOrder> order = order(partition);
        final long cell;
        if (order.isPresent()) {
            // This relies on unscramble inverting scramble for the same space.
            cell = order.get().unscramble(code.longValueExact(), space.longValueExact());
        } else {
            // Descramble: undo the offset, then multiply by the modular inverse of the multiplier.
            cell = code.subtract(OFFSET).multiply(SCRAMBLE.modInverse(space)).mod(space).longValueExact();
        }

        final long side = side(count);
        // Codes from side * side up to 38^size - 1 exist only because the square is smaller than
        // the space.
        if (cell >= side * side) {
            return Optional.empty(); // A scrambled integer naming no cell.
        }
        // Decode returns the cell's corner chunk, not the chunk originally encoded.
        final long column = cell / side - side / 2;
        final long row = cell % side - side / 2;

        final long x = column * partition.cellChunks();
        final long z = row * partition.cellChunks();
        // The product is in chunks; a cast that changes it means it is outside the int range.
        if (x != (int) x || z != (int) z) {
            return Optional.empty(); // Outside the range of chunk coordinates.
        }
        return Optional.of(new ChunkPos((int) x, (int) z));
    }

    /**
     * The secret order of {@code partition}, if it is a laid-out partition that has
     * one; any other partition uses the standard scramble.
     */
    private static Optional<SecretOrder> order(final AddressPartition partition) {
        return partition instanceof LaidOutPartition laidOut ? laidOut.order() : Optional.empty();
    }

    /** The symbol for {@code digit}, skipping Giza. */
    private static Symbol symbol(final int digit) {
        // Digits at or past Giza's index shift up by one so that Giza is never produced.
        return new Symbol(digit < Symbol.GIZA.index() ? digit : digit + 1);
    }

    /** Inverse of {@link #symbol(int)}. */
    private static int digit(final Symbol symbol) {
        return symbol.index() < Symbol.GIZA.index() ? symbol.index() : symbol.index() - 1;
    }
}
