// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.InventoryMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public final boolean f_39703_;

    public InventoryMenu(Inventory inv, boolean active, Player owner) {
        super(null, 0);
        this.f_39703_ = active;
        // Minecraft has 46 slots with crafting first; these 41 map straight to inventory indices.
        for (int i = 0; i < 41; i++) m_38897_(new Slot(inv, i, 0, 0));
    }
    public boolean m_6875_(Player player) { return true; }
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
