// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.SkinManager (default skins only).
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public ResourceLocation m_240306_(GameProfile profile) {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
