// Stand-in for Forge 47: net.minecraftforge.client.event.RegisterShadersEvent (onLoaded runs at once).
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RegisterShadersEvent extends Event {
    public final List<ShaderInstance> shaders = new ArrayList<>();
    private final ResourceProvider resourceProvider;

    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    /**
     * Forge defers onLoaded until the shaders finish loading; here it runs before registerShader
     * returns.
     */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shaderInstance);
        onLoaded.accept(shaderInstance);
    }
}
