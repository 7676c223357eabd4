/*
 * Menu provider for a jammer held in a hand: the screen takes the stack's display name as its
 * title and opens the handheld form of JammerMenu for that hand and stack.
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

public class JammerItemMenuProvider implements MenuProvider {
    private final InteractionHand hand;
    private final ItemStack stack;

    public JammerItemMenuProvider(InteractionHand hand, ItemStack stack) {
        this.hand = hand;
        this.stack = stack;
    }

    @Override
    public Component m_5446_() {
        return stack.m_41786_();
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
        // Builds the menu straight from the hand and stack, so the battery slot is mirrored into
        // that stack's tag.
        return new JammerMenu(id, playerInv, hand, stack);
    }
}
