/*
 * Draws the EMP gun menu on the shared screen base: a dark panel, the battery slot, the player
 * inventory and a cyan energy bar from the menu's client-side energy values, plus the energy text.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * EMP gun GUI: battery slot and energy.
 */
public class EmpGunScreen extends EwMenuScreen<EmpGunMenu> {
    public EmpGunScreen(EmpGunMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Panel height 204; the inventory label sits at (12, 111), just above player slots that
        // start at y 121.
        this.f_97727_ = 204;
        this.f_97731_ = 111;
        this.f_97730_ = 12;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xF2161616);
        // Battery slot at (83, 51), 18-pixel player slots from (11, 121), energy bar at y 80.
        drawSlotsAndEnergy(graphics, 83, 51, 11, 121, 18, 80, this.f_97732_.clientEnergy, this.f_97732_.clientMaxEnergy, 0xFF00BCD4);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        drawEnergyText(graphics, this.f_97732_.clientEnergy, this.f_97732_.clientMaxEnergy, 30);
    }
}
