// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** What an entity renderer took from its entity for one frame, so drawing never reads the entity. */
public class EntityRenderState {

    /** Picks the renderer that draws this state. */
    public @Nullable EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public double distanceToCameraSq;
    /** Packed block and sky light; full brightness until extracted. */
    public int lightCoords = 0xF000F0;
    /** Colour of the glowing outline, 0 for none. */
    public int outlineColor;
    public @Nullable Component nameTag;
    public @Nullable Vec3 nameTagAttachment;
    public @Nullable Component scoreText;
    public float shadowRadius;
    /** Patches of shadow on the ground below; the stand-in casts none, so the list stays empty. */
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    /** One patch of shadow, relative to the entity, and how dark it is. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
