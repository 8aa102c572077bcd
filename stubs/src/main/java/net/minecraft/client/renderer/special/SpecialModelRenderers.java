// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderers: only the members the mod uses.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The kinds of special item model, by the type id an item model file names. */
public final class SpecialModelRenderers {

    /** Codec of each kind's unbaked form; mods add theirs at start. */
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

    private SpecialModelRenderers() {
    }
}
