package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.address.Symbol;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * How a world's gate addresses are laid out: the cell size, the point of origin, and whether the
 * layout is secret.
 *
 * @param cellChunks terrain chunks per cell side; at most {@link #MAX_CELL_CHUNKS}
 * @param pointOfOrigin one symbol, or {@code ""} for none
 * @param secret whether the layout is secret
 */
public record AddressLayout(int cellChunks, String pointOfOrigin, boolean secret) {

    /** Terrain chunks per cell side, at most. */
    public static final int MAX_CELL_CHUNKS = 256;

    /**
     * Cell size 8, point of origin @, not secret.
     */
    public static final AddressLayout DEFAULTS = new AddressLayout(8, "@");

    /** A layout that is not secret. */
    public AddressLayout(int cellChunks, String pointOfOrigin) {
        this(cellChunks, pointOfOrigin, false);
    }

    public static final Codec<String> ORIGIN_CODEC = Codec.STRING.validate(AddressLayout::validOrigin);

    /** The cell size alone. */
    public static final Codec<Integer> CELL_CHUNKS_CODEC = Codec.intRange(1, MAX_CELL_CHUNKS);

    /**
     * The point of origin is not checked through ORIGIN_CODEC here, so any string decodes;
     * originSymbol then yields empty for anything but one symbol.
     */
    public static final Codec<AddressLayout> CODEC = RecordCodecBuilder.create(i -> i.group(
        CELL_CHUNKS_CODEC.fieldOf("cell_chunks").forGetter(AddressLayout::cellChunks),
        Codec.STRING.fieldOf("point_of_origin").forGetter(AddressLayout::pointOfOrigin),
        Codec.BOOL.optionalFieldOf("secret", false).forGetter(AddressLayout::secret)
    ).apply(i, AddressLayout::new));

    /** One symbol or nothing. */
    private static DataResult<String> validOrigin(String origin) {
        // The length check comes first, so Symbol.of is asked only for a single character.
        return origin.isEmpty() || origin.length() == 1 && Symbol.of(origin.charAt(0)).isPresent()
            ? DataResult.success(origin)
            : DataResult.error(() -> "A point of origin is one symbol, or \"\" for none: " + origin);
    }

    /** The point of origin as a symbol, when there is one. */
    public java.util.Optional<Symbol> originSymbol() {
        // A point of origin longer than one character, or not a symbol, counts as none.
        return pointOfOrigin.length() == 1 ? Symbol.of(pointOfOrigin.charAt(0)) : java.util.Optional.empty();
    }

    /** The layout in words. */
    public String describe() {
        // For example 1 gives "1 chunk per cell", 8 gives "8 chunks per cell".
        String cell = cellChunks + (cellChunks == 1 ? " chunk" : " chunks") + " per cell";
        String origin = pointOfOrigin.isEmpty() ? "no point of origin" : "point of origin " + pointOfOrigin;
        String hidden = secret ? ", secret layout" : "";
        return cell + ", " + origin + hidden;
    }
}
