/*
 * Pushes a drone link's cable shape to clients. broadcast builds one message and sends it to each
 * player in the level. encode and decode write and read id, flag, tension and pins in one fixed
 * order. handle passes the result to the client effects on the main thread. An inactive message
 * with no pins makes clients drop the cable.
 */
package com.example.sbw_ew_addon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** S→C: fiber cable of a drone link (pins operator→drone, tension), or its removal when inactive. */
public class FiberCableSyncPacket {
    public final UUID linkId;
    public final boolean active;
    public final float tension;
    public final List<Vec3> pins;

    public FiberCableSyncPacket(UUID linkId, boolean active, float tension, List<Vec3> pins) {
        this.linkId = linkId;
        this.active = active;
        this.tension = tension;
        this.pins = pins;
    }

    /** Sends the cable state to every player of the level. */
    public static void broadcast(ServerLevel level, UUID linkId, boolean active, float tension, List<Vec3> pins) {
        FiberCableSyncPacket msg = new FiberCableSyncPacket(linkId, active, tension, pins);
        // Only players in this level receive it; players in other levels get nothing.
        for (ServerPlayer p : level.m_6907_()) {
            SbwEwAddon.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
        }
    }

    public static void encode(FiberCableSyncPacket msg, FriendlyByteBuf buf) {
        // The UUID is written as two longs.
        buf.m_130077_(msg.linkId);
        buf.writeBoolean(msg.active);
        buf.writeFloat(msg.tension);
        // A null list encodes as zero pins; a longer list is cut to its first MAX_PINS entries,
        // the operator end.
        int n = msg.pins == null ? 0 : Math.min(msg.pins.size(), FiberWinch.MAX_PINS);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            Vec3 v = msg.pins.get(i);
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }
    }

    public static FiberCableSyncPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        boolean active = buf.readBoolean();
        float tension = buf.readFloat();
        // The count from the wire is capped again, so a large value cannot size the list or the
        // loop beyond MAX_PINS.
        int n = Math.min(buf.m_130242_(), FiberWinch.MAX_PINS);
        List<Vec3> pins = new ArrayList<>(n);
        for (int i = 0; i < n; i++) pins.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        return new FiberCableSyncPacket(id, active, tension, pins);
    }

    public static void handle(FiberCableSyncPacket msg, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        // FiberOpticClientFx is called only on the client, after enqueueWork has moved the call to
        // the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FiberOpticClientFx.applySync(msg)));
        ctx.setPacketHandled(true);
    }
}
