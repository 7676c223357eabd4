/*
 * Measures how strongly radio jamming covers a position and turns that into a white-noise level
 * for a radio link. zoneStrength takes the strongest effect from powered jammer blocks in loaded
 * chunks and from players holding an active portable jammer, using the radius falloff in
 * strengthAt. whiteNoise multiplies the strongest zone found at either end of the link, and at
 * each given player's radio position, by a detune curve that peaks at exact tune.
 */
package com.example.sbw_ew_addon;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Radio REB (jammer) white-noise strength for radio links.
 */
public final class RadioRebJam {

    private RadioRebJam() {}

    /** White-noise bed intensity vs frequency detune (0 = no noise bed). */
    private static final float[] NOISE_BY_DETUNE = {
            1.00F, 0.90F, 0.78F, 0.64F, 0.50F, 0.36F, 0.24F, 0.14F, 0.07F, 0.03F, 0.00F
    };

    /**
     * Returns the maximum over all sources rather than a sum, so overlapping jammers do not stack.
     */
    public static float zoneStrength(Level level, Vec3 pos) {
        if (level == null || pos == null || level.f_46443_) {
            return 0F;
        }
        float best = 0F;
        Set<BlockPos> active = JammerBlockEntity.getActiveJammers(level);
        synchronized (active) {
            for (BlockPos jp : active) {
                // Skips positions whose chunk is not loaded and positions that no longer hold a
                // jammer that is both POWERED and has power.
                if (!level.m_46749_(jp)) {
                    continue;
                }
                BlockEntity be = level.m_7702_(jp);
                if (!(be instanceof JammerBlockEntity jammer)) {
                    continue;
                }
                if (!jammer.m_58900_().m_61143_(JammerBlock.POWERED) || !jammer.hasPower()) {
                    continue;
                }
                // Distance is measured to the centre of the block, offset by 0.5 on each axis.
                double dx = pos.f_82479_ - (jp.m_123341_() + 0.5);
                double dy = pos.f_82480_ - (jp.m_123342_() + 0.5);
                double dz = pos.f_82481_ - (jp.m_123343_() + 0.5);
                best = Math.max(best, strengthAt(Math.sqrt(dx * dx + dy * dy + dz * dz),
                        jammer.getJamRadius(),
                        jammer.getModerateRadius(),
                        jammer.getCriticalRadius()));
            }
        }
        // Only one portable jammer counts per player, and the main hand is checked before the off
        // hand.
        for (Player player : level.m_6907_()) {
            ItemStack stack = ItemStack.f_41583_;
            ItemStack main = player.m_21205_();
            ItemStack off = player.m_21206_();
            if (main.m_150930_(SbwEwAddon.PORTABLE_JAMMER.get()) && main.m_41784_().m_128471_("Active")) {
                stack = main;
            } else if (off.m_150930_(SbwEwAddon.PORTABLE_JAMMER.get()) && off.m_41784_().m_128471_("Active")) {
                stack = off;
            }
            if (stack.m_41619_() || (!player.m_150110_().f_35937_ && !JammerBlockEntity.portableHasPower(stack))) {
                continue;
            }
            // A missing Mode tag counts as mode 1 (radius 42). Mode 0 uses radius 32 and mode 2
            // uses radius 54; any other value falls to the default radii.
            int pMode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
            double jamRadius;
            double modRadius;
            double critRadius;
            switch (pMode) {
                case 0:
                    jamRadius = 32D;
                    modRadius = 28D;
                    critRadius = 24D;
                    break;
                case 2:
                    jamRadius = 54D;
                    modRadius = 42D;
                    critRadius = 32D;
                    break;
                default:
                    jamRadius = 42D;
                    modRadius = 34D;
                    critRadius = 28D;
                    break;
            }
            // The jammer sits at the player's mid-height, or at the stored pilot body when an
            // active advanced monitor has PilotBodyX.
            Vec3 radioPos = player.m_20182_().m_82520_(0D, player.m_20206_() * 0.5, 0D);
            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
            if (!mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX")) {
                radioPos = AdvancedDroneChunkLoader.getBodyPos(player, mon.m_41784_())
                        .m_82520_(0D, player.m_20206_() * 0.5, 0D);
            }
            best = Math.max(best, strengthAt(pos.m_82554_(radioPos), jamRadius, modRadius, critRadius));
        }
        return best;
    }

