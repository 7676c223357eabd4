// Stand-in for Minecraft 1.20.1: net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket.
package net.minecraft.network.protocol.game;
import net.minecraft.network.protocol.Packet;
public class ClientboundSetChunkCacheCenterPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;
    public ClientboundSetChunkCacheCenterPacket(int x, int z) { this.x = x; this.z = z; }
}
