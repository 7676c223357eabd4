// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.MenuConstructor.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu m_7208_(int id, Inventory inv, Player player);
}
