// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.properties.DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, Collection<Direction> values) { super(name, Direction.class); this.values = List.copyOf(values); }
    public static DirectionProperty m_61549_(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }
    public Collection<Direction> m_6908_() { return values; }
}
