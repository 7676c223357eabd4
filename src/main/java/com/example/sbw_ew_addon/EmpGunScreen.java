package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

// EMP gun GUI: battery slot and energy.
public class EmpGunScreen extends AbstractContainerScreen<EmpGunMenu> {
    public EmpGunScreen(EmpGunMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97727_ = 204;
        this.f_97731_ = 111;
        this.f_97730_ = 12;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF2161616);
        graphics.m_280509_(x + 83, y + 51, x + 101, y + 69, 0xFF1B1B1B);
        for (int i = 0; i < 36; i++) {
            int sx = x + 11 + (i % 9) * 18;
            int sy = y + (i < 27 ? 121 + (i / 9) * 18 : 179);
            graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF1B1B1B);
        }
        int max = this.f_97732_.clientMaxEnergy;
        graphics.m_280509_(x + 20, y + 80, x + 156, y + 85, 0xFF2A2A2A);
        if (max > 0) {
            int filled = (int) (136L * Math.min(this.f_97732_.clientEnergy, max) / max);
            graphics.m_280509_(x + 20, y + 80, x + 20 + filled, y + 85, 0xFF00BCD4);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE0E0E0, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFE0E0E0, false);
        int max = this.f_97732_.clientMaxEnergy;
        Component energy = max <= 0 ? Component.m_237115_("gui.sbw_ew_addon.energy.no_battery")
                : Component.m_237113_(this.f_97732_.clientEnergy + " / " + max + " FE");
        graphics.m_280614_(this.f_96547_, energy, 20, 30, 0xFFA0A0A0, false);
    }
}
