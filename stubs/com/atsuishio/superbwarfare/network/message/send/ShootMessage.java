// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.network.message.send.ShootMessage (client fire request; server shoots the held gun).
package com.atsuishio.superbwarfare.network.message.send;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import org.joml.Vector3f;

public class ShootMessage {
    public final double spread;
    public final boolean zoom;
    public final UUID uuid;
    public final Vector3f targetPos;

    public ShootMessage(double spread, boolean zoom, UUID uuid, Vector3f targetPos) {
        this.spread = spread;
        this.zoom = zoom;
        this.uuid = uuid;
        this.targetPos = targetPos;
    }

    public static void encode(ShootMessage m, FriendlyByteBuf buf) {
        buf.writeDouble(m.spread);
        buf.writeBoolean(m.zoom);
        buf.writeBoolean(m.uuid != null);
        if (m.uuid != null) buf.m_130077_(m.uuid);
        buf.writeBoolean(m.targetPos != null);
        if (m.targetPos != null) {
            buf.writeFloat(m.targetPos.x);
            buf.writeFloat(m.targetPos.y);
            buf.writeFloat(m.targetPos.z);
        }
    }

    public static ShootMessage decode(FriendlyByteBuf buf) {
        double spread = buf.readDouble();
        boolean zoom = buf.readBoolean();
        UUID uuid = buf.readBoolean() ? buf.m_130259_() : null;
        return new ShootMessage(spread, zoom, uuid, buf.readBoolean() ? new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()) : null);
    }

    public static void handler(ShootMessage m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && player.m_21205_().m_41720_() instanceof GunItem)
                GunData.from(player.m_21205_()).shoot(player, m.spread, m.zoom, m.uuid,
                        m.targetPos == null ? null : new Vec3(m.targetPos.x, m.targetPos.y, m.targetPos.z));
        });
        ctx.get().setPacketHandled(true);
    }
}
