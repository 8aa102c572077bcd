// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One hit: its damage type, the entity that dealt it directly (an arrow), the one behind it (the
 * archer), and where it came from when no entity did.
 */
public class DamageSource {

    private final Holder<DamageType> type;
    private final @Nullable Entity causingEntity;
    private final @Nullable Entity directEntity;
    private final @Nullable Vec3 damageSourcePosition;

    public DamageSource(final Holder<DamageType> type, final @Nullable Entity directEntity, final @Nullable Entity causingEntity,
                        final @Nullable Vec3 damageSourcePosition)
    {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(final Holder<DamageType> type, final @Nullable Entity directEntity, final @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(final Holder<DamageType> type, final @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(final Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** Who is behind the hit. */
    public @Nullable Entity getEntity() {
        return this.causingEntity;
    }

    /** What struck. */
    public @Nullable Entity getDirectEntity() {
        return this.directEntity;
    }

    /** Where the hit came from: the direct entity's place, else the given position. */
    public @Nullable Vec3 getSourcePosition() {
        if (this.damageSourcePosition != null) {
            return this.damageSourcePosition;
        }
        return this.directEntity != null ? this.directEntity.position() : null;
    }

    public DamageType type() {
        return this.type.value();
    }

    public String getMsgId() {
        return this.type().msgId();
    }

    public boolean is(final TagKey<DamageType> tag) {
        return this.type.is(tag);
    }

    public boolean is(final ResourceKey<DamageType> key) {
        return this.type.is(key);
    }

    /** "death.attack.<message id>", naming the victim, and the killer when there is one. */
    public Component getLocalizedDeathMessage(final LivingEntity killed) {
        // Only the plain key is built here. Minecraft also uses a ".player" key when someone gets
        // kill credit and an ".item" key when the killer holds a named item.
        final String key = "death.attack." + this.getMsgId();
        if (this.causingEntity == null && this.directEntity == null) {
            return Component.translatable(key, killed.getDisplayName());
        }
        final Entity killer = this.causingEntity == null ? this.directEntity : this.causingEntity;
        return Component.translatable(key, killed.getDisplayName(), killer.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.getMsgId() + ")";
    }
}
