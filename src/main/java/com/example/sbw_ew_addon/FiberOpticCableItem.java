/*
 * Item for the cable that is stored inside a monitor; apart from its constructor it only adds
 * tooltip lines.
 */
package com.example.sbw_ew_addon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Fiberkabel: hvert kabel i stakken giver 10 blokke kabellængde. */
public class FiberOpticCableItem extends Item {

    public FiberOpticCableItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Adds a gray hint line with the number 10 as its argument, then a dark aqua slot line. The
     * literal 10 equals FiberOpticCable.BLOCKS_PER_UNIT, but changing one does not change the
     * other.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237110_("tooltip.sbw_ew_addon.fiber.hint", 10)
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.fiber.slot").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
