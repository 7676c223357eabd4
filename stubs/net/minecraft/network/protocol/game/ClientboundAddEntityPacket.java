// Stand-in for Minecraft 1.20.1: net.minecraft.network.protocol.game.ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    /**
     * Keeps only the id, unlike Minecraft's packet, which also records type, position and motion.
     */
    public ClientboundAddEntityPacket(Entity e) { id = e.m_19879_(); }
}
