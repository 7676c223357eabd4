// Stand-in for Forge 47: net.minecraftforge.registries.RegisterEvent (posted on the mod bus once per registry).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Supplier;

public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
        registry.fired = true;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.getRegistryKey(); }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() { return (IForgeRegistry<T>) registry; }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (registryKey.m_135782_().equals(registry.getRegistryName())) ((ForgeRegistry<T>) registry).register(name, valueSupplier.get());
    }
}
