/*
 * Holds the radio's value limits and per-mode range and energy tuning, plus helpers that read
 * mode, frequency and volume from a radio stack's NBT with clamping and defaults.
 */
package com.example.sbw_ew_addon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Tuning shared by the radio block and the handheld radio. */
public final class RadioModes {
    private RadioModes() {}

    public static final double BLOCK_TX_RANGE = 5.0;

    public static final int MAX_DETUNE = 10;

    public static final int FREQ_MIN = 1;
    public static final int FREQ_MAX = 1000;
    public static final int VOL_MIN = 0;
    public static final int VOL_MAX = 100;

    /**
     * Modes are 0, 1 and 2; other values move to the nearest end, so -5 becomes 0 and 7 becomes 2.
     */
    public static int clampMode(int mode) { return Mth.m_14045_(mode, 0, 2); }
    public static int clampFreq(int freq) { return Mth.m_14045_(freq, FREQ_MIN, FREQ_MAX); }
    public static int clampVolume(int v) { return Mth.m_14045_(v, VOL_MIN, VOL_MAX); }

    /** Transmission range in blocks for a mode. */
    public static double range(int mode) {
        // Only mode 1 reaches the default branch, since clamping leaves 0, 1 or 2.
        return switch (clampMode(mode)) {
            case 0 -> 500.0;
            case 2 -> 3400.0;
            default -> 1500.0;
        };
    }

    /** Energy drawn per active tick for a mode. */
    public static int energyCostPerTick(int mode) {
        // Longer range costs more: 1, 3 or 8 energy per tick for modes 0, 1 and 2.
        return switch (clampMode(mode)) {
            case 0 -> 1;
            case 2 -> 8;
            default -> 3;
        };
    }

    public static int readMode(ItemStack stack) {
        // A missing tag means mode 1; a stored 5 reads as 2.
        return clampMode(stack.m_41784_().m_128441_("Mode")
                ? stack.m_41784_().m_128451_("Mode") : 1);
    }

    public static int readFreq(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        Tag freqTag = tag.m_128423_("Frequency");
        // Any numeric tag type is accepted and clamped to 1–1000; a missing or non-numeric tag
        // yields 100.
        if (freqTag instanceof NumericTag nt) return clampFreq(nt.m_7047_());
        return 100;
    }

    public static int readVolume(ItemStack stack) {
        // A missing tag means full volume, 100.
        return clampVolume(stack.m_41784_().m_128441_("Volume")
                ? stack.m_41784_().m_128451_("Volume") : VOL_MAX);
    }

    public static boolean isActive(ItemStack stack) {
        return stack.m_41784_().m_128471_("Active");
    }
}
