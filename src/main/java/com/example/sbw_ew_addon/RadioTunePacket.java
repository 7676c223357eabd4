/*
 * Carries a container id, a frequency and a volume from a client to the server. On the server's
 * main thread, the values are applied to the sender's open RadioMenu only after the menu's id,
 * type and m_6875_ check all match. Frequency and volume are passed on unchanged, so any limits on
 * them are left to RadioMenu.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class RadioTunePacket {
    private final int containerId;
    private final int frequency;
    private final int volume;

    public RadioTunePacket(int containerId, int frequency, int volume) {
        this.containerId = containerId;
        this.frequency = frequency;
        this.volume = volume;
    }

    public static void encode(RadioTunePacket pkt, FriendlyByteBuf buf) {
        // The three fields are written with m_130130_ in the same order decode reads them back
        // with m_130242_; changing one side alone would mix up the fields.
        buf.m_130130_(pkt.containerId);
        buf.m_130130_(pkt.frequency);
        buf.m_130130_(pkt.volume);
    }

    public static RadioTunePacket decode(FriendlyByteBuf buf) {
        return new RadioTunePacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(RadioTunePacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A null sender means no player is attached, so the packet is dropped.
            if (player == null)
                return;
            AbstractContainerMenu menu = player.f_36096_;
            // The id must match the menu the player has open now, so packets meant for an already
            // closed menu are ignored.
            if (menu.f_38840_ != pkt.containerId)
                return;
            if (!(menu instanceof RadioMenu radio))
                return;
            if (!radio.m_6875_(player))
                return;

            radio.setFrequency(pkt.frequency);
            radio.setVolume(pkt.volume);
        });
        ctx.setPacketHandled(true);
    }
}
