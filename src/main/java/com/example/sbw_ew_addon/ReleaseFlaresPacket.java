/*
 * Handles a client's request to release heat flares from its advanced drone. On the server, the
 * player's active advanced monitor must have "Using" and "Linked" set to true. The drone is then
 * looked up by the monitor's "LinkedDrone" string and must be an AdvancedDroneEntity. When
 * tryReleaseHeatFlares succeeds, a FlareReleaseSoundPacket goes back to that player only.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class ReleaseFlaresPacket {
    /**
     * The packet has no payload; its arrival is the whole request.
     */
    public static void encode(ReleaseFlaresPacket msg, FriendlyByteBuf buf) {
    }

    public static ReleaseFlaresPacket decode(FriendlyByteBuf buf) {
        return new ReleaseFlaresPacket();
    }

    public static void handle(ReleaseFlaresPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();

        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null)
                return;

            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
            // A stack for which m_41619_ is true means no monitor, so nothing happens.
            if (mon.m_41619_())
                return;

            CompoundTag tag = mon.m_41784_();
            if (!tag.m_128471_("Using") || !tag.m_128471_("Linked"))
                return;

            DroneEntity drone = EntityFindUtil.findDrone(player.m_9236_(), tag.m_128461_("LinkedDrone"));
            // The instanceof test also fails for a null result, so a drone that cannot be found
            // ends the request quietly.
            if (!(drone instanceof AdvancedDroneEntity advanced))
                return;

            // The sound is sent only when the release succeeds, so failed attempts give no
            // feedback.
            if (advanced.tryReleaseHeatFlares()) {
                SbwEwAddon.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new FlareReleaseSoundPacket());
            }
        });
        ctx.setPacketHandled(true);
    }
}
