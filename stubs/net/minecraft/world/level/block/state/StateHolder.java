// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.StateHolder.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final ImmutableMap<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, ImmutableMap<Property<?>, Comparable<?>> values) { this.f_61112_ = owner; this.values = values; }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + f_61112_);
        return p.m_61709_().cast(v);
    }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V v) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + f_61112_);
        if (cur.equals(v)) return self();
        S s = neighbours.get(p).get(v);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + f_61112_ + ", it is not an allowed value");
        return s;
    }
    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }

    /**
     * Calling this again just rebuilds the table in this stub, unlike Minecraft, which throws
     * IllegalStateException when neighbours are already set.
     */
    public void m_61133_(Map<Map<Property<?>, Comparable<?>>, S> all) {
        neighbours = new HashMap<>();
        for (Property<?> p : values.keySet()) {
            Map<Comparable<?>, S> m = new HashMap<>();
            for (Comparable<?> v : p.m_6908_()) {
                Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
                key.put(p, v);
                m.put(v, all.get(key));
            }
            neighbours.put(p, m);
        }
    }
    /**
     * Prints the owner then the map's own form, such as {} with no properties, unlike Minecraft,
     * which writes [name=value,...] and nothing at all when empty.
     */
    @Override public String toString() { return f_61112_ + values.toString(); }
}
