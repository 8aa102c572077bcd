// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A true/false state property. */
public final class BooleanProperty extends Property<Boolean> {

    private static final List<Boolean> VALUES = List.of(true, false);

    private BooleanProperty(final String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(final String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return VALUES;
    }

    @Override
    public String getName(final Boolean value) {
        return value.toString();
    }

    @Override
    public Optional<Boolean> getValue(final String name) {
        return switch (name) {
            case "true" -> Optional.of(true);
            case "false" -> Optional.of(false);
            default -> Optional.empty();
        };
    }
}
