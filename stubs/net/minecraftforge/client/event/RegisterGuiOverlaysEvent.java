// Stand-in for Forge 47: net.minecraftforge.client.event.RegisterGuiOverlaysEvent (records the overlays by id).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterGuiOverlaysEvent extends Event {
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final String namespace;

    public RegisterGuiOverlaysEvent(String namespace) { this.namespace = namespace; }

    /**
     * A duplicate throws IllegalStateException here; Forge's check throws
     * IllegalArgumentException.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (overlays.putIfAbsent(new ResourceLocation(namespace, id), overlay) != null)
            throw new IllegalStateException("Overlay already registered: " + namespace + ":" + id);
    }
}
