/*
 * Server-side handler for a client packet that carries a key bitmask and two look changes. encode
 * and decode write and read a short and then two doubles in the same order. handle runs on the
 * server thread and drops the input unless the sender's active advanced monitor passes every
 * signal check, its linked drone is found, has no EmpKill flag and is controlled by the sender,
 * and the drone is inside the selected mode's disconnect range. Only then are the keys and look
 * changes forwarded to that drone.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: WASD and look while seated in an external drone vehicle.
 */
public class AdvancedVehicleMovementPacket {
    /**
     * Bitmask of held movement keys: bit i is set when the i-th key in the client's key array is
     * down.
     */
    private final short keys;
    /**
     * Yaw change since the pilot's previous tick, as sent by ClientForgeEvents.sendFpvMovement.
     */
    private final double speedX;
    /**
     * Pitch change since the pilot's previous tick.
     */
    private final double speedY;

    public AdvancedVehicleMovementPacket(short keys, double speedX, double speedY) {
        this.keys = keys;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    /**
     * The write order here must match the read order in decode: the short first, then speedX, then
     * speedY.
     */
    public static void encode(AdvancedVehicleMovementPacket msg, FriendlyByteBuf buf) {
        buf.writeShort(msg.keys);
        buf.writeDouble(msg.speedX);
        buf.writeDouble(msg.speedY);
    }

    public static AdvancedVehicleMovementPacket decode(FriendlyByteBuf buf) {
        return new AdvancedVehicleMovementPacket(buf.readShort(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(AdvancedVehicleMovementPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The player lookup and drone changes run inside enqueueWork, so they happen on the main
        // server thread rather than the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
            if (stack.m_41619_()) return;

            CompoundTag data = stack.m_41784_();
            // Signal is lost when EmpForced is set, when JamState has reached 3, or when
            // DistRangeCut is set. While DamageLagTicks is positive, a random float below 0.45
            // also drops this packet.
            if (data.m_128471_("EmpForced")) return;
            if (data.m_128451_("JamState") >= 3) return;
            if (data.m_128471_("DistRangeCut")) return;
            if (data.m_128451_("DamageLagTicks") > 0 && player.m_9236_().f_46441_.m_188501_() < 0.45f) return;

            // The drone is looked up by the UUID string stored on the monitor, and a null result
            // ends handling.
            DroneEntity linked = JammerBlockEntity.findDroneByUuid(player.m_9236_(), data.m_128461_("LinkedDrone"));
            if (linked == null) return;
            if (linked.getPersistentData().m_128471_("EmpKill")) return;

            // Ownership is settled first, and then the drone's CONTROLLER value must equal the
            // sender's string id, so one pilot cannot steer a drone another pilot controls.
            AdvancedDroneChunkLoader.ensureControllerOwnership(player, linked);
            String controller = linked.m_20088_().m_135370_(DroneEntity.CONTROLLER);
            if (controller == null || !controller.equals(player.m_20149_())) return;

            // A monitor with no Mode entry falls back to mode 1 when the disconnect range is
            // chosen.
            int selectedMode = data.m_128441_("Mode") ? data.m_128451_("Mode") : 1;
            double dist = AdvancedDroneChunkLoader.getBodyPos(player, data).m_82554_(linked.m_20182_());
            if (dist >= AdvancedMonitorSignals.disconnectRange(selectedMode)) return;

            // Low-power control jitter: randomly drop input while jammed.
            if (data.m_128451_("JamState") >= 2 && player.m_9236_().f_46441_.m_188501_() < 0.40f) return;

            // The keys are applied before the mouse look on each accepted packet.
            linked.processInput(msg.keys);
            linked.mouseInput(msg.speedX, msg.speedY);
        });
        ctx.setPacketHandled(true);
    }
}
