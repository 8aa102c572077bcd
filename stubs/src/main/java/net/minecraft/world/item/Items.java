// Stand-in for Minecraft's net.minecraft.world.item.Items: only the members the mod calls.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The game's own items that the mod and the stand-in name, registered under "minecraft:" on first use. */
public final class Items {

    /**
     * AIR is a plain Item here; the game gives it its own AirItem class.
     */
    public static final Item AIR = Items.register("air", UnaryOperator.identity());
    public static final Item NAME_TAG = Items.register("name_tag", UnaryOperator.identity());
    public static final Item WRITTEN_BOOK = Items.register("written_book", properties -> properties.stacksTo(16));
    public static final Item WATER_BUCKET = Items.register("water_bucket", properties -> properties.stacksTo(1));
    public static final Item LAVA_BUCKET = Items.register("lava_bucket", properties -> properties.stacksTo(1));

    private Items() {
    }

    private static Item register(final String name, final UnaryOperator<Item.Properties> settings) {
        final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(settings.apply(new Item.Properties().setId(key))));
    }
}
