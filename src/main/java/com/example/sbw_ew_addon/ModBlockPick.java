/*
 * Builds pick-block item stacks that copy settings from the block entity at the position into the
 * stack tag. The keys are "Mode" for jammers and "Frequency", "Volume" and "Mode" for radios. When
 * the block entity is missing or of another type, a plain stack comes back.
 */
package com.example.sbw_ew_addon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

/**
 * Pick-block stacks carrying the block entity's settings, as the items read them back on placement.
 */
public final class ModBlockPick {
    private ModBlockPick() {
    }

    public static ItemStack jammer(BlockGetter level, BlockPos pos, boolean mini) {
        // The mini flag picks the portable jammer item over the full jammer item.
        ItemStack stack = new ItemStack(mini ? SbwEwAddon.PORTABLE_JAMMER.get() : SbwEwAddon.JAMMER_ITEM.get());
        if (level.m_7702_(pos) instanceof JammerBlockEntity be) {
            stack.m_41784_().m_128405_("Mode", be.getMode());
        }
        return stack;
    }

    public static ItemStack radio(BlockGetter level, BlockPos pos) {
        ItemStack stack = new ItemStack(SbwEwAddon.RADIO_ITEM.get());
        if (level.m_7702_(pos) instanceof RadioBlockEntity be) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_("Frequency", be.getFrequency());
            tag.m_128405_("Volume", be.getVolume());
            tag.m_128405_("Mode", be.getMode());
        }
        return stack;
    }
}
