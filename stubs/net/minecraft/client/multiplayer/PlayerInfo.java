// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.PlayerInfo (default skins).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    /**
     * Ignores enforcesSecureChat, which Minecraft stores.
     */
    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }

    public String m_105336_() {
        return DefaultPlayerSkin.m_118629_(profile.getId());
    }
}
