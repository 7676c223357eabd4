/*
 * Carries an active flag, a chunk center and a radius to the client and hands them to
 * FpvChunkCenterClient.apply. encode and decode use the same order: active, chunkX, chunkZ,
 * radius.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FpvChunkCenterPacket {

    private final boolean active;
    private final int chunkX;
    private final int chunkZ;
    private final int radius;

    public FpvChunkCenterPacket(boolean active, int chunkX, int chunkZ, int radius) {
        this.active = active;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.radius = radius;
    }

    public static void encode(FpvChunkCenterPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        // The three ints are written with m_130130_ and read back with m_130242_. Changing the
        // order in only one of encode and decode would mix up the center and the radius.
        buf.m_130130_(msg.chunkX);
        buf.m_130130_(msg.chunkZ);
        buf.m_130130_(msg.radius);
    }

    public static FpvChunkCenterPacket decode(FriendlyByteBuf buf) {
        return new FpvChunkCenterPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    /**
     * The client call runs inside the queued work through DistExecutor, and only when the
     * receiving side is the client. This keeps FpvChunkCenterClient out of server-side code paths.
     */
    public static void handle(FpvChunkCenterPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> FpvChunkCenterClient.apply(msg.active, msg.chunkX, msg.chunkZ, msg.radius));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
