// Stand-in for Forge 47: net.minecraftforge.registries.RegistryObject (looks its value up in the registry).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;

    RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the value up in the registry on every call, whereas Forge's RegistryObject keeps a
        // reference that it refreshes after registration.
        Object v = registry.getValue(name);
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return (T) v;
    }

    public boolean isPresent() { return registry.containsKey(name); }

    public ResourceLocation getId() { return name; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
