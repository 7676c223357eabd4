// Stand-in for Forge 47: net.minecraftforge.registries.RegisterEvent (posted on the mod bus once per registry).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
        registry.fired = true;
    }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() { return (IForgeRegistry<T>) registry; }
}
