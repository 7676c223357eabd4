// Stand-in for Forge 47: net.minecraftforge.registries.ForgeRegistry (one per registry name, made on first use).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.*;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();
    private static final List<String> VANILLA_ORDER = List.of("sound_event", "fluid", "mob_effect", "block", "enchantment",
            "entity_type", "item", "potion", "particle_type", "block_entity_type", "painting_variant", "menu", "recipe_type",
            "recipe_serializer", "attribute", "creative_mode_tab");
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    boolean fired;

    private ForgeRegistry(ResourceLocation name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> get(ResourceLocation registryName) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(registryName, ForgeRegistry::new);
    }

    public static synchronized List<ForgeRegistry<?>> inRegistrationOrder() {
        List<ForgeRegistry<?>> l = new ArrayList<>(ALL.values());
        l.sort(Comparator.comparingInt(r -> {
            int i = "minecraft".equals(r.name.m_135827_()) ? VANILLA_ORDER.indexOf(r.name.m_135815_()) : -1;
            return i < 0 ? Integer.MAX_VALUE : i;
        }));
        return l;
    }

    @Override
    public ResourceLocation getRegistryName() { return name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byId.containsKey(key)) throw new IllegalArgumentException("The name " + key + " has been registered twice in " + name);
        if (byValue.containsKey(value)) throw new IllegalArgumentException("The object " + value + " has been registered twice in " + name);
        byId.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) { return byId.containsKey(key); }

    @Override
    public V getValue(ResourceLocation key) { return byId.get(key); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public String toString() { return "ForgeRegistry[" + name + "]"; }
}
