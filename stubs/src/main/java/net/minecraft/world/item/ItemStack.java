// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: only the members the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A count of one item, with data components laid over the item's own: a component set here wins,
 * one removed here reads as absent, anything else comes from the item.
 */
public final class ItemStack implements DataComponentGetter {

    /** The empty stack: air, count 0. */
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** A non-empty stack as the game saves it: id, count, and the components changed from the item's. */
    public static final MapCodec<ItemStack> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Item.CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new));

    /**
     * Any count is read here; the game only takes 1 to 99.
     */
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();

    /** Any stack over the network, the empty one included. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // The bytes differ from the game's, which leads with the count (0 for empty)
                // instead of a flag.
                buf.writeBoolean(!stack.isEmpty());
                if (!stack.isEmpty()) {
                    ByteBufCodecs.fromCodecWithRegistries(CODEC).encode(buf, stack);
                }
            },
            buf -> buf.readBoolean() ? ByteBufCodecs.fromCodecWithRegistries(CODEC).decode(buf) : EMPTY);

    private final @Nullable Item item;
    private int count;
    /** The changes from the item's components; an empty Optional marks a removed component. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(final ItemLike item) {
        this(item, 1);
    }

    public ItemStack(final Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(final @Nullable ItemLike item, final int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(final Item item, final int count, final DataComponentPatch patch) {
        this(item, count);
        this.applyComponents(patch);
    }

    // ---------------------------------------------------------------------------------------
    // Item and count

    public boolean isEmpty() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public Holder<Item> getItemHolder() {
        return this.getItem().builtInRegistryHolder();
    }

    public boolean is(final Item item) {
        return this.getItem() == item;
    }

    public boolean is(final TagKey<Item> tag) {
        return this.getItemHolder().is(tag);
    }

    public boolean is(final Holder<Item> item) {
        return this.getItem() == item.value();
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void grow(final int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(final int amount) {
        this.grow(-amount);
    }

    /** Uses up items, except for a player who builds for free (creative). */
    public void consume(final int amount, final @Nullable LivingEntity user) {
        if (!(user instanceof final Player player) || !player.hasInfiniteMaterials()) {
            this.shrink(amount);
        }
    }

    public void limitSize(final int max) {
        if (!this.isEmpty() && this.count > max) {
            this.setCount(max);
        }
    }

    public int getMaxStackSize() {
        // Ignores a max_stack_size set on the stack; the game reads that component first.
        return this.isEmpty() ? 1 : this.item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return this.getMaxStackSize() > 1;
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(final int amount) {
        final int taken = Math.min(amount, this.getCount());
        final ItemStack part = this.copyWithCount(taken);
        this.shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return this.copyWithCount(this.getCount());
    }

    public ItemStack copyWithCount(final int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        final ItemStack copy = new ItemStack(this.item, count);
        copy.patch.putAll(this.patch);
        return copy;
    }

    public static boolean isSameItem(final ItemStack a, final ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(final ItemStack a, final ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    public static boolean matches(final ItemStack a, final ItemStack b) {
        return a == b || a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    // ---------------------------------------------------------------------------------------
    // Components

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(final DataComponentType<? extends T> type) {
        final Optional<?> changed = this.patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return this.isEmpty() ? null : this.item.components().get(type);
    }

    public boolean has(final DataComponentType<?> type) {
        return this.get(type) != null;
    }

    /** Sets a component; {@code null} removes it. Returns the value it had. */
    public <T> @Nullable T set(final DataComponentType<T> type, final @Nullable T value) {
        final T old = this.get(type);
        if (value == null) {
            this.remove(type);
        } else if (!this.isEmpty() && value.equals(this.item.components().get(type))) {
            // Back to the item's own value: no change to keep.
            this.patch.remove(type);
        } else {
            this.patch.put(type, Optional.of(value));
        }
        return old;
    }

    /** Removes a component, returning the value it had. */
    public <T> @Nullable T remove(final DataComponentType<? extends T> type) {
        final T old = this.get(type);
        if (!this.isEmpty() && this.item.components().get(type) != null) {
            this.patch.put(type, Optional.empty());
        } else {
            this.patch.remove(type);
        }
        return old;
    }

    /** The item's components with this stack's changes laid over them. */
    public DataComponentMap getComponents() {
        final DataComponentMap.Builder builder = DataComponentMap.builder();
        if (!this.isEmpty()) {
            builder.addAll(this.item.components());
        }
        this.patch.forEach((type, value) -> ItemStack.put(builder, type, value.orElse(null)));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(final DataComponentMap.Builder builder, final DataComponentType<T> type, final @Nullable Object value) {
        builder.set(type, (T) value);
    }

    /** This stack's changes from its item's components. */
    public DataComponentPatch getComponentsPatch() {
        final DataComponentPatch.Builder builder = DataComponentPatch.builder();
        this.patch.forEach((type, value) -> ItemStack.patch(builder, type, value));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void patch(final DataComponentPatch.Builder builder, final DataComponentType<T> type, final Optional<?> value) {
        if (value.isPresent()) {
            builder.set(type, (T) value.get());
        } else {
            builder.remove(type);
        }
    }

    /** Lays a patch over this stack's components. */
    public void applyComponents(final DataComponentPatch patch) {
        for (final Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            ItemStack.apply(this, entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void apply(final ItemStack stack, final DataComponentType<T> type, final Optional<?> value) {
        if (value.isPresent()) {
            stack.set(type, (T) value.get());
        } else {
            stack.remove(type);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Names and use

    /** The custom name, else the item's name. */
    public Component getHoverName() {
        final Component custom = this.get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : this.getItem().getName(this);
    }

    /** Plumbing: a player uses this stack in the air. */
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        return this.getItem().use(level, player, hand);
    }

    /** Plumbing: a player uses this stack on a block. */
    public InteractionResult useOn(final UseOnContext context) {
        return this.getItem().useOn(context);
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}
