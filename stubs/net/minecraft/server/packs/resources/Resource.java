// Stand-in for Minecraft 1.20.1: net.minecraft.server.packs.resources.Resource.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    /**
     * Ignores the source pack, which the game's Resource keeps.
     */
    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) { this.streamSupplier = streamSupplier; }
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); }
}
