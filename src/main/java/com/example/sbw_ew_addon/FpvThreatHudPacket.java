/*
 * Sends a threat snapshot from server to client and keeps the last received values in static
 * fields of the nested Client class for the HUD to read. The public constructor copies a
 * FpvThreatWarnings.ThreatSnapshot. decode uses the private constructor with values read in the
 * order encode writes them. handle queues Client.apply, which overwrites every field and stamps
 * lastGameTime. fresh tells whether that stamp is recent, and clear resets the threat values.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Full threat snapshot sent server → client for the FPV HUD.
 */
public class FpvThreatHudPacket {

    private final boolean missile;
    private final int missileEtaSec;
    private final boolean maneuver;
    private final boolean aa;
    private final boolean aaHard;
    private final float aaProgress;
    private final boolean intercept;
    private final float interceptDist;

    public FpvThreatHudPacket(FpvThreatWarnings.ThreatSnapshot snap) {
        this.missile = snap.missile();
        this.missileEtaSec = snap.missileEtaSec();
        this.maneuver = snap.maneuver();
        this.aa = snap.aa();
        this.aaHard = snap.aaHard();
        this.aaProgress = snap.aaProgress();
        this.intercept = snap.intercept();
        this.interceptDist = snap.interceptDist();
    }

    private FpvThreatHudPacket(boolean missile, int missileEtaSec, boolean maneuver, boolean aa, boolean aaHard,
            float aaProgress, boolean intercept, float interceptDist) {
        this.missile = missile;
        this.missileEtaSec = missileEtaSec;
        this.maneuver = maneuver;
        this.aa = aa;
        this.aaHard = aaHard;
        this.aaProgress = aaProgress;
        this.intercept = intercept;
        this.interceptDist = interceptDist;
    }

    /**
     * Wire order is missile, missileEtaSec, maneuver, aa, aaHard, aaProgress, intercept,
     * interceptDist. The buffer holds no field names, so decode must read in exactly this order.
     */
    public static void encode(FpvThreatHudPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.missile);
        buf.m_130130_(msg.missileEtaSec);
        buf.writeBoolean(msg.maneuver);
        buf.writeBoolean(msg.aa);
        buf.writeBoolean(msg.aaHard);
        buf.writeFloat(msg.aaProgress);
        buf.writeBoolean(msg.intercept);
        buf.writeFloat(msg.interceptDist);
    }

    /**
     * Java evaluates the arguments left to right, which lines each read up with the matching
     * constructor parameter.
     */
    public static FpvThreatHudPacket decode(FriendlyByteBuf buf) {
        return new FpvThreatHudPacket(
                buf.readBoolean(),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readFloat());
    }

    public static void handle(FpvThreatHudPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> Client.apply(msg));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Client {

        /**
         * Last received values, shared by every reader on the client; they keep their values until
         * the next packet or a call to clear.
         */
        public static boolean missile;
        public static int missileEtaSec;
        public static boolean maneuver;
        public static boolean aa;
        public static boolean aaHard;
        public static float aaProgress;
        public static boolean intercept;
        public static float interceptDist;
        /**
         * Set to the level's m_46467_ when a packet is applied, or 0L when f_91073_ was null at
         * that moment.
         */
        public static long lastGameTime;

        private static void apply(FpvThreatHudPacket msg) {
            missile = msg.missile;
            missileEtaSec = msg.missileEtaSec;
            maneuver = msg.maneuver;
            aa = msg.aa;
            aaHard = msg.aaHard;
            aaProgress = msg.aaProgress;
            intercept = msg.intercept;
            interceptDist = msg.interceptDist;
            Minecraft mc = Minecraft.m_91087_();
            lastGameTime = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        }

        /**
         * True when at most 20 time units have passed since the last packet. With lastGameTime
         * 1000, now 1020 is fresh and 1021 is not. After a stamp of 0 only now <= 20 counts as
         * fresh.
         */
        public static boolean fresh(long now) {
            return now - lastGameTime <= 20L;
        }

        /**
         * Resets the threat values but not lastGameTime, so fresh can still return true right
         * after clear; readers then see the cleared values.
         */
        public static void clear() {
            missile = false;
            missileEtaSec = 0;
            maneuver = false;
            aa = false;
            aaHard = false;
            aaProgress = 0f;
            intercept = false;
            interceptDist = 0f;
        }
    }
}
