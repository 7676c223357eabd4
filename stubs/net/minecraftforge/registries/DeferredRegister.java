// Stand-in for Forge 47: net.minecraftforge.registries.DeferredRegister (registers on RegisterEvent, or at once when that already ran).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.*;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached, done;

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) {
        return new DeferredRegister<>((ForgeRegistry<B>) reg, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistry.get(key.m_135782_()), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid) {
        return new DeferredRegister<>(ForgeRegistry.get(registryName), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> ro = RegistryObject.create(new ResourceLocation(modid, name), registry);
        if (entries.keySet().stream().anyMatch(r -> r.getId().equals(ro.getId()))) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put((RegistryObject<T>) ro, sup);
        if (done) registry.register(ro.getId(), sup.get());
        return ro;
    }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("DeferredRegister " + registry + " for " + modid + " attached twice");
        attached = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, e -> {
            if (e.getForgeRegistry() == registry) fire();
        });
        if (registry.fired) fire();
    }

    private void fire() {
        if (done) return;
        done = true;
        entries.forEach((ro, sup) -> registry.register(ro.getId(), sup.get()));
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }
}
