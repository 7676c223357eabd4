// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.MultiPlayerGameMode (menu button clicks reach the server menu).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    private final Minecraft mc;

    public MultiPlayerGameMode(Minecraft mc) {
        this.mc = mc;
    }

    public void m_105208_(int containerId, int buttonId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sp = server == null || mc.f_91074_ == null ? null : server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (sp == null) return;
        AbstractContainerMenu menu = sp.f_36096_;
        // Runs the server menu's button handler directly, where Minecraft sends a packet.
        if (menu.f_38840_ == containerId && menu.m_6875_(sp) && menu.m_6366_(sp, buttonId)) menu.m_38946_();
    }
}
