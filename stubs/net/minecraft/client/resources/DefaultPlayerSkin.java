// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.DefaultPlayerSkin.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() {
        return STEVE;
    }

    /**
     * Only two skins here; Minecraft has more defaults.
     */
    public static ResourceLocation m_118627_(UUID id) {
        return (id.hashCode() & 1) == 1 ? ALEX : STEVE;
    }

    public static String m_118629_(UUID id) {
        return (id.hashCode() & 1) == 1 ? "slim" : "default";
    }
}
