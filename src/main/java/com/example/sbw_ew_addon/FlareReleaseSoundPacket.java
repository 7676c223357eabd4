/*
 * Network message without a payload that makes the receiving client play two decoy release sounds.
 * encode writes nothing and decode builds a fresh instance, so the packet's type alone is the
 * signal. handle queues the work and plays the sounds only when the receiving side is the client.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import com.atsuishio.superbwarfare.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class FlareReleaseSoundPacket {

    public static void encode(FlareReleaseSoundPacket msg, FriendlyByteBuf buf) {
    }

    public static FlareReleaseSoundPacket decode(FriendlyByteBuf buf) {
        return new FlareReleaseSoundPacket();
    }

    /**
     * Marks the packet handled straight away; the sounds are played later, by the queued work.
     */
    public static void handle(FlareReleaseSoundPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (ctx.getDirection().getReceptionSide().isClient()) {
                playLocal();
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Returns quietly when m_91106_ is null. Otherwise it starts DECOY_RELEASE_FIRST with 1.05 and
     * 0.95 and then DECOY_RELEASE with 0.98 and 0.55, as two separate sound instances started back
     * to back.
     */
    @OnlyIn(Dist.CLIENT)
    private static void playLocal() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91106_() == null) {
            return;
        }
        SoundEvent first = ModSounds.DECOY_RELEASE_FIRST.get();
        SoundEvent pop = ModSounds.DECOY_RELEASE.get();
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(first, 1.05f, 0.95f));
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(pop, 0.98f, 0.55f));
    }
}
