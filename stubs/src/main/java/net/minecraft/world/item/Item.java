// Stand-in for Minecraft's net.minecraft.world.item.Item: only the members the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/** A kind of item: its default components and what using it does. */
public class Item implements ItemLike {

    /** Items by id, through the item registry. */
    public static final Codec<Item> CODEC = BuiltInRegistries.ITEM.byNameCodec();

    /** The item each block places, filled as block items are made. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final DataComponentMap components;
    private final int maxStackSize;
    private final Rarity rarity;
    private final String descriptionId;

    public Item(final Properties properties) {
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.descriptionId = properties.descriptionId();
    }

    public static Item byBlock(final Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    /** The components every stack of this item starts with. */
    public DataComponentMap components() {
        return this.components;
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }

    public Component getName(final ItemStack stack) {
        // This stub ignores the stack; the game takes the name from the stack's item-name
        // component.
        return Component.translatable(this.descriptionId);
    }

    public int getDefaultMaxStackSize() {
        return this.maxStackSize;
    }

    public Rarity getRarity() {
        return this.rarity;
    }

    /** Used in the air. */
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Used on a block. */
    public InteractionResult useOn(final UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Tooltip lines under the name; there is no screen to show them on the server. */
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final TooltipDisplay display,
                                final Consumer<Component> builder, final TooltipFlag flag)
    {
    }

    /**
     * These values are fixed in this stub; the game shows the bar on damaged stacks, shrinking it
     * and shifting its colour with damage.
     */
    public boolean isBarVisible(final ItemStack stack) {
        return false;
    }

    public int getBarWidth(final ItemStack stack) {
        return 13;
    }

    public int getBarColor(final ItemStack stack) {
        return 0xFFFFFFFF;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    /** What a tooltip may look up while it is built. */
    public interface TooltipContext {

        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    /** The settings an item is made with. */
    public static class Properties {

        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private @Nullable ResourceKey<Item> id;
        private boolean blockDescription;

        public Properties stacksTo(final int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties rarity(final Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** The item's id, which its name key comes from. */
        public Properties setId(final ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Names the item with its block's key ("block.ns.path") instead of "item.ns.path". */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        String descriptionId() {
            // The game throws a NullPointerException with this message, not an
            // IllegalStateException.
            if (this.id == null) {
                throw new IllegalStateException("Item id not set");
            }
            return this.id.identifier().toLanguageKey(this.blockDescription ? "block" : "item");
        }
    }
}
