// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.LocalPlayer (closing a container also closes it on the integrated server, and the server's close closes it here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Closes the server menu directly, where Minecraft sends a packet.
     */
    public void m_6915_() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sp = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (sp != null) sp.m_9230_();
        m_108763_();
    }

    public void m_108763_() {
        super.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }
}