    public static boolean isUnderReb(Level level, Vec3 pos) {
        return zoneStrength(level, pos) > 0F;
    }

    /** White-noise intensity 0–1 for an SVC call path. */
    public static float whiteNoise(Level level, RadioLink.Source tx, RadioLink.Source rx) {
        return whiteNoise(level, tx, rx, null, null);
    }

    /**
     * Returns 0 when the ends are more than RadioModes.MAX_DETUNE apart, 10 or more steps apart
     * (curve 0), or outside every zone. Otherwise the result is the curve times the strongest
     * zone; for example, 2 steps (0.78) at zone 0.5 gives 0.39.
     */
    public static float whiteNoise(Level level, RadioLink.Source tx, RadioLink.Source rx,
            @Nullable Player txPlayer, @Nullable Player rxPlayer) {
        if (level == null || tx == null || rx == null) {
            return 0F;
        }
        int diff = Math.abs(tx.frequency - rx.frequency);
        if (diff > RadioModes.MAX_DETUNE) {
            return 0F;
        }
        float curve = NOISE_BY_DETUNE[Math.min(diff, NOISE_BY_DETUNE.length - 1)];
        if (curve <= 0F) {
            return 0F;
        }

        float zone = Math.max(zoneStrength(level, tx.center), zoneStrength(level, rx.center));
        if (txPlayer != null) {
            zone = Math.max(zone, zoneStrength(level, playerRadioPos(txPlayer)));
        }
        if (rxPlayer != null) {
            zone = Math.max(zone, zoneStrength(level, playerRadioPos(rxPlayer)));
        }
        if (zone <= 0F) {
            return 0F;
        }
        return Mth.m_14036_(curve * zone, 0F, 1F);
    }

    /** Text garble amount for a REB white-noise level. */
    public static float chatGarble(float rebWhite) {
        // Example: 0.5 gives 0.0875+0.325=0.4125, and 1 gives 1.
        rebWhite = Mth.m_14036_(rebWhite, 0F, 1F);
        if (rebWhite <= 0F) {
            return 0F;
        }
        return Mth.m_14036_(rebWhite * rebWhite * 0.35F + rebWhite * 0.65F, 0F, 1F);
    }

    /**
     * Gives the pilot body position when an active advanced monitor stores PilotBodyX. Otherwise
     * it gives the player's position raised by half of m_20192_.
     */
    private static Vec3 playerRadioPos(Player player) {
        ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
        if (!mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX")) {
            return AdvancedDroneChunkLoader.getBodyPos(player, mon.m_41784_())
                    .m_82520_(0D, player.m_20206_() * 0.5, 0D);
        }
        return player.m_20182_().m_82520_(0D, player.m_20192_() * 0.5, 0D);
    }

    /**
     * Returns zero beyond jamR. Inside, u runs from 1 at the jammer to 0 at the edge and is shaped
     * as 88% smoothstep plus 12% u². For example, halfway out (u=0.5) gives 0.03+0.44=0.47.
     */
    private static float strengthAt(double dist, double jamR, double modR, double critR) {
        if (dist > jamR || jamR <= 0) {
            return 0F;
        }
        double t = Mth.m_14008_(dist / jamR, 0D, 1D);
        double u = 1D - t;
        double smooth = u * u * (3D - 2D * u);
        double edgeSoft = u * u;
        double strength = 0.12D * edgeSoft + 0.88D * smooth;
        return (float) Mth.m_14008_(strength, 0D, 1D);
    }

}
