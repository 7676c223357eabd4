// Stand-in for Forge 47: net.minecraftforge.client.event.RegisterKeyMappingsEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    /**
     * Only records the key; Forge adds it to the game options.
     */
    public void register(KeyMapping key) { mappings.add(key); }
}
