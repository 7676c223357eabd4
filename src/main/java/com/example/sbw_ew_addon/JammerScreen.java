/*
 * Draws the jammer menu screen, used for the block and the items. It draws a dark panel, a green
 * underline beneath the selected mode button, the slot and energy area, and the energy text. The
 * mode buttons come from the shared EwMenuScreen helper, with button ids starting at 0 in the row
 * at y 18.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Jammer GUI (block and items): mode buttons 0..2, battery slot, energy.
 */
public class JammerScreen extends EwMenuScreen<JammerMenu> {
    public JammerScreen(JammerMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // A taller panel of 188 px; the inventory label sits 94 px above the bottom edge, at 94.
        this.f_97727_ = 188;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addModeButtons(0, 18);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF2161616);
        // The underline x follows the clamped mode, 52 px per button: mode 2 gives x + 13 + 104 =
        // x + 117, and the bar is 47 px wide.
        int bx = x + 13 + RadioModes.clampMode(this.f_97732_.getMode()) * 52;
        graphics.m_280509_(bx, y + 35, bx + 47, y + 37, 0xFF4CAF50);
        drawSlotsAndEnergy(graphics, 79, 44, 7, 105, 17, 80, this.f_97732_.clientEnergy, this.f_97732_.clientMaxEnergy, 0xFF4CAF50);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        drawEnergyText(graphics, this.f_97732_.clientEnergy, this.f_97732_.clientMaxEnergy, 68);
    }
}
