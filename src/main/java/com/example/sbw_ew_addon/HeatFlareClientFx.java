/*
 * Spawns client-side particles for a heat flare each time it is called. The particles fade as the
 * flare burns out, and are thinned or skipped by distance from the camera.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class HeatFlareClientFx {

    private HeatFlareClientFx() {
    }

    public static void spawn(HeatFlareEntity flare) {
        double x = flare.m_20185_();
        double y = flare.m_20186_() + 0.12;
        double z = flare.m_20189_();
        int life = flare.getBurnLife();
        // Fraction of burn life left; the max guards against a zero life. Example: life 100 at
        // tick 95 leaves 0.05, below 0.06, so nothing spawns.
        float lifeFrac = 1f - (float) flare.f_19797_ / Math.max(1, life);
        if (lifeFrac < 0.06f) {
            return;
        }

        // If the game renderer is missing, distance stays 0 and the flare is treated as close.
        double distSq = 0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ != null) {
            distSq = mc.f_91063_.m_109153_().m_90583_().m_82531_(x, y, z);
        }
        if (distSq > 48 * 48) {
            return;
        }
        // Past 24 blocks the two particle kinds spawn every 4th and 5th tick instead of every 2nd
        // and 3rd; past 48 blocks none spawn.
        int emberPeriod = distSq > 24 * 24 ? 4 : 2;
        int smokePeriod = distSq > 24 * 24 ? 5 : 3;

        RandomSource r = flare.getRandom();
        int t = flare.f_19797_;
        Level level = flare.m_9236_();

        // Ember chance also shrinks with remaining life, for example 0.55 * 0.5 = 27.5% per
        // eligible tick at half life; smoke has no such roll.
        if (t % emberPeriod == 0 && r.m_188501_() < 0.55f * lifeFrac) {
            level.m_7106_(
                    ParticleTypes.f_123744_,
                    x, y, z,
                    (r.m_188500_() - 0.5) * 0.02,
                    0.015 + r.m_188500_() * 0.03,
                    (r.m_188500_() - 0.5) * 0.02);
        }
        if (t % smokePeriod == 0) {
            level.m_7106_(
                    ParticleTypes.f_123762_,
                    x + (r.m_188500_() - 0.5) * 0.2,
                    y + 0.08,
                    z + (r.m_188500_() - 0.5) * 0.2,
                    (r.m_188500_() - 0.5) * 0.008,
                    0.04 + r.m_188500_() * 0.03,
                    (r.m_188500_() - 0.5) * 0.008);
        }
    }
}
