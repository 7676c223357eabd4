// Stand-in for Forge 47: net.minecraftforge.items.ItemHandlerHelper.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) return;
        // No pickup sound is played here, unlike Forge.
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_() && !player.m_9236_().f_46443_) player.m_36176_(stack, false);
    }
}
