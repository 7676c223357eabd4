/*
 * Tells one client whether the player is transmitting or receiving, along with quality, frequency,
 * source mode and dropout. encode and decode must keep the same field order. handle queues
 * ClientState.apply, which keeps the latest values in static fields with short hold deadlines.
 * transmitting(now) and receiving(now) then report whether those holds are still running.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → single player: voice HUD flags + link quality + frequency.
 */
public class RadioVoiceHudPacket {
    private final boolean transmitting;
    private final boolean receiving;
    private final float quality;
    private final int frequency;
    /** {@link RadioLink} source mode. */
    private final int mode;
    /** True when a received signal was too weak or too jammed. */
    private final boolean dropout;

    public RadioVoiceHudPacket(boolean transmitting, boolean receiving, float quality, int frequency, int mode, boolean dropout) {
        this.transmitting = transmitting;
        this.receiving = receiving;
        this.quality = quality;
        this.frequency = frequency;
        this.mode = mode;
        this.dropout = dropout;
    }

    public static void encode(RadioVoiceHudPacket msg, FriendlyByteBuf buf) {
        // Field order here must match the argument order in decode.
        buf.writeBoolean(msg.transmitting);
        buf.writeBoolean(msg.receiving);
        buf.writeFloat(msg.quality);
        buf.m_130130_(msg.frequency);
        buf.m_130130_(msg.mode);
        buf.writeBoolean(msg.dropout);
    }

    public static RadioVoiceHudPacket decode(FriendlyByteBuf buf) {
        return new RadioVoiceHudPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readBoolean()
        );
    }

    public static void handle(RadioVoiceHudPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Work is queued so the static ClientState fields are written on the client's main thread.
        ctx.enqueueWork(() -> ClientState.apply(msg));
        ctx.setPacketHandled(true);
    }

    /** Short hold time so the HUD clears soon after talk / receive stops. */
    @OnlyIn(Dist.CLIENT)
    public static final class ClientState {
        public static boolean transmitting;
        public static boolean receiving;
        public static boolean dropout;
        public static float quality;
        public static int frequency;
        /** {@link RadioLink} source mode; -1 until the first packet. */
        public static int mode = -1;
        public static long txUntil;
        public static long rxUntil;

        private static void apply(RadioVoiceHudPacket msg) {
            Minecraft mc = Minecraft.m_91087_();
            // With no client level, now is 0, so the holds run out at tick 12.
            long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
            frequency = msg.frequency;
            mode = msg.mode;
            // Receive packets and link-only packets update quality and dropout, but transmit-only
            // pulses do not, so talking keeps the last reception quality shown. Dropout can be
            // true only while receiving.
            if (msg.receiving || !msg.transmitting) {
                quality = msg.quality;
                dropout = msg.receiving && msg.dropout;
            }
            if (msg.transmitting) {
                transmitting = true;
                // The 12-tick hold outlasts the 4-tick send throttle, so steady pulses keep the
                // flag set. A packet at tick 100 holds it until now passes 112.
                txUntil = now + 12;
            }
            if (msg.receiving) {
                receiving = true;
                rxUntil = now + 12;
            }
        }

        /**
         * The flag is cleared only when it is read after its deadline; if nothing reads it, it
         * stays true.
         */
        public static boolean transmitting(long now) {
            if (now > txUntil)
                transmitting = false;
            return transmitting;
        }

        public static boolean receiving(long now) {
            if (now > rxUntil)
                receiving = false;
            return receiving;
        }
    }
}
