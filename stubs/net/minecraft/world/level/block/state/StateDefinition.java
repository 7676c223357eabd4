// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.StateDefinition.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final ImmutableList<S> states;

    private StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> props) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> all = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            S s = factory.m_61106_(owner, ImmutableMap.copyOf(c));
            all.put(new HashMap<>(c), s);
            list.add(s);
        }
        for (S s : list) s.m_61133_(all);
        this.states = ImmutableList.copyOf(list);
    }

    public S m_61090_() { return states.get(0); }

    public interface Factory<O, S> {
        S m_61106_(O owner, ImmutableMap<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> m_61104_(Property<?>... props) {
            // A second property with the same name silently replaces the first here, and names and
            // value counts go unchecked; Minecraft's builder throws for these.
            for (Property<?> p : props) properties.put(p.m_61708_(), p);
            return this;
        }
        /**
         * The defaultState function is ignored in this stub; Minecraft's builder keeps it for the
         * state codec.
         */
        public StateDefinition<O, S> m_61101_(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, factory, properties);
        }
    }
}
