/*
 * Opens an EmpGunMenu bound to a given hand, titled with the "gui.sbw_ew_addon.emp_gun"
 * translation key.
 */
package com.example.sbw_ew_addon;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class EmpGunMenuProvider implements MenuProvider {
    private final InteractionHand hand;
    /**
     * A fallback only; the menu prefers whatever gun is in the hand when it opens.
     */
    private final ItemStack stack;

    public EmpGunMenuProvider(InteractionHand hand, ItemStack stack) {
        this.hand = hand;
        this.stack = stack;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("gui.sbw_ew_addon.emp_gun");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new EmpGunMenu(id, inv, hand, stack);
    }
}
