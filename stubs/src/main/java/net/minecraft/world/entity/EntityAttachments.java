// Stand-in for Minecraft's net.minecraft.world.entity.EntityAttachments: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** An entity's attachment points by kind, as seen from an entity facing south (yaw 0). */
public class EntityAttachments {

    private final Map<EntityAttachment, List<Vec3>> points;

    private EntityAttachments(final Map<EntityAttachment, List<Vec3>> points) {
        this.points = points;
    }

    /** Every attachment at its default place for an entity of the given size. */
    public static EntityAttachments createDefault(final float width, final float height) {
        final Map<EntityAttachment, List<Vec3>> points = new EnumMap<>(EntityAttachment.class);
        for (final EntityAttachment attachment : EntityAttachment.values()) {
            points.put(attachment, attachment.createFallbackPoints(width, height));
        }
        return new EntityAttachments(points);
    }

    /** The {@code index}th point of {@code attachment}, turned with an entity at yaw {@code yRot}; null if there is no such point. */
    public @Nullable Vec3 getNullable(final EntityAttachment attachment, final int index, final float yRot) {
        final List<Vec3> list = this.points.get(attachment);
        return index >= 0 && index < list.size() ? list.get(index).yRot(-yRot * Mth.DEG_TO_RAD) : null;
    }
}
