// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: only the members the mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with its property values; one shared instance per block and combination of values. */
public class BlockState extends BlockBehaviour.BlockStateBase {

    /** A state as {@code {Name: "<block id>", Properties: {<property>: "<value>", ...}}}; missing properties take the default. */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames)
    ).apply(instance, BlockState::fromNames));

    public BlockState(final Block owner, final Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, String> propertyNames() {
        final Map<String, String> names = new LinkedHashMap<>();
        getValues().forEach((property, value) -> names.put(property.getName(), ((Property) property).getName((Comparable) value)));
        return names;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState fromNames(final Block block, final Map<String, String> names) {
        BlockState state = block.defaultBlockState();
        for (final Map.Entry<String, String> entry : names.entrySet()) {
            final Property property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) {
                final BlockState current = state;
                state = (BlockState) property.getValue(entry.getValue()).map(value -> current.setValue(property, (Comparable) value)).orElse(current);
            }
        }
        return state;
    }
}
