// Stand-in for Minecraft 1.20.1: net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.f_9743_ = player; }
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_19890_(x, y, z, yRot, xRot); }
    /**
     * Keeps packets in a list instead of sending them over a connection.
     */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
