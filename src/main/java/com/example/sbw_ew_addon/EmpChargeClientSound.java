/*
 * Keeps at most one looping charge sound, for the local player only: start replaces any playing
 * instance and stop halts and forgets it.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client: the EMP gun's looping charge whine for the local player (called by reflection from EmpGunItem). */
@OnlyIn(Dist.CLIENT)
public final class EmpChargeClientSound {
    private static SoundInstance current;

    private EmpChargeClientSound() {}

    public static void start(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        // Calls for any player other than the local one are ignored.
        if (player == null || player != mc.f_91074_) return;
        stop();
        // Looping with no attenuation and relative at the origin, so loudness does not depend on
        // where the player stands.
        current = new SimpleSoundInstance(ModSounds.EMP_CHARGE.get().m_11660_(), SoundSource.PLAYERS, 0.8F, 1.0F,
                SoundInstance.m_235150_(), true, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        mc.m_91106_().m_120367_(current);
    }

    public static void stop() {
        if (current != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
        }
    }
}
