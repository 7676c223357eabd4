/*
 * Tells clients whether the entity with a given int id is in ghost state. encode writes the id and
 * then the flag, and decode reads them back in that order. handle passes them to
 * FpvGhostTracker.setLocal through DistExecutor, and only on the receiving client.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FpvGhostSyncPacket {

    /**
     * Int id taken from m_19879_ in FpvGhostTracker.sync, not the entity's UUID.
     */
    private final int entityId;
    private final boolean ghost;

    public FpvGhostSyncPacket(int entityId, boolean ghost) {
        this.entityId = entityId;
        this.ghost = ghost;
    }

    public static void encode(FpvGhostSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.ghost);
    }

    public static FpvGhostSyncPacket decode(FriendlyByteBuf buf) {
        return new FpvGhostSyncPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(FpvGhostSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> FpvGhostTracker.setLocal(msg.entityId, msg.ghost));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
