// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names (and stone to build on), registered in {@code BuiltInRegistries.BLOCK}. */
public final class Blocks {

    public static final Block AIR = register("air", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F)
                    .pushReaction(PushReaction.POPPED).noLootTable().liquid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().strength(100.0F)
                    .lightLevel(state -> 15).pushReaction(PushReaction.POPPED).noLootTable().liquid());
    /**
     * FIRE is a plain Block in this stub, where vanilla's is a FireBlock, so here it neither
     * spreads nor burns out.
     */
    public static final Block FIRE = register("fire", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak()
                    .lightLevel(state -> 15).pushReaction(PushReaction.POPPED).noLootTable());
    /**
     * Vanilla's chest also gets a wood map colour, wood sounds and burning by lava; this stub sets
     * only its strength.
     */
    public static final Block CHEST = register("chest", ChestBlock::new,
            BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block LIGHT = register("light", LightBlock::new,
            BlockBehaviour.Properties.of().replaceable().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion());

    private Blocks() {
    }

    /**
     * Makes sure the vanilla blocks exist: calling it loads this class, which makes and registers
     * them. Called again while that runs (by their own constructors), it does nothing.
     */
    static void bootstrap() {
    }

    private static Block register(final String name, final Function<BlockBehaviour.Properties, Block> factory,
                                  final BlockBehaviour.Properties properties) {
        final ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
