// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientPacketListener (tab list = players of the client level).
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft mc;

    public ClientPacketListener(Minecraft mc) {
        this.mc = mc;
    }

    public PlayerInfo m_104949_(UUID id) {
        Player p = mc.f_91073_ == null ? null : mc.f_91073_.m_46003_(id);
        // A new entry is made on each call from a player in the level.
        return p == null ? null : new PlayerInfo(p.m_36316_(), false);
    }
}
