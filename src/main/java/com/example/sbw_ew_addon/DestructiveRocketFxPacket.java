/*
 * Carries one entity id and a marked flag to the client, where handling it updates the tracker's
 * marked set on the client dist only. Encode and decode must keep the same field order.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DestructiveRocketFxPacket {

    public final int entityId;
    public final boolean marked;

    public DestructiveRocketFxPacket(int entityId, boolean marked) {
        this.entityId = entityId;
        this.marked = marked;
    }

    /**
     * The id is written first through m_130130_, then the flag; decode reads them back in that
     * same order.
     */
    public static void encode(DestructiveRocketFxPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.marked);
    }

    public static DestructiveRocketFxPacket decode(FriendlyByteBuf buf) {
        return new DestructiveRocketFxPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(DestructiveRocketFxPacket msg, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        // The update runs as queued work and only on Dist.CLIENT, where it adds or removes the id
        // locally.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> DestructiveRocketFxTracker.setLocal(msg.entityId, msg.marked)));
        ctx.setPacketHandled(true);
    }
}
