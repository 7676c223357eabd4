/*
 * Carries one beam from server to clients. The constructor flattens both points into doubles,
 * encode and decode must handle the fields in the same order, and handle queues the drawing onto
 * the main thread.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: one EMP beam (style 0 direct, 1 arc/chain) from a point to a drone, drawn for durationTicks. */
public class EmpBeamPacket {
    public final double x0, y0, z0, x1, y1, z1;
    public final int targetId;
    public final int durationTicks;
    public final int shooterId;
    public final byte style;
    public final int seed;

    public EmpBeamPacket(Vec3 from, Vec3 to, int targetId, int durationTicks, int shooterId, byte style, int seed) {
        this.x0 = from.f_82479_;
        this.y0 = from.f_82480_;
        this.z0 = from.f_82481_;
        this.x1 = to.f_82479_;
        this.y1 = to.f_82480_;
        this.z1 = to.f_82481_;
        this.targetId = targetId;
        this.durationTicks = durationTicks;
        this.shooterId = shooterId;
        this.style = style;
        this.seed = seed;
    }

    public static void encode(EmpBeamPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x0);
        buf.writeDouble(msg.y0);
        buf.writeDouble(msg.z0);
        buf.writeDouble(msg.x1);
        buf.writeDouble(msg.y1);
        buf.writeDouble(msg.z1);
        // Ids and duration are var-ints, so small non-negative values take few bytes; the seed is
        // a fixed four-byte int.
        buf.m_130130_(msg.targetId);
        buf.m_130130_(msg.durationTicks);
        buf.m_130130_(msg.shooterId);
        buf.writeByte(msg.style);
        buf.writeInt(msg.seed);
    }

    public static EmpBeamPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads consume from, to, target, duration,
        // shooter, style and seed in the order encode wrote them.
        return new EmpBeamPacket(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readByte(), buf.readInt());
    }

    public static void handle(EmpBeamPacket msg, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        // unsafeRunWhenOn calls EmpBeamClientFx only on the client, so a dedicated server never
        // loads that class; enqueueWork moves the call off the network thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EmpBeamClientFx.spawn(msg)));
        ctx.setPacketHandled(true);
    }
}
